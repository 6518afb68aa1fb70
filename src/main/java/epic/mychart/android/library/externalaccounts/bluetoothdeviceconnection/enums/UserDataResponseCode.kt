/*
 * Names five user data response codes and gives a readable message for each.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums

public enum class UserDataResponseCode(val value: UByte) {
    SUCCESS(0x01u),
    OP_CODE_NOT_SUPPORTED(0x02u),
    INVALID_PARAMETER(0x03u),
    OPERATION_FAILED(0x04u),
    USER_NOT_AUTHORIZED(0x05u);

    /**
     * The when covers every entry, so it needs no else branch. Adding an entry makes compilation
     * fail until a message is added here.
     */
    val debugMessage: String
        get() = when (this) {
            SUCCESS -> "Operation Successful"
            OP_CODE_NOT_SUPPORTED -> "Op Code Not Supported"
            INVALID_PARAMETER -> "Invalid Parameter"
            OPERATION_FAILED -> "Operation Failed"
            USER_NOT_AUTHORIZED -> "User Not Authorized"
        }

    companion object
}
