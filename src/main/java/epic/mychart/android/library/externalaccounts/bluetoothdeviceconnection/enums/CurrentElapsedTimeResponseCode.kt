/*
 * Names three elapsed-time response codes by their unsigned byte values; the companion object
 * declares nothing.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums

public enum class CurrentElapsedTimeResponseCode(val value: UByte) {
    TIME_SOURCE_QUALITY_TOO_LOW(0x80u),
    INCORRECT_TIME_FORMAT(0x81u),
    OUT_OF_RANGE(0xFFu);

    companion object
}
