package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums

internal object HexFormatter {
    /**
     * Always two digits, zero-padded: 0x0A gives "0A".
     */
    fun toHexString(byte: UByte): String = "%02X".format(0xFF and byte.toInt())

    /**
     * The same for a signed byte, as the Java op code enums keep their values.
     */
    @JvmStatic
    fun toHexString(byte: Byte): String = toHexString(byte.toUByte())
}
