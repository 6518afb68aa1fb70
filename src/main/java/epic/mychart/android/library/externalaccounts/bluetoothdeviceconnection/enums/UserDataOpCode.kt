/*
 * Names the user data control point op codes by byte value, and each entry can give its code as
 * hex text.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums

public enum class UserDataOpCode(val value: UByte) {
    REGISTER_NEW_USER(0x01u),
    CONSENT(0x02u),
    DELETE_USER_DATA(0x03u),
    LIST_ALL_USERS(0x04u),
    DELETE_USERS(0x05u),
    RESPONSE_CODE(0x20u);

    /**
     * Computed on each access as two uppercase hex digits, so RESPONSE_CODE gives "20".
     */
    val hexString: String
        get() = HexFormatter.toHexString(this.value)

    companion object
}
