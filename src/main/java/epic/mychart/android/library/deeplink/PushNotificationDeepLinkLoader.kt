package epic.mychart.android.library.deeplink

import android.os.Handler
import android.os.Looper
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019
import com.brivitra.patientengagement.authentication.models.GetPushNotificationDetailsResponse
import com.brivitra.patientengagement.authentication.models.PushNotificationDetails
import com.brivitra.patientengagement.core.deeplink.DeepLinkContext
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.deeplink.IDeepLinkLoader
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import com.google.firebase.messaging.RemoteMessage
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus
import epic.mychart.android.library.general.ProxyUser
import epic.mychart.android.library.general.WebPortalDeepLink
import epic.mychart.android.library.pushnotifications.NotificationActivity
import epic.mychart.android.library.pushnotifications.PushNotificationDetailsService
import epic.mychart.android.library.utilities.NotificationUtil
import epic.mychart.android.library.utilities.TextUtil
import org.json.JSONObject
import java.io.Serializable

/**
 * Loads push notification details via [PushNotificationDetailsService] and applies them to the deep link
 * opened from a push notification.
 */
class PushNotificationDeepLinkLoader(
    private val pushNotificationId: String,
    private val preFetched: PushLinkInfo?,
    @Transient
    private var callback: PushDeepLinkCallback?,
) : IDeepLinkLoader, Serializable {

    /**
     * Null until a fetch succeeds; while null, modify returns the deep link unchanged.
     */
    private var pushDetails: PushNotificationDetails? = null
    /**
     * Lazy, so the service check runs on first use in getData rather than at construction or
     * deserialization.
     */
    private val isEnabled : Boolean by lazy {
        ProxyUser.isFeatureAvailable(EpicServicesAvailable2019.PushNotificationDeepLink)
    }
    
    /**
     * The callback is transient, so it does not survive serialization and must be set again here
     * after the loader is restored.
     */
    fun setCallback(callbacks: PushDeepLinkCallback?) {
        callback = callbacks
    }

    override fun getData(deepLink: IDeepLink, callBack: (Boolean) -> Unit) {
        // An empty id or a disabled service still reports the unmodified link to the stored
        // callback and also signals false to the caller.
        if (TextUtil.isEmpty(pushNotificationId) || !isEnabled) {
            this.callback?.onResult(null, deepLink)
            // Cleared so the callback fires at most once per load.
            this.callback = null
            callBack(false)
            return
        }

        fetchPushDetails(
            pushNotificationId = pushNotificationId,
            prefetched = preFetched,
            onSuccess = { response ->
                val hadCallback = callback != null
                onDetailsLoaded(deepLink, response)
                if (!hadCallback) callBack(true)
            },
            onFailure = {
                onDetailsFailed(callBack, deepLink, it)
            },
        )
    }

    /**
     * A null response still reaches the callback, with null details and the link returned by
     * modify unchanged.
     */
    private fun onDetailsLoaded(deepLink: IDeepLink, response: GetPushNotificationDetailsResponse?) {
        pushDetails = response?.pushDetails
        callback?.let { cb ->
            val modifiedLink = WebPortalDeepLink.fromLink(modify(deepLink))
            // When no callback is set, getData reports completion through the caller's lambda
            // instead.
            cb.onResult(pushDetails, modifiedLink)
            callback = null
        }
    }

    /**
     * Called if the push details fetch fails. Reports the original deep link to the stored callback
     * and clears it to avoid double-calling; without a stored callback, signals failure via [onComplete].
     */
    private fun onDetailsFailed(
        onComplete: (Boolean) -> Unit,
        deepLink: IDeepLink,
        e: WebServiceFailedException,
    ) {
        // When a callback exists, the completion lambda is not called; exactly one of the two is
        // notified.
        if (callback != null) {
            callback?.onResult(null, deepLink)
            callback = null
        } else {
            onComplete(false)
        }
    }

    /**
     * Applies push-specific modifications to the deep link. Once push details are loaded, the URL and
     * WPRID param are replaced with the push payload's values and the server data loading is removed.
     */
    override fun modify(deepLink: IDeepLink): IDeepLink =
        pushDetails?.let { applyPushDetails(deepLink,it)} ?: deepLink

    companion object {

        /**
         * Fetches push details. Pre-fetched [prefetched] data (from [NotificationUtil]) with a deep link URL
         * is used after a short delay; otherwise the [PushNotificationDetailsService] is called.
         */
        fun fetchPushDetails(
            pushNotificationId: String,
            prefetched: PushLinkInfo?,
            onSuccess: (GetPushNotificationDetailsResponse) -> Unit,
            onFailure: (WebServiceFailedException) -> Unit
        ) {
            // Prefetched info counts only when it carries a non-empty URL; otherwise the server is
            // queried even if the info is present.
            if (prefetched != null && !TextUtil.isEmpty(prefetched.deepLinkUrl)) {
                // Posted to the main looper so callers receive results asynchronously on the main
                // thread, as with the service path.
                Handler(Looper.getMainLooper()).postDelayed({
                    if (prefetched.isError) {
                        onFailure(
                            WebServiceFailedException(
                                WebServiceExceptionType.WebUnknownError,
                                this::class.simpleName
                            )
                        )
                    } else {
                        // The prefetched focus WPR wins; when it unwraps to null, the current
                        // user's account id is used instead.
                        val accountId = StringUtils.unwrap(prefetched.focusWPR)
                            ?: ProxyUser.getCurrentUserOrNull()?.accountId
                        onSuccess(
                            GetPushNotificationDetailsResponse(
                                PushNotificationDetails(
                                    pushNotificationId,
                                    accountId,
                                    prefetched.deepLinkUrl
                                )
                            )
                        )
                    }
                }, 100)
            } else {
                // Runs with the current user context, so a missing user context affects the
                // request built here.
                PushNotificationDetailsService.getFactory()
                    .buildRequest(ProxyUser.getUserContext(), pushNotificationId)
                    .setCompleteListener { onSuccess(it as GetPushNotificationDetailsResponse) }
                    .setErrorListener { onFailure(it) }
                    .run()
            }
        }
        /**
         * Replaces the deep link URL and focus WPRID from the push payload onto the given deep link. Returns it wrapped into a [WebPortalDeepLink].
         */
        @JvmStatic
        fun applyPushDetails(deepLink: IDeepLink, pushDetails: PushNotificationDetails): WebPortalDeepLink {
                // A null URL becomes an empty string, not the original link's URL.
                return WebPortalDeepLink(deeplink = deepLink.copyWithNewUrl(pushDetails.deepLinkUrl ?: "")).apply {
                    // The WPR id is replaced only when the focus value unwraps to non-null;
                    // otherwise the link keeps its existing one.
                    StringUtils.unwrap(pushDetails.focusWpr)?.let { focusWpr ->
                        params[DeepLinkParam.WprId] = focusWpr
                    }
                    // Both removals keep the loaded link from triggering another server fetch
                    // through this loader.
                    launchOptions.remove(DeepLinkOption.RetrieveExtraDataFromServer)
                    params.remove(DeepLinkParam.DataLoader)
                }
            }

        /**
         * Loads a deep link from a [RemoteMessage] based on the payload JSON.
         * Returns null when required fields (customerID, notificationID) are missing.
         */
        fun fromRemoteMessage(remoteMessage: RemoteMessage): WebPortalDeepLink? {
            // Any parse or lookup failure, including a missing or malformed payload, yields null
            // instead of propagating.
            return try {
                val data = remoteMessage.data
                // A missing payload becomes an empty string, which JSONObject rejects, so the
                // method returns null.
                val payload = data["payload"] ?: ""
                val pushPayload = JSONObject(payload)

                // getString throws on a missing key, so the elvis branches are only a fallback;
                // either way the catch returns null.
                val customerID = pushPayload.getString("customerID") ?: throw Exception()
                val notificationID = pushPayload.getString("notificationID") ?: throw Exception()
            
                // The org is resolved from the part of the customer ID after the dash.
                val orgID = NotificationActivity.resolveOrgId(NotificationUtil.getSuffixAfterDash(customerID))

                // siteID is optional; when absent, the push context carries null.
                val siteId = if (pushPayload.has("siteID")) pushPayload.getString("siteID") else null
                val dataLoader = PushNotificationDeepLinkLoader(
                    pushNotificationId = notificationID,
                    preFetched = NotificationUtil.parseDebugDeepLink(pushPayload),
                    callback = null)

                val params = mutableMapOf<DeepLinkParam, Serializable>(
                    DeepLinkParam.Context to DeepLinkContext.PushNotification(notificationID, siteId),
                    DeepLinkParam.DataLoader to dataLoader,
                    DeepLinkParam.AlertProvider to PnOrgAlertProvider(orgID),
                    DeepLinkParam.OrgId to orgID
                )

                val options = mutableSetOf(
                    DeepLinkOption.RetrieveExtraDataFromServer,
                    DeepLinkOption.ShowAlertForMismatchedOrg,
                    DeepLinkOption.ExternalDeepLink,
                    DeepLinkOption.AwaitSecurity
                )

                // If the user is not fully authenticated, switch person context first
                val currentStatus = ProxyUser.getAuthenticationStatus()
                if (currentStatus != WPAPIAuthenticationStatus.FULLY_AUTHENTICATED) {
                    // SwitchPersonContext is added only for users who are not fully authenticated.
                    options.add(DeepLinkOption.SwitchPersonContext)
                }

                // A payload with its own deep link needs no extra data from the server
                val assistantDeeplink = pushPayload.optString("deeplink")
                // optString returns an empty string when the key is absent, so only a non-blank
                // link skips the loader.
                if (!assistantDeeplink.isNullOrBlank()) {
                    options.remove(DeepLinkOption.RetrieveExtraDataFromServer)
                    // Removed together with the option so no loader is left for a link that will
                    // not fetch.
                    params.remove(DeepLinkParam.DataLoader)
                }

                WebPortalDeepLink(assistantDeeplink, params, options)
            } catch (e: Exception) {
                null
            }
        }
    }

    interface PushDeepLinkCallback : Serializable {
        fun onResult(
            details: PushNotificationDetails?,
            deepLink: IDeepLink
        )
    }

    class PushLinkInfo(
        val deepLinkUrl: String,

        val focusWPR: String,

        val isError: Boolean
    ) : Serializable
}
