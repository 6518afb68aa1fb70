package epic.mychart.android.library.externalaccounts.shared.supportclasses

import android.content.Context
import android.util.Log
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.file.FileUtil
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.HealthDevice
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.supportclasses.BluetoothDeviceManager
import epic.mychart.android.library.externalaccounts.shared.healthdata.HealthDataJobScheduler
import epic.mychart.android.library.externalaccounts.shared.models.ExternalAccountInfo
import epic.mychart.android.library.externalaccounts.shared.models.LinkedDevice
import epic.mychart.android.library.externalaccounts.shared.models.LinkedOrganizationMap
import epic.mychart.android.library.general.ProxyUser
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource
import epic.mychart.android.library.utilities.AppPreferences
import epic.mychart.android.library.utilities.ThisDevice
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException

/**
    Handles storage and manipulation of all health organization information in-memory and to a file
    on disk. This file only supports linking an organization, patient, and source at one time.
    To support multiple organizations or patients or sources in the future, please revise this file.
*/
class LinkedOrganizationStorage {

    companion object {

        //region Properties

        const val MUTE_SUCCESS_NOTIFICATIONS_ACTION = "muteSuccessNotifications"
        const val VIEW_READINGS_ACTION = "viewReadings"
        const val MuteSuccessNotificationsKey = "epic.mychart.android.library.externalaccounts#MuteSuccessNotifications"


        /**
            Name of the file that stores the linked organization map.
        */
        private val fileName = "LinkedOrganizationMap-" + FlowsheetReadingExternalSource.BLUETOOTH_LOW_ENERGY.value + ".txt"

        private var map: LinkedOrganizationMap? = null
        private var isMapLoaded: Boolean = false

        private val filePath: File = FileUtil.getFilePath(MyChartManager.applicationContext, FileUtil.FileType.MYCHART_INTERNAL_PERMANENT, fileName)

        //endregion

        //region Methods

        /**
            If the stored map belongs to the given organization and its data sync URL differs from
            the given server URL, updates and stores the map. The new server URL is then passed on
            to the health data scheduler.
        */
        fun checkForServerUrlChanges(context: Context, orgId: String, serverUrl: String) {
            val localMap = getMap()
            // Compares base org ids, so org ids that share a base id match the stored map.
            if (localMap != null && localMap.orgId == StringUtils.getBaseOrgId(orgId)) {
                if (localMap.dataSyncUrl != serverUrl) {
                    localMap.dataSyncUrl = serverUrl
                    storeMap()
                }
            }
            // The scheduler is updated even when no map is stored or the map belongs to another
            // organization.
            HealthDataJobScheduler.updateServerUrl(context, orgId, serverUrl)
        }

        /**
            Gets a reference to the in-memory -or- on-disk map of linked organization information.
        */
        @JvmStatic
        fun getMap(): LinkedOrganizationMap? {
            // The flag is kept apart from the map so a disk lookup that found no map is not
            // repeated on every call.
            if (!isMapLoaded) {
                // Reads the file only on first access; later changes go through the in-memory map
                // and are written back with storeMap.
                map = loadMap()
                isMapLoaded = true
            }
            return map
        }

        /**
            Gets the LinkedOrganizationMap if it belongs to the active org.
        */
        @JvmStatic
        fun getMapForCurrentOrg(): LinkedOrganizationMap? {
            // Returns the map only when it is marked as the current org, or null otherwise.
            return getMap()?.let { map ->
                if (map.isCurrentOrg()) getMap() else null
            }
        }

        /**
            Gets the LinkedOrganizationMap for the active patient/org if both match the
            active patient and the active org.
        */
        @JvmStatic
        fun getMapForCurrentOrgAndPatient(): LinkedOrganizationMap? {
            return getMap()?.let { map ->
                if (map.isCurrentOrg() && map.isCurrentPatient()) map else null
            }
        }

        /**
            Updates the health organization map with a linked device
        */
        fun onDeviceLinked(device: HealthDevice, linkId: String) {
            val currentOrganization = WebServer.currentServer
            // We need current organization to continue
            if (currentOrganization != null) {
                val linkSource: FlowsheetReadingExternalSource = device.getSource()
                val info = ExternalAccountRegistry.getInfo(linkSource)
                if (info != null) {
                    val currentPerson = ProxyUser.getActivePatient()
                    if (currentPerson != null) {
                        val newOrganizationId = StringUtils.getBaseOrgId(currentOrganization.orgId)
                        // Do not update the map if the organization id is different
                        if (getMap() == null || getMap()?.orgId == newOrganizationId) {
                            // An existing map is reused so its earlier devices are kept; a new map
                            // takes its settings from the current server, patient and account
                            // info.
                            val newMap = getMap() ?: LinkedOrganizationMap(
                                newOrganizationId,
                                currentPerson.accountId,
                                linkId,
                                currentOrganization.url,
                                info.maxSyncDays,
                                info.allowedRows)
                            newMap.healthDevices.add(device)

                            // setMap already writes the map to disk, so the storeMap call below
                            // writes it a second time.
                            setMap(newMap)
                            storeMap()
                        }
                    }
                }

            }

        }

        /**
            Updates the health organization map when a device is unlinked.
        */
        fun onDeviceUnlinked(device: LinkedDevice) {
            // Only HealthDevice entries are removed; other LinkedDevice kinds leave the map and
            // the connection as they are.
            getMap()?.let { localMap ->
                if (device is HealthDevice) {
                    // Match by id, ignoring case, or by address.
                    localMap.healthDevices.removeAll { existingDevice ->
                        existingDevice.id.equals(device.id, true) ||
                            (device.address != null && existingDevice.address == device.address)
                    }
                    // Unlink the map if all devices were removed
                    if (localMap.healthDevices.isEmpty()) {
                        // Unlinking writes an empty file and resets the mute preference, instead
                        // of keeping a map with no devices.
                        unlinkMap()
                    } else {
                        storeMap()
                    }
                    // The device is disconnected after the map changes are saved.
                    device.address?.let {
                            address -> BluetoothDeviceManager.disconnect(address)
                    }
                }
            }
        }

        /**
            Sets a new in-memory map of linked organization information.
        */
        @JvmStatic
        fun setMap(map: LinkedOrganizationMap?) {
            this.map = map
            storeMap()
        }

        /**
            Writes the in-memory map of linked organization information to disk.
        */
        fun storeMap() {
            var writer: BufferedWriter? = null
            try {
                // FileWriter truncates the file first, so an empty or failed write leaves no
                // readable map behind.
                writer = BufferedWriter(FileWriter(filePath.getAbsoluteFile()))
                // With no map in memory an empty string is written, so the next load finds nothing
                // to parse and yields no map.
                writer.write(getMap()?.toString() ?: "")
            } catch (e: IOException) {
                Log.e("MyChart", "Error storing linked organization map: " + e + ")")
            } finally {
                // The writer is closed even when the write throws; closing flushes the buffered
                // text to disk.
                try {
                    writer?.close()
                } catch (e: IOException) {
                    Log.e("MyChart", "Error storing linked organization map: " + e + ")")
                }
            }
        }

        /**
            Removes all data from the map and any associated stored data.
        */
        @JvmStatic
        fun unlinkMap() {
            getMap()?.healthDevices?.forEach { device ->
                device.address?.let {
                    BluetoothDeviceManager.disconnect(it)
                }
            }
            // The map is cleared before it is stored, so the file ends up empty.
            map = null
            storeMap()
            // Success notifications are no longer muted after an unlink.
            AppPreferences.putBoolean(MuteSuccessNotificationsKey, false)
        }

        /**
            Updates the existing health organization map with the new info received when the linked
            organization was last accessed.
        */
        @JvmStatic
        fun updateMapWithInfo(info: ExternalAccountInfo) {
            getMap()?.let { localMap ->
                localMap.maxSyncDays = info.maxSyncDays
                // Device entries are pruned below, so a device the server drops for this install
                // disappears from the map.
                localMap.rows = info.allowedRows

                //Update device list
                // Grab the devices from the server that are meant for this device
                val syncDevices = info.linkedDevices
                    .filter { syncDevice ->
                        syncDevice.pairedClientId.equals(ThisDevice.getOrCreateDeviceId(), true)
                    }
                // Remove the map's devices that the server no longer lists for this device
                localMap.healthDevices.removeAll { existingDevice ->
                    !syncDevices.any { it.id.equals(existingDevice.id, true) }
                }
            }
            // Runs even with no map in memory, which rewrites the file as empty.
            storeMap()
        }

        /**
            Loads the existing map from disk.
        */
        private fun loadMap(): LinkedOrganizationMap? {
            var reader: BufferedReader? = null;
            try {
                reader = BufferedReader(FileReader(filePath.getAbsoluteFile()))
                val fileContent = reader.readText()
                // If the file content cannot be unwrapped (for example an empty file), no map is
                // returned.
                val parsableContent = StringUtils.unwrap(fileContent) ?: return null
                return LinkedOrganizationMap.fromJson(parsableContent)
            } catch (e: IOException) {
                // A missing file only means no map has been stored yet, so it is not logged.
                if (e !is FileNotFoundException) { // A missing file only means no map has been stored yet.
                    Log.e("MyChart", "Error loading linked organization map: " + e + ")")
                }
            } finally {
                reader?.close()
            }
            return null
        }

        //endregion
    }


}
