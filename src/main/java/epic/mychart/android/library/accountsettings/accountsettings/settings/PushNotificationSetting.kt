package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI
import com.brivitra.patientengagement.core.permissions.PermissionGroup
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.AccountSettingsManager
import epic.mychart.android.library.accountsettings.Device
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsState
import epic.mychart.android.library.customactivities.MyChartActivity
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.customobjects.ServiceResponse
import epic.mychart.android.library.dialogs.DialogUtil
import epic.mychart.android.library.utilities.PermissionUtil
import epic.mychart.android.library.utilities.PushNotificationUtil
import epic.mychart.android.library.utilities.ThisDevice
import epic.mychart.android.library.utilities.ViewUtil

/**
 * Push notifications setting.
 */
internal class PushNotificationSetting(
    viewModel: AccountSettingsState,
    context: Context
) : StatefulSetting(
    viewModel,
    context,
    context.getString(R.string.wp_account_settings_push_notification_title),
    context.getString(R.string.wp_account_settings_push_notification_description)
) {

    /**
     * Set only when the app notification settings page is opened while notifications are off, and
     * cleared in onResume once notifications come back on, so registration runs at most once per
     * return from that page.
     */
    private var pendingSettingsReturn = false

    init {
        // Overrides the value StatefulSetting computed lazily, so the preview check and the device
        // push status both apply from the start.
        enabledState.value = isNotificationEnabled(context, viewModel)

        // The inverse state mirrors whether the app is self submitted.
        selfSubmittedState.value = MyChartManager.isSelfSubmittedApp()
        // Non self-submitted apps show the inverse toggle, because they can only turn
        // notifications off through the system settings page.
        inverseState.value = !selfSubmittedState.value
    }

    override fun isAvailable(context: Context) =
        AccountSettingsManager.isPushNotificationsAvailable()

    override fun isEnabled(context: Context) = isNotificationEnabled(context, viewModel)

    /**
     * When enableSetting already matches the current state, neither branch runs, but the home page
     * feed is still invalidated.
     */
    override fun applySetting(fragment: AccountSettingsFragment, enableSetting: Boolean) {
        val isEnabled = isEnabled(fragment.requireContext())
        when {
            // Turning on goes through the permission flow first; registration happens only once
            // notifications are allowed at the OS level.
            enableSetting && !isEnabled -> requestNotificationPermission(fragment)
            // Despite its name, handleEnableRequest is the turn-off path.
            !enableSetting && isEnabled -> handleEnableRequest(fragment.requireContext())
        }

        val api = ComponentAPIProvider.getComponentAPIProvider().get(
            ComponentAPIKey.HomePage,
            IHomePageComponentAPI::class.java
        )
        // The home page component may be absent, in which case the provider returns null and no
        // feed refresh is sent.
        api?.notifyFeedInvalidated(fragment.requireContext())
    }

    /**
     * Handles the registration result for any registration attempt; a missing extra counts as not
     * registered.
     */
    fun onRegistrationResult(context: Context, result: Intent) {
        val isRegistered = result.getBooleanExtra(
            "RegistrationIntentService#EXTRA_PUSH_NOTIFICATION_REGISTRATION_RESULT",
            false
        )

        // If registration service did not complete, mark pn status as off.
        if (!isRegistered && MyChartManager.isSelfSubmittedApp()) {
            // Only a self-submitted app stores an OFF status locally; in other apps the
            // server-side status is left as it was.
            ThisDevice.setPnStatus(Device.PnStatus.OFF)
        }

        viewModel.loadDeviceInformation(context)
        viewModel.stopLoading()
        // The broadcast carries the registration outcome, not the value returned by isEnabled.
        sendStatusBroadcast(context, isRegistered)
    }

    /** Callback for a push notification registration attempt made when turning notifications on */
    private fun clearPushStatus() {
        viewModel.stopLoading()
        // Clears the ON status set by turnOnPushNotifications so the stored status no longer
        // claims push is on.
        ThisDevice.resetPnStatus()
    }

    /** Callback for the registration attempt made after returning from the android settings page. */
    private fun resetPushStatus() {
        ThisDevice.resetPnStatus()
    }

    /** Sends the push notification status changed broadcast */
    private fun sendStatusBroadcast(context: Context, isEnabled: Boolean) {
        val intent = Intent(
            "epic.mychart.android.library.broadcast.RegistrationIntentService#ACTION_PUSH_NOTIFICATION_STATUS_CHANGED"
        )
        intent.putExtra(
            "epic.mychart.android.library.broadcast.RegistrationIntentService#ACTION_PUSH_NOTIFICATION_STATUS_CHANGED_RESULT",
            isEnabled
        )
        BroadcastManager.sendLocalBroadcast(context, intent)
    }

    /**
     * Prompts user for push notification permissions and will register them for notifications if
     * permission is granted.
     */
    private fun requestNotificationPermission(fragment: AccountSettingsFragment) {
        val notificationManagerCompat = NotificationManagerCompat.from(fragment.requireContext())

        // User already has notifications enabled.
        if (notificationManagerCompat.areNotificationsEnabled()) {
            // With OS notifications already allowed, no prompt is needed and the device is
            // registered or saved right away.
            turnOnPushNotifications(fragment.requireContext())
            return
        }

        // Open up settings for user to change permissions.
        if (PermissionGroup.NOTIFICATION.permissions.isEmpty()) {
            openAppNotificationSettings(fragment.context)
            return
        }

        // Get permission from the user.
        val activity = fragment.activity
        // If the activity is not a MyChartActivity, null is passed and PermissionUtil decides the
        // outcome.
        PermissionUtil.requestPermissionGroup((activity as? MyChartActivity),
            PermissionGroup.NOTIFICATION,
            object : PermissionUtil.PermissionResultCallback {
                override fun onProceed() {
                    // Every result except a grant sends the user to the settings page so they can
                    // still turn notifications on by hand.
                    openAppNotificationSettings(fragment.context)
                }

                override fun onCancel() {
                    openAppNotificationSettings(fragment.context)
                }

                override fun onPermissionsGranted() {
                    // Permissions were granted. Try again.
                    requestNotificationPermission(fragment)
                }

                override fun onDismissed() {
                    openAppNotificationSettings(fragment.context)
                }
            })
    }

    /** Handle when the user wants to turn off push notifications. */
    private fun handleEnableRequest(context: Context) {
        if (MyChartManager.isSelfSubmittedApp()) {
            // Self submitted app: turn off the device's push status directly.
            turnOffPushNotifications(context)
            return
        }

        // Below Android 11 the settings page opens without the confirm dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // Lower than Android 11: open settings.
            openAppNotificationSettings(context)
            return
        }
        // Android 11 or above: ask whether to go to settings to disable push notifications.
        showTurnOffDialog(context)
    }

    /** Turns off push notifications for this device in a self submitted app by saving the device's status. */
    private fun turnOffPushNotifications(context: Context) {
        // Guard so this save path only runs in self-submitted apps, even if it is called from
        // elsewhere.
        if (!MyChartManager.isSelfSubmittedApp()) {
            return
        }

        val thisDevice = ThisDevice.getCurrentDevice() ?: return
        // Already OFF, so no save request is sent and no loading state is shown.
        if (thisDevice.pnStatus === Device.PnStatus.OFF) {
            // Push notifications are already off for this device.
            return
        }

        // Update status.
        ThisDevice.setPnStatus(Device.PnStatus.OFF)

        // Save and update.
        viewModel.startLoading()
        AccountSettingsManager.saveDevice(
            thisDevice, false,
            object : AccountSettingsManager.SaveDeviceCallback {
                override fun onSaveSucceeded() {
                    viewModel.loadDeviceInformation(context)
                    viewModel.stopLoading()
                    sendStatusBroadcast(context, false)
                }

                override fun onSaveFailed() {
                    viewModel.stopLoading()
                    // Rolls the local status back to ON so it still matches the server after a
                    // failed save.
                    ThisDevice.setPnStatus(Device.PnStatus.ON)
                    ViewUtil.showServerErrorToast(context)
                }

                override fun onError(info: ServiceResponse) {
                    viewModel.stopLoading()
                    ThisDevice.setPnStatus(Device.PnStatus.ON)
                    ViewUtil.showServerErrorToast(context)
                }
            }
        )
    }

    /** Turns on push notifications for this device, registering for push notifications if no token is present. */
    private fun turnOnPushNotifications(context: Context) {
        val thisDevice = ThisDevice.getCurrentDevice()
        if (thisDevice != null && PushNotificationUtil.isPushNotificationEnabled(thisDevice)) {
            // This device is already registered for push notifications.
            sendStatusBroadcast(context, true)
            return
        }

        // Set before registering or saving so the request carries the ON status; the failure paths
        // reset it.
        ThisDevice.setPnStatus(Device.PnStatus.ON)
        viewModel.startLoading()
        // Registration is needed when there is no device or the sender id or token is missing or
        // empty.
        if (thisDevice == null || thisDevice.senderId == null || thisDevice.senderId.length == 0 || thisDevice.pnToken == null || thisDevice.pnToken.length == 0) {
            // No token yet: register for push notifications.
            AccountSettingsManager.registerForPushNotifications(
                context,
                false
            ) {
                clearPushStatus()
            }
        } else {
            // Token already present: save the device's status.
            AccountSettingsManager.saveDevice(
                thisDevice,
                false,
                object : AccountSettingsManager.SaveDeviceCallback {
                    override fun onSaveSucceeded() {
                        viewModel.loadDeviceInformation(context)
                        viewModel.stopLoading()
                        sendStatusBroadcast(context, true)
                    }

                    override fun onSaveFailed() {
                        viewModel.stopLoading()
                        // On failure the status is reset instead of set to OFF, unlike the
                        // turn-off path.
                        ThisDevice.resetPnStatus()
                        ViewUtil.showServerErrorToast(context)
                    }

                    override fun onError(info: ServiceResponse) {
                        viewModel.stopLoading()
                        ThisDevice.resetPnStatus()
                        ViewUtil.showServerErrorToast(context)
                    }
                })
        }
    }

    /** Shows a dialog offering to open the system settings to turn off push notifications. */
    private fun showTurnOffDialog(context: Context) {
        DialogUtil.showConfirmDialog(
            context, "",
            context.getString(R.string.wp_pn_turn_off_message, context.getString(R.string.app_name)),
            context.getString(R.string.wp_pn_go_to_settings_button), context.getString(R.string.wp_generic_cancel),
            object : DialogUtil.ConfirmDialogCallback {
                override fun onPositiveClick(dialog: DialogInterface, which: Int) {
                    openAppNotificationSettings(context)
                }

                override fun onNegativeClick(dialog: DialogInterface, which: Int) {
                    // no-op
                }

                override fun onDismiss(dialog: DialogInterface) {
                    // no-op
                }
            })
    }

    fun onResume(context: Context) {
        refreshStatus(context)
        // refreshStatus runs first, so the toggle reflects whatever the user changed in settings
        // before registration starts.
        if (pendingSettingsReturn && NotificationManagerCompat.from(context)
                .areNotificationsEnabled()
        ) {
            // Returned from the settings page with notifications enabled.
            pendingSettingsReturn = false
            AccountSettingsManager.registerForPushNotifications(
                context,
                false
            ) { resetPushStatus() }
        }
    }

    fun openAppNotificationSettings(context: Context?) {
        if (context == null) return

        // Registration on return is only needed when notifications were off before leaving for
        // settings.
        if (!isEnabled(context)) {
            // Notifications are turned off; re-check the push status when returning from settings.
            pendingSettingsReturn = true
        }

        // NEW_TASK is added because the context may not be an activity, for example in the dialog
        // callback.
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        context.startActivity(intent)
    }

    companion object {
        /**
         * Requires both OS notification permission and device push registration; either one alone
         * reports disabled.
         */
        fun isNotificationEnabled(context: Context, viewModel: AccountSettingsState?): Boolean {
            // Always disabled in preview.
            if (viewModel != null && viewModel.isPreview) return false

            val currentDevice = ThisDevice.getCurrentDevice()
            val areNotificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
            val isPushEnabled = currentDevice != null
                    && PushNotificationUtil.isPushNotificationEnabled(currentDevice)
            return areNotificationsEnabled && isPushEnabled
        }
    }
}
