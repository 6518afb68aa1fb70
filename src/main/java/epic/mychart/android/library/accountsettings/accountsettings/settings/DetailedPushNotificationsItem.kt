package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentManager
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.utilities.guard
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.AccountSettingsManager
import epic.mychart.android.library.accountsettings.Device
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsState
import epic.mychart.android.library.accountsettings.accountsettings.pushnotifications.DisableDetailedPushNotificationsFragment
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.general.ProxyUser
import epic.mychart.android.library.pushnotifications.DetailedPushManager
import epic.mychart.android.library.utilities.PushNotificationUtil
import epic.mychart.android.library.utilities.ThisDevice

/**
 * A [StatefulSetting] for opening the detailed push notifications screen.
 *
 * @param viewModel The view model which keeps track of the account information.
 * @param context The context used to resolve strings.
 */
class DetailedPushNotificationsItem(
        viewModel: AccountSettingsState,
        context: Context
) : StatefulSetting(
        viewModel = viewModel,
        context = context,
        title = context.getString(R.string.wp_account_settings_detailed_push_notifications_row_text),
        description = context.getString(R.string.wp_account_settings_detailed_push_notifications_footer_text)
) {
    /**
     * The setting is set to checked when the current device has its `detailedPnStatus` set to `ON`.
     */
    init {
        // The initial checked state comes from the same check isEnabled uses, so the toggle and
        // later refreshes agree.
        enabledState.value = isPushEnabled(context)
    }

    /**
     * The environment must allow push notifications and detailed push notifications must be
     * available for the active user.
     */
    override fun isAvailable(context: Context): Boolean {
        val activeUser = ProxyUser.getUserContext() ?: return false
        if (!AccountSettingsManager.isPushNotificationsAvailable()
                || !DetailedPushManager.isDetailedPushAvailable(activeUser)) {
            return false
        }
        return true
    }

    override fun applySetting(fragment: AccountSettingsFragment, value: Boolean) {
        when (value) {
            true -> openDetailedSetup(fragment.requireContext())
            false -> openPushSettings(fragment)
        }
        // This is set for both directions, because each one leaves the screen and the device state
        // may change while the user is away.
        fragment.setRefreshOnResume(true)
    }

    /**
     * Handles a push notification status change. When the change result is set and the current
     * device doesn't have detailed push turned on, prompts to enable it. Otherwise detailed push is
     * turned off if it is currently enabled.
     */
    fun onPushStatusChanged(fragment: AccountSettingsFragment, intent: Intent) {
        // A detached fragment has no context, so the handler returns early before any
        // requireContext call could throw.
        val available = fragment.context != null && isAvailable(fragment.requireContext())
        guard (available)?.let { return }

        if (intent.getBooleanExtra(
                        "epic.mychart.android.library.broadcast.RegistrationIntentService#ACTION_PUSH_NOTIFICATION_STATUS_CHANGED_RESULT",
                        false
                )
        ) {
            // The prompt is shown only when push registration succeeded and this device does not
            // already have detailed push on.
            if (!hasEnabledDevice(viewModel.devices)) {
                requestPushPermission(fragment.requireContext(), fragment.childFragmentManager)
                fragment.setRefreshOnResume(true)
            }
        } else if (isEnabled(fragment.requireContext())) {
            // Get the active user
            val activeUser = ProxyUser.getUserContext()
            // Disable detailed push silently
            DetailedPushManager.setDetailedPushEnabled(
                    fragment.requireContext(),
                    activeUser,
                    false,
                    null
            )
        }
    }

    /**
     * The prompt is skipped once state is saved, because a dialog committed after that point would
     * throw.
     */
    private fun requestPushPermission(
            context: Context,
            manager: FragmentManager
    ) {
        // Don't show the prompt once the fragment manager's state is saved.
        if (manager.isStateSaved) return

        // Get active user
        val activeUser = ProxyUser.getUserContext() ?: return

        // Prompt to enable
        DetailedPushManager.showEnableDetailedPushPrompt(context, manager, activeUser) {
            // When the prompt completes, the detailed setup flow runs, which itself re-checks that
            // regular push is enabled.
            refreshStatus(
                    this,
                    context
            )
        }
    }

    private fun openPushSettings(fragment: AccountSettingsFragment) {
        fragment.launchForResult(
                DisableDetailedPushNotificationsFragment.createIntent(
                        fragment.requireContext()
                )
        ) { activityResult ->
            onSettingsResult(
                    this,
                    fragment,
                    activityResult
            )
        }
    }

    private fun isPushEnabled(context: Context): Boolean {
        // The checks run from cheapest to most dependent. OS notification permission, a non-empty
        // device list and an enabled current device must all hold before the detailed status is
        // read.
        if (!isAvailable(context)) return false

        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) return false

        guard(!viewModel.devices.isEmpty())?.let { return false }

        val devices = viewModel.devices
        if (!PushNotificationUtil.isCurrentDeviceEnabled(devices)) return false

        return hasEnabledDevice(devices)
    }

    private fun openDetailedSetup(context: Context) {
        // Detailed push requires regular push notifications to be setup, so don't allow them to
        // enable detailed without regular push enabled first.
        val notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
                && !viewModel.devices.isEmpty()
                && PushNotificationUtil.isCurrentDeviceEnabled(viewModel.devices)

        // Detailed push cannot be enabled until regular push is set up. Without it, the user sees
        // a short toast and no deep link is opened.
        guard(notificationsEnabled)?.let {
            Toast.makeText(
                    context,
                    context.getString(R.string.wp_account_settings_detailed_push_notifications_need_enable_notifications_first),
                    Toast.LENGTH_SHORT
            ).show()

            return
        }
        val deepLinkUri = DeepLinkManager.buildDeepLinkUrl(
                "epichttp://",
                DeepLinkFeatureIdentifier.DETAILED_PUSH_SETUP,
                null
        )
        DeepLinkManager.executeUrl(context, deepLinkUri)
    }

    /**
     * Disables the row based on the push notification setting.
     */
    override fun onRefreshed(context: Context) {
        // The row is disabled whenever regular push is off. Its value comes from
        // PushNotificationSetting, so both rows follow the same rule.
        isDisabled = !PushNotificationSetting.isNotificationEnabled(context, viewModel)
    }

    override fun isEnabled(context: Context): Boolean {
        return isPushEnabled(context)
    }

    companion object {
        fun hasEnabledDevice(devices: List<Device>): Boolean {
            // The current device is matched by equality against ThisDevice. If it is not in the
            // list, detailed push counts as off.
            val currentDevice = devices.firstOrNull { it == ThisDevice.getCurrentDevice() } ?: return false

            return currentDevice.detailedPnStatus == Device.DetailedPnStatus.ON
        }

        private fun onSettingsResult(
                detailedItem: DetailedPushNotificationsItem,
                fragment: AccountSettingsFragment,
                activityResult: ActivityResult
        ) {
            // Reload the device information.
            detailedItem.viewModel.loadDeviceInformation(fragment.requireContext())
        }

        private fun refreshStatus(
                view: DetailedPushNotificationsItem,
                context: Context
        ) {
            view.openDetailedSetup(context)
        }
    }
}
