/*
 * Names three sensor control point response codes and turns a raw response byte into a readable
 * message with a fixed prefix.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums

public enum class GenericHealthSensorResponseCode(val value: UByte) {
    SUCCESS(0x80u),
    COMMAND_NOT_SUPPORTED(0x81u),
    CCCD_IMPROPERLY_CONFIGURED(0xFDu);

    companion object {
        /**
         * Compares the byte with each entry's value; any other byte is shown as two uppercase hex
         * digits, so 0x05 gives "GHS Control Point - Unknown Response Code (05)".
         */
        fun describe(code: UByte): String {
            val commandResponse = when (code){
                SUCCESS.value ->"Command Successful"
                COMMAND_NOT_SUPPORTED.value ->"Command Not Supported"
                CCCD_IMPROPERLY_CONFIGURED.value -> "CCCD Improperly Configured"
                else -> "Unknown Response Code (${HexFormatter.toHexString(code)})"
            }

            return "GHS Control Point - $commandResponse"
        }
    }
}
