package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.interfaces

/**
 * A flag of a Bluetooth flags field, named by its bit position (0 is the lowest bit).
 */
interface BitFlag {
    /** The bit position of this flag. */
    val value: Int
}

/** Whether this flag's bit is set in a 16-bit flags field. */
fun BitFlag.isPresent(flags: UShort): Boolean = isPresent(flags.toInt())

/** Whether this flag's bit is set in an 8-bit flags field. */
fun BitFlag.isPresent(flags: UByte): Boolean = isPresent(flags.toInt())

/** Whether this flag's bit is set in an 8-bit flags field. */
fun BitFlag.isPresent(flags: Byte): Boolean = isPresent(flags.toInt() and 0xFF)

private fun BitFlag.isPresent(flags: Int): Boolean = value in 0..31 && (flags shr value) and 1 == 1
