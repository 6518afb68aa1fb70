/*
 * Keeps the app's connected-device state in three places: in-memory fields, a JSON list of paired
 * devices in user preferences, and the passive Bluetooth manager's peripheral set. Every change to
 * the paired list is a read-modify-write: getPairedDevices parses the whole preference string and
 * savePairedDevices rewrites it. The list views cross the library's supported peripherals with
 * either the payload's device ids or the stored paired ids. Passive reading is changed by
 * replacing the manager's peripheral set as a whole, never by editing it in place.
 */
package edu.alrizo.alrizo.utility.connectedDevice

import android.app.Application
import androidx.annotation.VisibleForTesting
import com.belnovel.mobile.Session
import com.belnovel.mobile.BelnovelMobile
import com.belnovel.mobile.ble.BluetoothPeripheral
import com.belnovel.mobile.ble.PassiveBluetoothManager
import edu.alrizo.alrizo.data.model.graphql.generic.Payload
import edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices.SubNavigation
import edu.alrizo.alrizo.ui.connecteddevices.PairedDevice
import edu.alrizo.alrizo.ui.connecteddevices.PairedDevices
import edu.alrizo.alrizo.ui.connecteddevices.devicelist.SupportedPeripheral
import edu.alrizo.alrizo.ui.connecteddevices.selectDevice.Peripheral
import edu.alrizo.alrizo.utility.UserPreferences
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import org.json.JSONArray
import org.json.JSONObject
import javax.inject.Inject
import javax.inject.Singleton

/**
 * As a singleton, every injection site shares the in-memory fields below, but they are not
 * persisted and start again from their initial values in a new process.
 */
@Singleton
class ConnectedDeviceManagerImpl @Inject constructor(
    private val application: Application,
) : ConnectedDeviceManager {

    /**
     * Source of the device ids and sub-navigation entries used by getDeviceList and
     * getSupportedDeviceList; while it is null, both of those return empty results.
     */
    private var connectedDeviceData: Payload? = null
    override fun getConnectedDeviceData(): Payload? = connectedDeviceData
    override fun setConnectedDeviceData(connectedDeviceData: Payload?) {
        this.connectedDeviceData = connectedDeviceData
    }
    /**
     * Starts at -1 until setPeripheralId is called; nothing in this class reads it.
     */
    private var peripheralId = -1
    override fun getPeripheralId(): Int = peripheralId
    override fun setPeripheralId(id: Int) {
        peripheralId = id
    }
    /**
     * Held only in memory, unlike the paired list, which goes to preferences.
     */
    private var inrEncryptionKey = ""

    override fun getINREncryptionKey(): String = inrEncryptionKey

    override fun setINREncryptionKey(key: String) {
        inrEncryptionKey = key
    }

    /******************************************
     * Passive Bluetooth functions
     *******************************************/
    override fun disablePassiveReading() {
        // Assigning an empty set stops passive reading for every peripheral, but the stored paired
        // list is left as it is.
        val ppManager = PassiveBluetoothManager.getInstance(application)
        ppManager.passivePeripherals = setOf()
    }

    override fun endBelnovelSession() {
        // Uses the library's own application context rather than the injected one.
        val session = Session.getInstance(BelnovelMobile.getApplicationContext())
        session.endSession()
    }

    override fun clearPairedPeripheralFromPrefs() {
        // Clears both the stored JSON and the passive set, so no paired device stays active
        // afterwards.
        clearPairedDevices()
        PassiveBluetoothManager.getInstance(BelnovelMobile.getApplicationContext()).passivePeripherals =
            setOf()

    }

    override fun setPairedDeviceListFromPrefs() {
        // Replaces the passive set with the peripherals built from the stored paired ids, dropping
        // any that were added some other way.
        PassiveBluetoothManager.getInstance(application)
            .passivePeripherals = pairedDeviceListFromPrefs.toSet()
    }

    /**
     * Only the stored entry is removed; the passive peripheral set is not changed here.
     */
    override fun removePairedPeripheralFromPrefsById(
        peripheralId: Int,
        identityManager: IdentityManager,
    ) {
        //NOTE: The paired device is only removed locally
        deletePairedDevice(peripheralId)
    }

    override fun setRecentBluetoothPeripherals(peripheral: BluetoothPeripheral) {
        // Works on a copy, because the manager's set is replaced by assignment rather than changed
        // in place.
        val set = HashSet<BluetoothPeripheral>()
        val passiveManager =
            PassiveBluetoothManager.getInstance(BelnovelMobile.getApplicationContext())
        set.addAll(passiveManager.passivePeripherals)
        // Whether a peripheral is already present is decided by the set's equality check, so a
        // match leaves the manager's set untouched.
        if (set.contains(peripheral)) {
            return
        } else {
            set.add(peripheral)
            PassiveBluetoothManager.getInstance(BelnovelMobile.getApplicationContext())
                .passivePeripherals = set
        }
    }

    /******************************************
     * Data manipulation functions
     *******************************************/
    override fun storePairedPeripheralInPrefs(peripheralId: Int, identityManager: IdentityManager) {
        // New entries always start with hasReading false and empty reading strings;
        // updateLastReading fills them in later.
        val pairedDevices = getPairedDevices()
        if (pairedDevices.pairedDevices.isEmpty()) {
            val newPairedDevices =
                PairedDevices(mutableListOf(PairedDevice(peripheralId, false, "", "")))
            savePairedDevices(newPairedDevices)
        } else {
            val pairedDevice = PairedDevice(peripheralId, false, "", "")
            // Duplicate ids are ignored, so pairing the same peripheral twice leaves a single
            // entry and keeps its earlier reading.
            if (pairedDevices.pairedDevices.none { device -> device.id == pairedDevice.id }) {
                run {
                    pairedDevices.pairedDevices.add(pairedDevice)
                    savePairedDevices(pairedDevices)
                }
            }
        }
    }

    override fun updateLastReading(
        pairedPeripheralId: Int,
        hasReading: Boolean,
        lastReading: String,
        readingDate: String,
    ) {
        // Passes straight to updatePairedDevice, which keeps the stored list unchanged when the id
        // is not present.
        updatePairedDevice(pairedPeripheralId, hasReading, lastReading, readingDate)
    }

    /******************************************
     * Getters
     *******************************************/
    override fun getPairedDeviceListFromPrefs(): List<BluetoothPeripheral> {
            // Stored ids that match no supported peripheral are left out of the result; the result
            // is ordered by manufacturer, then type, then model.
            val peripherals = BluetoothPeripheral.getSupportedPeripherals()
            return peripherals.filter { peripheral ->
                getPairedDevices().pairedDevices.any {
                    it.id == peripheral.peripheralID
                }
            }.sortedWith(
                compareBy<BluetoothPeripheral> { it.manufacturer }
                    .thenBy { it.peripheralType }
                    .thenBy { it.model }
            )
        }

    /**
     * Counts the stored entries, including ids that no supported peripheral matches.
     */
    override fun getPairedDeviceCount(): Int = pairedDeviceList.pairedDevices.size
    override fun getPairedDeviceList() = getPairedDevices()

    override fun getPassivePeripheralList(): List<BluetoothPeripheral> {
            val passiveManager =
                PassiveBluetoothManager.getInstance(BelnovelMobile.getApplicationContext())
            // Returns a snapshot; later changes to the manager do not change this list.
            return passiveManager.passivePeripherals.toList()
        }

    override fun getDeviceList(): Map<SubNavigation, List<Peripheral>?> {
            val peripherals = BluetoothPeripheral.getSupportedPeripherals()
            val newPeripherals = peripherals.filter {
                // The == true check drops every peripheral when the payload or its device id list
                // is null.
                connectedDeviceData?.belnovel?.deviceId?.contains(element = it.peripheralID) == true
            }
            val devicesByType = mutableMapOf<SubNavigation, List<Peripheral>?>()
            // Each sub-navigation entry is kept even when no peripheral matches its type, in which
            // case it maps to an empty list rather than null.
            connectedDeviceData?.belnovel?.subNavigation?.forEach { subnavigation ->
                val peripheralsOfType =
                    newPeripherals.filter { it.peripheralType == subnavigation.type }
                        .map { peripheral ->
                            Peripheral(
                                peripheral.peripheralID,
                                peripheral.peripheralType,
                                peripheral.model,
                                peripheral.manufacturer,
                                peripheral.imageUrl,
                                peripheral.requiresPairing()
                            )
                        }
                // Activity trackers are not listed
                if (subnavigation.type != "Activity Tracker") {
                    // Entries whose SubNavigation keys are equal overwrite one another, so only
                    // the last one stays.
                    devicesByType[subnavigation] = peripheralsOfType
                }
            }

            return devicesByType
        }

    override fun getSupportedDeviceList(): List<SupportedPeripheral> {
            val peripheralList = BluetoothPeripheral.getSupportedPeripherals()
            // Filters like getDeviceList but ignores sub-navigation, so peripherals of every type
            // are included, activity trackers among them.
            val newPeripherals = peripheralList.filter {
                connectedDeviceData?.belnovel?.deviceId?.contains(element = it.peripheralID) == true
            }
            // Sorting happens before mapping, because SupportedPeripheral is built without the
            // fields that the comparator reads.
            return newPeripherals.sortedWith(
                compareBy<BluetoothPeripheral> { it.manufacturer }
                    .thenBy { it.peripheralType }
                    .thenBy { it.model }
            )
                .map { peripheral ->
                    SupportedPeripheral(
                        peripheral.peripheralID,
                        peripheral.peripheralType,
                        peripheral.model,
                        peripheral.manufacturer,
                        peripheral.imageUrl
                    )
                }
        }

    override fun getTypeOfDevices(): String {
            // Returns a fixed text when nothing is stored; otherwise it describes only the paired
            // ids that match a supported peripheral.
            return if (pairedDeviceList.pairedDevices.isEmpty()) {
                "(no devices paired)"
            } else {
                val pairedList = pairedDeviceListFromPrefs
                val devices = mutableMapOf<String, MutableList<String>>()

                // Groups manufacturers by peripheral type in the map's insertion order, which
                // follows the sorted paired list.
                pairedList.forEach {
                    devices.getOrPut(it.peripheralType) { mutableListOf() }
                        .add(it.manufacturer)
                }
                // For example, two Scale entries and one Blood Pressure entry give "scale : 2 |
                // blood pressure : 1".
                return devices.keys
                    .joinToString(" | ", transform = { it -> devices.describe(it) })
            }
        }

    /******************************************
     * Paired device preference helpers
     *******************************************/
    @VisibleForTesting
    fun clearPairedDevices() {
        val userPreferences = UserPreferences(application)
        // Writing an empty string is read back by getPairedDevices as an empty list.
        userPreferences.setStringPreferenceByName("PREF_CONNECTED_DEVICES_PAIRED_LIST", "")
    }

    /**
     * A null or empty preference gives an empty list; a stored string that is not valid JSON or
     * lacks a key makes the org.json getters throw JSONException.
     */
    @VisibleForTesting
    fun getPairedDevices(): PairedDevices {
        val pairedDevices = mutableListOf<PairedDevice>()
        val userPreferences = UserPreferences(application)
        userPreferences.getStringPreferenceByName("PREF_CONNECTED_DEVICES_PAIRED_LIST")
            ?.let { pairedDevicesJson ->
                if (pairedDevicesJson.isNotEmpty()) {
                    val pairedDevicesArray =
                        JSONObject(pairedDevicesJson).getJSONArray("pairedDevices")
                    // Entries keep the stored order, and duplicate ids are not merged here.
                    for (i in 0 until pairedDevicesArray.length()) {
                        val pairedDevice = pairedDevicesArray.getJSONObject(i)
                        val id = pairedDevice.getInt("id")
                        val hasReading =
                            pairedDevice.getBoolean("hasReading")
                        val lastReading =
                            pairedDevice.getString("lastReading")
                        val readingDate =
                            pairedDevice.getString("readingDate")

                        pairedDevices += PairedDevice(id, hasReading, lastReading, readingDate)
                    }
                    return PairedDevices(pairedDevices)
                } else {
                    return PairedDevices(pairedDevices)
                }
            }

        // Reached only when the preference is null, because both branches above return.
        return PairedDevices(pairedDevices)
    }

    @VisibleForTesting
    fun savePairedDevices(pairedDevicesResponse: PairedDevices) {
        val userPreferences = UserPreferences(application)
        // Always writes an object with a pairedDevices array, even when the list is empty, so
        // getPairedDevices can read it back.
        val pairedDevices = JSONArray()
        pairedDevicesResponse.pairedDevices.forEach {
            val pairedDevice = JSONObject()
            pairedDevice.put("id", it.id)
            pairedDevice.put("hasReading", it.hasReading)
            pairedDevice.put("lastReading", it.lastReading)
            pairedDevice.put("readingDate", it.readingDate)
            pairedDevices.put(pairedDevice)
        }
        val pairedDevicesJson =
            JSONObject().put("pairedDevices", pairedDevices).toString()
        userPreferences.setStringPreferenceByName(
            "PREF_CONNECTED_DEVICES_PAIRED_LIST",
            pairedDevicesJson
        )
    }

    @VisibleForTesting
    fun deletePairedDevice(id: Int) {
        val pairedDevicesResponse = getPairedDevices()
        // Removes every entry with the id; if there is none, the same list is still saved.
        pairedDevicesResponse.pairedDevices.removeAll { hasDeviceId(id, it) }
        savePairedDevices(pairedDevicesResponse)
    }

    @VisibleForTesting
    fun updatePairedDevice(
        id: Int,
        hasReading: Boolean,
        lastReading: String,
        readingDate: String,
    ) {
        val pairedDevicesResponse = getPairedDevices()
        // Only the first entry with the id is updated, and the list is saved even when no entry
        // matches.
        pairedDevicesResponse.pairedDevices.firstOrNull { hasDeviceId(id, it) }?.run {
            this.hasReading = hasReading
            this.lastReading = lastReading
            this.readingDate = readingDate
        }
        savePairedDevices(pairedDevicesResponse)
    }

    private fun hasDeviceId(id: Int, it: PairedDevice) = it.id == id

    /**
     * Counts list entries, not distinct manufacturers, so the same manufacturer paired twice under
     * one type counts as 2.
     */
    private fun MutableMap<String, MutableList<String>>.describe(it: String): String =
        "${it.lowercase()} : ${this[it]?.size}"
}
