/*
 * Decodes the time resolution from a flags byte and converts between time values in that
 * resolution and milliseconds.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums

public enum class HealthObservationTimeResolution(val value: UByte) {
    ONE_SECOND(0u),
    ONE_HUNDRED_MILLISECONDS(1u),
    ONE_MILLISECOND(2u),
    ONE_HUNDRED_MICROSECONDS(3u);

    companion object {

        /**
         * Example: flags 0x0C is 12; 12 shr 2 is 3, and 3 and 3 is 3, so the result is
         * ONE_HUNDRED_MICROSECONDS.
         */
        fun fromFlags(flags: Byte): HealthObservationTimeResolution {
            val unsignedFlag = flags.toInt() and 0xFF
            // The time resolution is held in bits 2-3 of the flags byte
            val scale = unsignedFlag shr 2 and 3

            // The mask leaves only 0 to 3, and each of these values has an entry, so a match is
            // always found.
            return entries.firstOrNull { it.value.toInt() and 0xFF == scale }
                ?: throw IllegalArgumentException("Invalid flag data")
        }
    }

    /**
     * Integer division truncates hundred-microsecond units, so 25 gives 2 ms.
     */
    fun convertTimeValueToMilliseconds(timeValue: Long): Long {
        return when (this) {
            ONE_SECOND -> timeValue * 1000L
            ONE_HUNDRED_MILLISECONDS -> timeValue * 100L
            ONE_MILLISECOND -> timeValue
            ONE_HUNDRED_MICROSECONDS -> timeValue / 10L
        }
    }

    /**
     * This is the inverse conversion, and it truncates for coarse units. For example, 1999 ms at
     * one-second resolution gives 1, so a round trip can lose precision.
     */
    fun convertMillisecondsToTimeValue(milliseconds: Long): Long {
        return when (this) {
            ONE_SECOND -> milliseconds / 1000L
            ONE_HUNDRED_MILLISECONDS -> milliseconds / 100L
            ONE_MILLISECOND -> milliseconds
            ONE_HUNDRED_MICROSECONDS -> milliseconds * 10L
        }
    }
}
