/*
 * Supplies the supported-device screen with its data and handles its FAQ link. getScreenData
 * builds a SupportedDeviceData from the connected-device manager and wires in onLinkClicked as the
 * link callback. A click records an analytics event, then posts on navigateToPath, which the
 * fragment observes. A companion object holds a fixed, sorted sample list.
 */
package edu.alrizo.alrizo.ui.connecteddevices.devicelist

import android.app.Application
import androidx.annotation.VisibleForTesting
import com.alrizo.patient.R
import dagger.hilt.android.lifecycle.HiltViewModel
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import edu.alrizo.alrizo.utility.connectedDevice.ConnectedDeviceManager
import edu.alrizo.alrizo.utility.tracking.TrackingManager
import javax.inject.Inject

@HiltViewModel
class SupportedDeviceListViewModel @Inject constructor(
    application: Application,
    identityManager: IdentityManager,
    private val connectedDeviceManager: ConnectedDeviceManager,
    private val trackingManager: TrackingManager,
) : BasePatientViewModel(application, identityManager.identity, identityManager.patient) {
    /**
     * Builds a fresh object on each call, taking the supported list from the manager and the
     * footer and link text from the belnovel section.
     */
    fun getScreenData(): SupportedDeviceData? {
        // Returns null when there is no connected device data or no belnovel section, so the screen
        // has nothing to render.
        return connectedDeviceManager.connectedDeviceData?.belnovel?.let { belnovel ->
            SupportedDeviceData(
                connectedDeviceManager.supportedDeviceList,
                VarArgResourceString(R.string.supported_devices_screen_title),
                belnovel.footerText,
                belnovel.hyperlinkText,
                this::onLinkClicked
            )
        }
    }

    /**
     * Runs as the SupportedDeviceData link callback; tracking happens before the navigation event
     * is posted.
     */
    @VisibleForTesting
    fun onLinkClicked(screenData: SupportedDeviceData) {
        val event = getTrackingString(R.string.faq_engagement)
        val type = getTrackingString(R.string.faq_followed_link)
        // For example, "Frequently asked questions" is sent as "frequently asked questions".
        val detail = screenData.hyperlinkText.lowercase()
        trackLinkClick(event, type, detail)
        // postValue lets this run off the main thread; the fragment reacts by popping its back
        // stack.
        _navigateToPath.postValue(SingleLiveEvent(screenData.hyperlinkText))
    }

    fun trackLinkClick(event: String, _type: String, detail: String) {
        // Adds the paired-device count, as text, and the device types to the three link fields.
        val map = mutableMapOf(
            "event" to event,
            "event_type" to _type,
            "event_detail" to detail,
            "device_connectivity_total_device_count" to connectedDeviceManager.pairedDeviceCount.toString(),
            "device_connectivity_devices" to connectedDeviceManager.typeOfDevices
        )
        trackingManager.trackEvent(getTrackingString(R.string.screen_name_supported_devices), map)
    }

    companion object {
        /**
         * Lists each of the four devices twice, so the sample has eight rows.
         */
        private val supportedPeripherals = listOf(
            SupportedPeripheral(2, "Blood Pressure Monitor", "UA-651BLE", "A&D"),
            SupportedPeripheral(13, "Pulse Oximeter", "3230", "Nonin"),
            SupportedPeripheral(14, "Weight Scale", "UC-352BLE", "A&D"),
            SupportedPeripheral(48, "Glucose Meter", "Accu-Chek Guide Me", "Roche"),
            SupportedPeripheral(2, "Blood Pressure Monitor", "UA-651BLE", "A&D"),
            SupportedPeripheral(13, "Pulse Oximeter", "3230", "Nonin"),
            SupportedPeripheral(14, "Weight Scale", "UC-352BLE", "A&D"),
            SupportedPeripheral(48, "Glucose Meter", "Accu-Chek Guide Me", "Roche"),
        )

        // Sample data, sorted by manufacturer, then type, then model
        val mockData: SupportedDeviceData = run {
            // A&D sorts before Nonin and Roche; within A&D, "Blood Pressure Monitor" precedes
            // "Weight Scale", and duplicates stay adjacent.
            val listData = supportedPeripherals.sortedWith(
                compareBy(
                    { it.manufacturer },
                    { it.peripheralType },
                    { it.model }
                )
            )
            SupportedDeviceData(
                listData,
                VarArgResourceString(R.string.supported_devices_screen_title),
                "Questions about device connectivity?",
                "Frequently asked questions",
                ::noOpDataHandler
            )
        }

        /**
         * Link callback for the sample data; a click does nothing.
         */
        private fun noOpDataHandler(data: SupportedDeviceData) {

        }
    }
}
