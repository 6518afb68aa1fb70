package epic.mychart.android.library.api.classes

import android.util.Log

import androidx.compose.runtime.internal.StabilityInferred

import com.brivitra.patientengagement.authentication.models.GetPushNotificationDetailsResponse
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import com.google.firebase.messaging.RemoteMessage

import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus
import epic.mychart.android.library.api.interfaces.IWPDeepLink
import epic.mychart.android.library.deeplink.PushNotificationDeepLinkLoader
import epic.mychart.android.library.general.WebPortalDeepLink
import epic.mychart.android.library.pushnotifications.CustomFcmListenerService
import epic.mychart.android.library.utilities.NotificationUtil

/**
 * Extend and provide custom data payload message handler with WPAPI.
 *
 */
@StabilityInferred(parameters = 1)
abstract class WPAPIFirebaseMessagingService : CustomFcmListenerService() {
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     * @param deepLink The deep link that is to be executed as a result of the message.
     */
    open fun onMessageReceived(remoteMessage: RemoteMessage, deepLink: IWPDeepLink?) {
        // The base implementation is reached only through this overload, so overrides that skip
        // super also skip the default handling.
        super.onMessageReceived(remoteMessage)
    }

    final override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val thisClassName = javaClass.simpleName
        // Guard against an infinite loop: if more than 100 frames of this class are on the stack,
        // an override has most likely called back into this method.
        if (Thread.currentThread().stackTrace.count { it.className.contains(thisClassName) } > 100) {
           Log.e("MyChart", "The system short-circuited an infinite loop caused by your code invoking WPAPIFirebaseMessagingService.onMessageReceived(RemoteMessage). " +
                   "Call super on the overload that takes the deepLinkIfAvailable parameter as well to avoid this warning.")
            // Hands the message straight to the base handler so the recursion stops here instead
            // of looping again.
            super.onMessageReceived(remoteMessage)
            return
        }

        // Push details can only be fetched for a fully authenticated user; otherwise the message
        // is delivered with no deep link.
        if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.FULLY_AUTHENTICATED) {
            deliverMessage(this, remoteMessage)
            return
        }

        // A missing payload, unparsable JSON or absent notificationID falls back to delivering the
        // message without a deep link.
        try {
            val payload = getJsonObjectPayload(remoteMessage.data["payload"])
            val notificationId = payload.getString("notificationID")
            val shouldIncludeDetails = NotificationUtil.parseDebugDeepLink(payload)

            // Delivery happens in one of the callbacks, so the overload runs once per message
            // whether the load succeeds or fails.
            PushNotificationDeepLinkLoader.fetchPushDetails(
                    notificationId,
                    shouldIncludeDetails,
                    { r -> handlePushDetails(remoteMessage, this, r) },
                    { e -> handleDetailsFailure(this, remoteMessage, e) }
            )
        } catch (e: Exception) {
            deliverMessage(this, remoteMessage)
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }


    companion object {
        /**
         * Deliver a message to the FirebaseMessagingService.
         * First parameter is `this`.
         */
        private fun deliverMessage(
            firebaseMessagingService: WPAPIFirebaseMessagingService,
            remoteMessage: RemoteMessage,
        ) {
            firebaseMessagingService.onMessageReceived(remoteMessage, null)
        }

        private fun handlePushDetails(
            remoteMessage: RemoteMessage,
            messagingService: WPAPIFirebaseMessagingService,
            details: GetPushNotificationDetailsResponse?,
        ) {
            // A deep link is built only when the details carry a URL and the message itself yields
            // a base link; either null gives a null deep link.
            val deepLinkFromDetails = details?.pushDetails?.deepLinkUrl?.let { deepLinkUrl ->
                val base = PushNotificationDeepLinkLoader.fromRemoteMessage(remoteMessage)
                base?.copyWithNewUrl(deepLinkUrl)
            }
            val deepLink = if (deepLinkFromDetails != null) {
                // The details were already loaded, so the deep link must not fetch them again.
                deepLinkFromDetails.launchOptions.remove(DeepLinkOption.RetrieveExtraDataFromServer)
                WebPortalDeepLink(deepLinkFromDetails)
            } else null

            // Reached on success even when details are null, so the overload must handle a null
            // deep link here as well.
            messagingService.onMessageReceived(remoteMessage, deepLink)
        }

        private fun handleDetailsFailure(
            messagingService: WPAPIFirebaseMessagingService,
            remoteMessage: RemoteMessage,
            error: WebServiceFailedException,
        ) {
            // The error is not surfaced; the message is still delivered, just without a deep link.
            deliverMessage(messagingService, remoteMessage)
        }
    }
}
