package com.brivitra.patientengagement.core.deeplink

/**
 * Where a deep link came from.
 */
sealed class DeepLinkContext : java.io.Serializable {
    /**
     * The deep link of a push notification.
     *
     * @param id the notification's identifier
     * @param websiteName the website of the organization that sent it, if known
     */
    data class PushNotification(val id: String?, val websiteName: String?) : DeepLinkContext()

    /**
     * A deep link that the app follows itself before login.
     */
    object PreLoginInternalDeeplink : DeepLinkContext()
}
