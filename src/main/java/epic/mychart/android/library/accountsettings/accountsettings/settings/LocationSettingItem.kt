/*
 * Shows and toggles appointment arrival monitoring on this device. Turning it on launches an
 * arrival setup screen, and turning it off launches a disable screen. Both result handlers re-read
 * the enabled state from LocationUtil, and a confirmed disable then saves the device settings.
 * Availability comes from AppointmentLocationManager's access check, and the description depends
 * on whether the current server suppresses the homepage.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.app.Activity
import android.content.Context
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.AccountSettingsManager
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsState
import epic.mychart.android.library.accountsettings.accountsettings.appointmentarrival.DisableAppointmentArrivalFragment
import epic.mychart.android.library.customobjects.ServiceResponse
import epic.mychart.android.library.general.AccessResult
import epic.mychart.android.library.general.ProxyUser
import epic.mychart.android.library.location.AppointmentArrivalLauncher
import epic.mychart.android.library.location.AppointmentLocationManager
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.utilities.LocationUtil
import epic.mychart.android.library.utilities.ThisDevice
import epic.mychart.android.library.utilities.ViewUtil

/**
 * This setting item displays the status of the appointment arrival feature.
 */
internal class LocationSettingItem(viewModel: AccountSettingsState, context: Context) : StatefulSetting(
    viewModel,
    context,
    title = context.getString(R.string.wp_account_settings_appointment_arrival_title),
    description = context.getString(
        if (WebServer.currentServer?.isSuppressHomepage == true) {
            /**
             * This is chosen only when a current server exists and reports isSuppressHomepage as
             * true. A null server gets the plain description.
             */
            R.string.wp_account_settings_appointment_arrival_description_with_bluetooth
        } else {
            R.string.wp_account_settings_appointment_arrival_description
        }
    )
) {
    override fun applySetting(fragment: AccountSettingsFragment, isEnabled: Boolean) {
        when (isEnabled) {
            true -> {
                val user = ProxyUser.getUserContext()
                // If createArrivalIntent returns null, nothing is launched and the switch keeps
                // its current state.
                AppointmentArrivalLauncher.createArrivalIntent(fragment.requireContext(), user)?.let {
                    // The result code is ignored. The enabled state is read back and monitoring is
                    // refreshed whatever the screen returned.
                    fragment.launchForResult(it) { _ ->
                        enabledState.value = isLocationEnabled(fragment.requireContext())
                        AppointmentLocationManager.refreshMonitoring(fragment.requireContext())
                    }
                }
            }
            false -> fragment.launchForResult(DisableAppointmentArrivalFragment.createIntent(fragment.requireContext())) {
                enabledState.value = isLocationEnabled(fragment.requireContext())
                // The enabled state is re-read on every result, but the device is saved only when
                // the disable screen returns RESULT_OK.
                if (it.resultCode == Activity.RESULT_OK) {
                    showLocationDialog(fragment.requireContext())
                }
            }
        }
    }

    override fun isAvailable(context: Context): Boolean {
        val accessResult = AppointmentLocationManager.checkArrivalAccess(context)
        // Only allowed access, a disabled feature setting and a missing app permission count as
        // available. Any other access result makes the item unavailable.
        return (
            accessResult == AccessResult.ACCESS_ALLOWED ||
            accessResult == AccessResult.FEATURE_SETTING_DISABLED ||
            accessResult == AccessResult.MISSING_APP_PERMISSION
        )
    }

    override fun isEnabled(context: Context) = isLocationEnabled(context)

    // This runs after the superclass constructor. It seeds the switch from the device's current
    // monitoring state and sets selfSubmittedState to false.
    init {
        enabledState.value = isLocationEnabled(context)
        selfSubmittedState.value = false
    }

    private fun isLocationEnabled(context: Context) = LocationUtil.isArrivalMonitoringEnabled(context)

    /**
     * Saves this device's settings after appointment arrival has been turned off.
     */
    private fun showLocationDialog(context: Context) = AccountSettingsManager.saveDevice(
        ThisDevice.getCurrentDevice(),
        false,
        LocationSettingsListener(context)
    )

    // A successful save does nothing visible. Both a failed save and a service error show the same
    // server error toast, using the context captured at creation.
    private class LocationSettingsListener(private val context: Context) : AccountSettingsManager.SaveDeviceCallback {
        override fun onSaveSucceeded() = Unit
        override fun onSaveFailed() = ViewUtil.showServerErrorToast(context)
        override fun onError(serviceResponse: ServiceResponse) = ViewUtil.showServerErrorToast(context)
    }
}
