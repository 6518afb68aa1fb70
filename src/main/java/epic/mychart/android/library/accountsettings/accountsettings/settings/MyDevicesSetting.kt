/*
 * Adds an always-available row for managing the devices linked to the account, plus a companion
 * routine that reconciles local login state after the device list changes. When the linked-devices
 * feature is available for the user, the row opens a deep link in the current person's context and
 * marks the fragment to refresh on resume. Otherwise it opens the device list screen and reloads
 * device information when that screen reports back. refreshSettings checks whether this device is
 * still in the list. If it is gone, it clears passcode, biometric and push state before refreshing
 * the view model's settings.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2024
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsState
import epic.mychart.android.library.accountsettings.accountsettings.devicelist.AccountDeviceListFragment
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.general.ProxyUser
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.utilities.SecondaryLoginUtils
import epic.mychart.android.library.utilities.ThisDevice
import java.io.Serializable

class MyDevicesSetting(
    viewModel: AccountSettingsState,
    context: Context
) : SettingItemBase(
    viewModel,
    context,
    context.getString(R.string.wp_account_settings_my_devices_title),
    context.getString(R.string.wp_account_settings_my_devices_description)
) {
    override fun isAvailable(context: Context): Boolean = true

    override fun performAction(fragment: AccountSettingsFragment) {
        if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2024.MO_ONLY_LINKED_DEVICES)) {
            // Set before leaving the screen, because this path registers no result listener to
            // reload afterwards.
            fragment.setRefreshOnResume(true)
            val url = DeepLinkManager.buildDeepLinkUrl(
                "epichttp://",
                DeepLinkFeatureIdentifier.MANAGE_LINKED_DEVICES,
                hashMapOf<String, String>("deviceListOnly" to "1")
            )

            // With no current user, the identifier falls back to an empty string, because the
            // map's values must be non-null Serializable.
            val params = mutableMapOf<DeepLinkParam, Serializable>(
                DeepLinkParam.WprId to (ProxyUser.getCurrentUserOrNull()?.identifier ?: "")
            )

            DeepLinkManager.executeUrlWithParamsAndOptions(
                fragment.requireContext(),
                url,
                params,
                mutableSetOf(DeepLinkOption.SwitchPersonContext)
            )
        } else {
            // The list screen receives the cached device list. Device information is reloaded from
            // the listener whenever the launched screen reports back.
            fragment.launchForResult(
                AccountDeviceListFragment.createIntent(fragment.requireContext(), viewModel.devices),
                listener = {
                    viewModel.loadDeviceInformation(fragment.requireContext())
                }
            )
        }
    }


    companion object {
        fun refreshSettings(
            context: Context,
            viewModel: AccountSettingsState
        ) {
            val devices = viewModel.devices
            // If this device is still listed, its login state is left as it is and the settings
            // are not refreshed here.
            if (devices.contains(ThisDevice.getCurrentDevice())) {
                return
            }
            // Each lookup flattens every group and takes the first setting of the wanted type. A
            // missing setting simply skips its cleanup step.
            val passcodeSetting = viewModel.settingsGroups.flatMap { it.settings }.filterIsInstance<PasscodeSetting>().firstOrNull()
            if (passcodeSetting != null && passcodeSetting.isLoginEnabled()) {
                SecondaryLoginUtils.clearSecondaryLoginState(context)
            }
            val biometricSetting = viewModel.settingsGroups.flatMap { it.settings }.filterIsInstance<BiometricSettingItem>().firstOrNull()

            // Biometric cleanup clears the user session, then removes the biometric login from the
            // current server. The removal is skipped when no server is set.
            if (biometricSetting != null && biometricSetting.isLoginEnabled()) {
                SecondaryLoginUtils.clearUserSession(context)
                WebServer.currentServer?.removeBiometricLogin(context)
            }
            val pushSetting = viewModel.settingsGroups.flatMap { it.settings }.filterIsInstance<PushNotificationSetting>().firstOrNull()
            if (pushSetting != null && pushSetting.isEnabled(context)) {
                ThisDevice.resetPnStatus()
            }
            // Runs after the cleanup steps so the rebuilt settings reflect the cleared state.
            viewModel.refreshSettings(context)
        }
    }
}
