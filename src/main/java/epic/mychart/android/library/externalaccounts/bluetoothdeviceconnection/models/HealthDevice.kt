package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models

import com.brivitra.patientengagement.core.utilities.StringUtils
import com.google.gson.annotations.SerializedName

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.mdccodes.DeviceSpecialization
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.mdccodes.DeviceSpecializationBase
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.mdccodes.DeviceSubSpecialization
import epic.mychart.android.library.externalaccounts.shared.models.LinkedDevice
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource

/**
 * A Bluetooth Low Energy health device (scale, blood pressure cuff, ...) linked to an account: its
 * identity as read from the device (serial number or system ID, which is also its linked-device
 * ID), its Bluetooth address, what the device information service reports about it, the
 * encrypted ID the server gave it when it was linked and the device's user slot it records the
 * patient's readings under.
 */
class HealthDevice() : LinkedDevice() {

    /**
     * The device's identity, which is its linked-device [id].
     */
    var identifier: String
        get() = id
        set(value) {
            id = value
        }

    @SerializedName("Address")
    var address: String? = null

    @SerializedName("EncryptedID")
    var encryptedId: String? = null

    @SerializedName("LinkedUserIndex")
    var linkedUserIndex: Int? = null

    @SerializedName("ManufacturerName")
    var manufacturerName: String? = null

    @SerializedName("ModelNumber")
    var modelNumber: String? = null

    @SerializedName("SerialNumber")
    var serialNumber: String? = null

    /**
     * The specializations the device reports; read from the device on every connection, so not
     * stored.
     */
    @Transient
    var specializations: List<DeviceSpecializationBase> = emptyList()

    constructor(identifier: String, name: String?, address: String? = null) : this() {
        this.identifier = identifier
        this.name = name ?: ""
        this.address = address
        setPlatform(FlowsheetReadingExternalSource.BLUETOOTH_LOW_ENERGY)
    }

    /**
     * The address, or null when it is blank; devices are looked up by it.
     */
    val formattedAddress: String?
        get() = StringUtils.unwrap(address)

    internal val specialization: DeviceSpecialization?
        get() = specializations.filterIsInstance<DeviceSpecialization>().firstOrNull()

    internal val subSpecializations: List<DeviceSubSpecialization>
        get() = specializations.filterIsInstance<DeviceSubSpecialization>()
}
