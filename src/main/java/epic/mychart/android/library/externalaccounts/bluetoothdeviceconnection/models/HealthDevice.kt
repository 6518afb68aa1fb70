package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models

import com.brivitra.patientengagement.core.utilities.StringUtils
import com.google.gson.annotations.SerializedName
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.mdccodes.DeviceSpecialization
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.mdccodes.DeviceSpecializationBase
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.mdccodes.DeviceSubSpecialization
import epic.mychart.android.library.externalaccounts.shared.models.LinkedDevice
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource

/**
 * A Bluetooth health device, as read from its device information characteristics and kept in
 * the linked organization map once it is linked. Its identifier (the system ID the device
 * reports) is its linked device ID.
 */
class HealthDevice(
    identifier: String = "",
    name: String? = "",
    @SerializedName("Address")
    var address: String? = null
) : LinkedDevice(identifier, name ?: "", FlowsheetReadingExternalSource.BLUETOOTH_LOW_ENERGY) {

    var identifier: String
        get() = id
        set(value) {
            id = value
        }

    @SerializedName("ManufacturerName")
    var manufacturerName: String? = null

    @SerializedName("ModelNumber")
    var modelNumber: String? = null

    @SerializedName("SerialNumber")
    var serialNumber: String? = null

    /** The ID the server encrypted this device's ID to when it was linked. */
    @SerializedName("EncryptedID")
    var encryptedId: String? = null

    /** The user slot of the patient on the device, once one is assigned. */
    @SerializedName("LinkedUserIndex")
    var linkedUserIndex: Int? = null

    /** What the device measures, as it reports it; read again on each connection. */
    @Transient
    var specializations: List<DeviceSpecializationBase> = emptyList()

    /** The address, null when it is blank, as addresses are compared. */
    val formattedAddress: String?
        get() = StringUtils.unwrap(address)

    internal val specialization: DeviceSpecialization?
        get() = specializations.filterIsInstance<DeviceSpecialization>().firstOrNull()

    /** The sub-specializations, or null when the device reports none. */
    internal val subSpecializations: List<DeviceSubSpecialization>?
        get() = specializations.filterIsInstance<DeviceSubSpecialization>().takeIf { it.isNotEmpty() }
}
