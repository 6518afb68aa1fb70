package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums

internal object HexFormatter {
    /**
     * Always two digits, zero-padded: 0x0A gives "0A".
     */
    fun toHexString(byte: UByte): String = "%02X".format(0xFF and byte.toInt())
}
