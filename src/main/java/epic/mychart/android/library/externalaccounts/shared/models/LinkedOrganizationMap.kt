package epic.mychart.android.library.externalaccounts.shared.models

import android.util.Log

import com.brivitra.patientengagement.core.utilities.StringUtils
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.annotations.SerializedName

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.HealthDevice
import epic.mychart.android.library.general.ProxyUser
import epic.mychart.android.library.prelogin.WebServer

/**
 * Represents a map between an organization and the health devices that have been linked for that
 * organization.
 */
class LinkedOrganizationMap(
    @SerializedName("OrgId") val orgId: String,
    @SerializedName("PatientAccountId") private val patientAccountId: String,
    @SerializedName("LinkId") val linkId: String,
    @SerializedName("DataSyncUrl") var dataSyncUrl: String,
    @SerializedName("MaxSyncDays") var maxSyncDays: Int,
    @SerializedName("Rows") var rows: List<AllowedRowInformation>,
) {

    /**
     * Stores the Bluetooth device information linked for this organization and patient.
     */
    @SerializedName("HealthDevices")
    var healthDevices: HashSet<HealthDevice> = hashSetOf()
        /**
         * Callers outside the class can change the set's contents but cannot replace the set.
         */
        private set

    /**
     * Whether any imports in the current OLM have failed for any device ever for a background sync
     */
    @SerializedName("HasFailedBackgroundSyncOnce")
    var hasFailedBackgroundSyncOnce: Boolean = false

    /**
     * Finds the unit for a row based on the row type.
     */
    fun findRowValue(rowType: Int): String? {
        // Returns the unit of the first row with a matching type code; null when no row matches or
        // that row has no unit.
        return rows.firstOrNull { info ->
            info.typeCode == rowType
        }?.unit
    }

    /**
     * Returns whether this [LinkedOrganizationMap] contains a [HealthDevice] with a [HealthDevice.formattedAddress]
     * that matches the given [String].
     */
    fun hasDeviceWithAddress(address: String): Boolean {
        // An address that StringUtils.unwrap turns into null never matches any device.
        val safeAddress = StringUtils.unwrap(address) ?: return false
        return healthDevices.any { hd -> hd.formattedAddress == safeAddress }
    }

    /**
     * Checks if there a device with this [deviceId] linked. If [deviceId] is encrypted, ensure that
     * [isEncrypted] is set to `true`.
     */
    fun findDevice(deviceId: String, isEncrypted: Boolean): LinkedDevice? {
        // Matches on encryptedId or plain id depending on the flag; passing the wrong kind of ID
        // finds nothing rather than failing.
        return healthDevices.find { linkedDevice ->
            if (isEncrypted) {
                linkedDevice.encryptedId == deviceId
            } else {
                linkedDevice.id == deviceId
            }
        }
    }

    /**
     * Finds the slot for a given device if it is linked.
     *
     * This is assuming [deviceId] is passed as [LinkedDevice.id] and not as the encrypted ID.
     */
    fun getDeviceSlot(deviceId: String): Int? {
        val linkedDevice = findDevice(deviceId, false)
        // Only HealthDevice entries have a slot; null means no device has this unencrypted ID.
        return if (linkedDevice is HealthDevice) {
            linkedDevice.linkedUserIndex
        } else {
            null
        }
    }

    /**
     * Finds the [HealthDevice] associated with the [address] or `null` if there is no
     * [HealthDevice] with the provided [address].
     */
    fun findDeviceByAddress(address: String): HealthDevice? {
        val formattedAddress = StringUtils.unwrap(address) ?: return null
        return healthDevices.find { linkedDevice ->
            linkedDevice.formattedAddress == formattedAddress
        }
    }

    /**
     * Assigns a slot to a given device.
     */
    fun setDeviceSlot(linkedSlot: Int, deviceId: String) {
        val linkedDevice = findDevice(deviceId, false)
        // Does nothing if no device has this ID; the slot value is stored without any range check.
        if (linkedDevice is HealthDevice) {
            linkedDevice.linkedUserIndex = linkedSlot
        }
    }

    /**
     * Checks if this [LinkedOrganizationMap] is for the current organization.
     */
    fun isCurrentOrg(): Boolean {
        // False when no current server is selected.
        return WebServer.currentServer?.let { server ->
            matchesOrgId(server.orgId)
        } ?: false
    }

    /**
     * Checks if this [LinkedOrganizationMap] is for the current patient.
     */
    fun isCurrentPatient(): Boolean {
        val patient = ProxyUser.getActivePatient()
        // With no selected patient the left side is null, and since patientAccountId is non-null
        // this returns false.
        return patient?.accountId == patientAccountId
    }

    /**
     * Checks if this [LinkedOrganizationMap] is for the current organization using a non-null [String]
     * representing the [orgId].
     */
    fun matchesOrgId(orgId: String): Boolean {
        // The incoming ID is reduced to its base org ID first, so this.orgId is expected to
        // already be in base form.
        val baseOrgId = StringUtils.getBaseOrgId(orgId)
        return baseOrgId == this.orgId
    }

    /**
     * healthDevices and hasFailedBackgroundSyncOnce are not compared, so two maps for the same
     * org, patient and link are equal even when their linked devices differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LinkedOrganizationMap) return false

        if (orgId != other.orgId) return false
        if (patientAccountId != other.patientAccountId) return false
        if (linkId != other.linkId) return false
        if (dataSyncUrl != other.dataSyncUrl) return false
        if (maxSyncDays != other.maxSyncDays) return false
        if (rows != other.rows) return false

        return true
    }

    /**
     * Uses exactly the fields that equals compares, so equal maps give the same hash.
     */
    override fun hashCode(): Int {
        var result = orgId.hashCode()
        result = 31 * result + patientAccountId.hashCode()
        result = 31 * result + linkId.hashCode()
        result = 31 * result + dataSyncUrl.hashCode()
        result = 31 * result + maxSyncDays.hashCode()
        result = 31 * result + rows.hashCode()
        return result
    }

    /**
     * Prints out the object as JSON.
     */
    override fun toString(): String {
        // Serializes every field, including patientAccountId and the linked devices.
        return Gson().toJson(this)
    }

    companion object {
        /**
         * Parses a [LinkedOrganizationMap] from JSON, returning `null` if parsing fails.
         */
        fun fromJson(stringValue: String): LinkedOrganizationMap? {
            return try {
                // Only JsonParseException is caught and turned into null; Gson fills fields
                // without running the constructor, so values missing from the JSON can be null
                // despite their non-null types.
                Gson().fromJson(stringValue, LinkedOrganizationMap::class.java)
            } catch (jsonParseException: JsonParseException) {
                Log.e("MyChart", "Error parsing LinkedOrganizationMap from JSON")
                null
            }
        }
    }
}
