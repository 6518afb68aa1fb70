/*
 * Controls the detailed push notification setting for the current device and reports failures as
 * local notifications. A caller can show a prompt whose positive button runs its callback, then
 * call setDetailedPushEnabled. That method checks the organization feature, prepares a preference
 * key when enabling, and saves the device's new status through AccountSettingsManager before
 * reporting success or failure. Both notifyFailure methods share sendFailureNotification, which
 * wraps a deep link to account settings in a RemoteMessage so it can be posted like a received
 * push.
 */
package epic.mychart.android.library.pushnotifications

import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import androidx.fragment.app.FragmentManager
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.pushnotifications.IEnableDetailedPushCallback
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.guard
import com.google.firebase.messaging.RemoteMessage
import epic.mychart.android.library.accountsettings.AccountSettingsManager
import epic.mychart.android.library.accountsettings.Device
import epic.mychart.android.library.customobjects.ServiceResponse
import epic.mychart.android.library.utilities.NotificationUtil
import epic.mychart.android.library.utilities.PreferenceStore
import epic.mychart.android.library.utilities.ThisDevice
import org.json.JSONObject

object DetailedPushManager {
    @JvmStatic
    fun showEnableDetailedPushPrompt(context: Context, fragmentManager: FragmentManager, userContext: UserContext, callback: () -> Unit) {
        val title = context.getString(R.string.wp_account_settings_detailed_push_notifications_prompt_title)
        val message = context.getString(R.string.wp_account_settings_detailed_push_notifications_prompt_message)
        val button = context.getString(R.string.wp_account_settings_detailed_push_notifications_prompt_positive_action)
        val alertFragment = AlertUtil.makeAlertFragment(context, userContext.organization?.theme, title, message, true)

        // Only the positive button runs the callback, and declining just dismisses the alert, so
        // the caller is not told of a decline.
        alertFragment.addPositiveButton(button, DialogInterface.OnClickListener { dialog, which ->
            callback()
        })

        val negativeButton = context.getString(R.string.wp_account_settings_detailed_push_notifications_prompt_decline_action)
        alertFragment.addNegativeButton(negativeButton, DialogInterface.OnClickListener { dialog, which ->
            alertFragment.dismiss()
        })

        alertFragment.show(fragmentManager, null)
    }

    /**
     * The all-orgs and one-org variants differ only in body text; they share the title and the
     * fixed notification ID.
     */
    @JvmStatic
    fun notifyFailureAllOrgs(context: Context, orgId: String): Unit = with(context) {
        val title = getString(R.string.wp_detailed_push_notification_failed_notification_title)
        val message = getString(R.string.wp_detailed_push_notification_failed_notification_body_all_orgs)
        sendFailureNotification(context, orgId, title, message)
    }

    /**
     * Failure is reported when the feature is unavailable or userContext or its organization is
     * null, when key creation throws, or when the save fails or errors; success is reported only
     * after the save succeeds.
     */
    @JvmStatic
    fun setDetailedPushEnabled(context: Context?, userContext: UserContext?, isEnabled: Boolean, callback: IEnableDetailedPushCallback?) {
        // guard yields a non-null value when the condition does not hold
        guard(userContext?.organization?.isFeatureAvailable(SupportedFeature.DETAILED_PUSH_NOTIFICATIONS) == true)?.run {
            callback?.onFailure()
            return
        }

        val currentDevice = ThisDevice.getCurrentDevice()

        // When enabling, the key is created first; if that throws, the method returns before the
        // device status is changed or saved. Disabling skips this step.
        if (isEnabled) {
            try {
                PreferenceStore.createKeyWithoutAuth("MyChart_ServerEncryptedKey")
            } catch (e: Exception) {
                callback?.onFailure()
                return
            }
        }

        // The status is set on the device object before the save so that the save carries the new
        // value.
        currentDevice.detailedPnStatus = if (isEnabled) Device.DetailedPnStatus.ON else Device.DetailedPnStatus.OFF
        AccountSettingsManager.saveDevice(currentDevice, true, object : AccountSettingsManager.SaveDeviceCallback {
            override fun onSaveSucceeded() {
                context?.let {
                    // The home page feed is told it is stale only when a context was given and the
                    // HomePage component is registered; onSuccess is called either way.
                    ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI::class.java)?.notifyFeedInvalidated(it)
                }
                callback?.onSuccess()
            }

            override fun onSaveFailed() {
                callback?.onFailure()
            }

            override fun onError(ci: ServiceResponse) {
                callback?.onFailure()
            }
        })
    }

    /**
     * Unlike setDetailedPushEnabled, this also needs a user. For example, a context with an
     * organization but a null user returns false even when the feature is on.
     */
    @JvmStatic
    fun isDetailedPushAvailable(context: UserContext?): Boolean {
        val organization = context?.organization
        val user = context?.user
        guard(organization != null && user != null)?.run { return false }

        // The !! cannot throw here because the guard above already returned for a null
        // organization.
        return organization!!.isFeatureAvailable(SupportedFeature.DETAILED_PUSH_NOTIFICATIONS)
    }

    @JvmStatic
    fun notifyFailureOneOrg(context: Context, orgId: String): Unit = with (context) {
        val title = getString(R.string.wp_detailed_push_notification_failed_notification_title)
        val message = getString(R.string.wp_detailed_push_notification_failed_notification_body_one_org)
        sendFailureNotification(context, orgId, title, message)
    }

    private fun sendFailureNotification(context: Context, orgId: String, title: String, body: String): Unit = with (context) {
        // If no deep link component is registered, nothing is posted and no error is raised.
        ComponentAPIProvider.get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI::class.java)?.let {
            val deeplink = it.constructEpicHttpDeepLink(DeepLinkFeatureIdentifier.ACCOUNT_SETTINGS, hashMapOf())
            val remoteMessage = buildDeepLinkMessage(orgId, deeplink.url)

            // The notification uses the general channel, a fixed ID and a one-shot pending intent,
            // which can be sent only once.
            val channelId = NotificationUtil.ensureGeneralChannel(this)
            NotificationUtil.notifyRemoteMessage(
                context,
                channelId,
                FAILED_NOTIFICATION_ID,
                PendingIntent.FLAG_ONE_SHOT,
                title,
                body,
                remoteMessage
            )
        }
    }

    /**
     * PAYLOAD_KEY names the RemoteMessage data entry; the other three keys go inside its JSON
     * string.
     */
    private const val PAYLOAD_KEY = "payload"
    private const val CUSTOMER_ID_KEY = "customerID"
    private const val NOTIFICATION_ID_KEY = "notificationID"
    private const val DEEP_LINK_KEY = "deeplink"
    private const val SINGLE_ORG_PN_ID = 1
    private const val FAILED_NOTIFICATION_ID = 50010

    /**
     * The deep link travels as one JSON string under a single data key. With orgId 42, that JSON
     * holds customerID "1-1-42", notificationID 1 and the deep link url.
     */
    private fun buildDeepLinkMessage(orgId: String, deeplink: String): RemoteMessage {
        val message = RemoteMessage.Builder("placeholder")

        val customDeepLinkMessage = JSONObject()
        customDeepLinkMessage.put(CUSTOMER_ID_KEY, "1-1-$orgId")
        customDeepLinkMessage.put(NOTIFICATION_ID_KEY, SINGLE_ORG_PN_ID)
        customDeepLinkMessage.put(DEEP_LINK_KEY, deeplink)

        message.setData(linkedMapOf(
            PAYLOAD_KEY to customDeepLinkMessage.toString()
        ))

        return message.build()
    }
}
