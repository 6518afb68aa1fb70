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
         * For Health Connect and Google Fit, it clears the sync flags. For BLE, it removes only the
         * links to this device and clears the sync flags once no linked devices remain.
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
                    // Sync flags stay on while any other install still has a device linked.
                    if (account.linkedDevices.isEmpty()) {
                        account.linkInformation.hasFailedBackgroundSyncOnce = false
                        account.linkInformation.setBackgroundSyncFlag(false)
                    }
                }
                FlowsheetReadingExternalSource.HEALTH_CONNECT, FlowsheetReadingExternalSource.GOOGLE_FIT -> {
                    account.linkInformation.hasFailedBackgroundSyncOnce = false
                    account.linkInformation.setBackgroundSyncFlag(false)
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
            infoMap[device.source]?.let {
                // A newly linked device turns the sync flags on for its source
                it.linkInformation.hasFailedBackgroundSyncOnce = true
                it.linkInformation.setBackgroundSyncFlag(true)
                it.linkedDevices?.add(device)
            }
        }

        fun removeDevice(device: LinkedDevice) {
            infoMap[device.source]?.let {
                // Devices are matched by exact id here, unlike the case-insensitive matching in
                // the storage class.
                val deviceToRemove = it.linkedDevices.firstOrNull { it.id == device.id }
                if (deviceToRemove != null) {
                    it.linkedDevices.remove(deviceToRemove)
                    if (device.source == FlowsheetReadingExternalSource.BLUETOOTH_LOW_ENERGY) {
                        // For BLE the sync flags are cleared only once the last device is gone.
                        if (it.linkedDevices.isEmpty()) {
                            it.linkInformation.hasFailedBackgroundSyncOnce = false
                            it.linkInformation.setBackgroundSyncFlag(false)
                        }
                    }

                } else if (device.source == FlowsheetReadingExternalSource.BLUETOOTH_LOW_ENERGY) {
                    // The device was not found, so clear out the whole BLE source
                    infoMap.remove(device.source)
                    // Fetch the account info for the source again
                    val linkId = LinkedOrganizationStorage.getMapForCurrentOrg()?.linkId ?: ""
                    // When the BLE device is not cached, the whole BLE entry is dropped and
                    // fetched again, using an empty link id if no current-org map exists.
                    FlowsheetSyncManager.fetchAccountInfo(linkId, device.source)
                }
            }
        }
    }
}
