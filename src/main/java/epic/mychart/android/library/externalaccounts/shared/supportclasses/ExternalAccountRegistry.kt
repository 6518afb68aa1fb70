package epic.mychart.android.library.externalaccounts.shared.supportclasses

import android.content.Context
import epic.mychart.android.library.externalaccounts.healthconnect.HealthConnectUtils
import epic.mychart.android.library.externalaccounts.shared.models.ExternalAccountInfo
import epic.mychart.android.library.externalaccounts.shared.models.LinkedDevice
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource
import epic.mychart.android.library.utilities.ThisDevice
import java.util.HashMap

/**
 * A cache of external account information, keyed by reading source.
 */
class ExternalAccountRegistry {
    companion object {
        /**
         * One entry per source; adding info for a source replaces the earlier entry.
         */
        private val infoMap : HashMap<FlowsheetReadingExternalSource, ExternalAccountInfo> = HashMap<FlowsheetReadingExternalSource, ExternalAccountInfo>()

        /*
        * Adds the info to cache. Overwrites an existing value if the source already exists in table
        */
        fun addInfo(info : ExternalAccountInfo) {
            // Link state is normalized before caching so every stored entry has already gone
            // through it.
            info.normalizeLinkState()
            infoMap[info.externalSource] = info
        }

        /**
         * Resets the registry's link state only for the source.
         * For Health Connect and Google Fit, it clears the link flags. For BLE, it removes only the
         * links to this device and clears the link flags once no linked devices remain.
         */
        fun clearSource(source: FlowsheetReadingExternalSource) {
            val account = infoMap[source]
            if (account == null) {
                return
            }

            // Sources other than the three listed keep their cached info unchanged.
            when (source) {
                FlowsheetReadingExternalSource.BLUETOOTH_LOW_ENERGY -> {
                    // We should remove only the BLE link for this device
                    val currentDeviceId = ThisDevice.getOrCreateDeviceId()
                    // Links made from other installs stay; only the entries paired with this
                    // install are removed.
                    account.linkedDevices.removeAll { device ->
                        device.pairedClientId.equals(currentDeviceId, true)
                    }
                    // Link flags stay on while any other install still has a device linked.
                    if (account.linkedDevices.isEmpty()) {
                        account.linkInformation.isDeviceLinked = false
                        account.linkInformation.setPatientLinked(false)
                    }
                }
                FlowsheetReadingExternalSource.HEALTH_CONNECT, FlowsheetReadingExternalSource.GOOGLE_FIT -> {
                    account.linkInformation.isDeviceLinked = false
                    account.linkInformation.setPatientLinked(false)
                }
                else -> return
            }

        }

        @JvmStatic
        fun getInfo(source: FlowsheetReadingExternalSource): ExternalAccountInfo? {
            return infoMap[source]
        }

        @JvmStatic
        fun getInfoForContext(context: Context): ExternalAccountInfo? {
            val usingHc = HealthConnectUtils.getReadingSource(context)
            return infoMap[usingHc]
        }

        @JvmStatic
        fun clear2() {
            infoMap.clear()
        }

        fun addDevice(device: LinkedDevice) {
            infoMap[device.getSource()]?.let {
                // A newly linked device turns the link flags on for its source
                it.linkInformation.isDeviceLinked = true
                it.linkInformation.setPatientLinked(true)
                it.linkedDevices?.add(device)
            }
        }

        fun removeDevice(device: LinkedDevice) {
            infoMap[device.getSource()]?.let {
                // Devices are matched by exact id here, unlike the case-insensitive matching in
                // the storage class.
                val deviceToRemove = it.linkedDevices.firstOrNull { it.id == device.id }
                if (deviceToRemove != null) {
                    it.linkedDevices.remove(deviceToRemove)
                    if (device.getSource() == FlowsheetReadingExternalSource.BLUETOOTH_LOW_ENERGY) {
                        // For BLE the link flags are cleared only once the last device is gone.
                        if (it.linkedDevices.isEmpty()) {
                            it.linkInformation.isDeviceLinked = false
                            it.linkInformation.setPatientLinked(false)
                        }
                    }

                } else if (device.getSource() == FlowsheetReadingExternalSource.BLUETOOTH_LOW_ENERGY) {
                    // The device was not found, so clear out the whole BLE source
                    infoMap.remove(device.getSource())
                    // Fetch the account info for the source again
                    val linkId = LinkedOrganizationStorage.getMapForCurrentOrg()?.linkId ?: ""
                    // When the BLE device is not cached, the whole BLE entry is dropped and
                    // fetched again, using an empty link id if no current-org map exists.
                    FlowsheetSyncManager.fetchAccountInfo(linkId, device.getSource())
                }
            }
        }
    }
}
