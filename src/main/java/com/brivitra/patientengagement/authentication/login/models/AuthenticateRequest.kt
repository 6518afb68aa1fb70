/*
 * Base for login requests. Subclasses fix tokenTag and may add more fields, while addParameters
 * writes the shared user, device and deep-link fields onto a WebService. Deep-link data becomes
 * TargetAccountIdentifiers: each account id is taken from the deep link's params first and from
 * the link URL's query string otherwise. A push-notification id is taken from the Context param.
 */
package com.brivitra.patientengagement.authentication.login.models

import android.net.Uri
import com.brivitra.patientengagement.core.deeplink.DeepLinkContext
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.utilities.getQueryParameterIgnoreCase
import com.brivitra.patientengagement.core.webservice.WebService
import com.google.gson.annotations.SerializedName

abstract class AuthenticateRequest(
    private val username: String,
    private val token: String,
    private val deviceId: String,
    private val appId: String,
    private val websiteName: String?,
    private val screenWidth: Int,
    private val screenHeight: Int,
    private val usernameEncrypted: Boolean,
    private val useLegacyAuthentication: Boolean,
    private val deepLink: IDeepLink?,
    private var isSparseSession: Boolean = false
) {
    /**
     * Yields null unless the Context param is a PushNotification context.
     */
    private fun pushNotificationId(deepLink: IDeepLink): String? {
        return (deepLink.params[DeepLinkParam.Context] as? DeepLinkContext.PushNotification)?.id
    }

    /**
     * Returns null when there is no deep link; otherwise it always returns an object, whose three
     * fields may each be null. For example, a link whose params lack WprId but whose URL carries
     * wprId=7 gives defaultAccountId "7".
     */
    private fun getAccountIdentifiers(): TargetAccountIdentifiers? {
        val deepLink = deepLink ?: return null
        val url = Uri.parse(deepLink.url)

        // A param that is not a String falls through to the query string.
        val wprId = deepLink.params[DeepLinkParam.WprId] as? String
            ?: url.getQueryParameterIgnoreCase("wprId")

        val eAccountId = deepLink.params[DeepLinkParam.EncryptedAccountId] as? String
            ?: url.getQueryParameterIgnoreCase("eAccountId")
        val notificationId = pushNotificationId(deepLink)
        return TargetAccountIdentifiers(
            defaultAccountId = wprId,
            encryptedAccountId = eAccountId,
            pushNotificationId = notificationId
        )
    }

    data class TargetAccountIdentifiers(
        @SerializedName("DefaultAccountId")
        val defaultAccountId: String?,
        @SerializedName("EncryptedAccountId")
        val encryptedAccountId: String?,
        @SerializedName("PushNotificationId")
        val pushNotificationId: String?
    )

    /**
     * Key under which the token is sent; the device, passkey and password requests each return a
     * fixed name.
     */
    abstract val tokenTag: String?

    open fun addParameters(service: WebService<AuthenticateResponse>) {
        // Add parameters to the web service
        // user info
        service.addParameter("Username", username)
        service.addParameter(tokenTag, token)
        // device info
        service.addParameter("DeviceID", deviceId)
        service.addParameter("AppID", appId)
        service.addParameter("WebsiteName", websiteName)
        service.addParameter("ScreenWidth", screenWidth)
        service.addParameter("ScreenHeight", screenHeight)
        service.addParameter("UsernameEncrypted", usernameEncrypted)
        service.addParameter("UseBlobResourceTicket", true)
        service.addParameter("TargetAccountIdentifiers", getAccountIdentifiers())

        /**
         * UseLegacyAuthentication is added only when it is true, while IsSparseSession is always
         * sent.
         */
        if(useLegacyAuthentication) {
            service.addParameter("UseLegacyAuthentication", useLegacyAuthentication)
        }
        service.addParameter("IsSparseSession", isSparseSession)
    }
}
