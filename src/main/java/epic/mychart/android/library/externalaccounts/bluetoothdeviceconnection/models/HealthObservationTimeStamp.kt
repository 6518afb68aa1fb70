package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.HealthObservationTimeResolution
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.HealthObservationTimeSyncSource
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.bitflags.TimeStampFlag

import java.util.Date
import java.util.TimeZone

/**
 * A time stamp in the Bluetooth elapsed-time format that health sensors use for their
 * observations and their clock: a flags byte (tick counter, UTC, resolution in bits 2-3, time
 * zone offset used, current timeline), a 48-bit time value counted in the resolution's units from
 * 2000-01-01 00:00, the time sync source and the time zone/DST offset in 15-minute units.
 */
@OptIn(ExperimentalUnsignedTypes::class)
internal class HealthObservationTimeStamp(
    val flags: Byte,
    val timeValue: Long,
    val timeSyncSource: HealthObservationTimeSyncSource,
    val offset: Byte
) {

    val resolution: HealthObservationTimeResolution
        get() = HealthObservationTimeResolution.fromFlags(flags)

    /**
     * The time value counts ticks rather than telling the time.
     */
    val isTickCounter: Boolean
        get() = hasFlag(TimeStampFlag.IS_TICK_COUNTER)

    val isUtc: Boolean
        get() = hasFlag(TimeStampFlag.IS_UTC)

    val isOffsetUsed: Boolean
        get() = hasFlag(TimeStampFlag.OFFSET_USED)

    /**
     * The time stamp was taken on the device's current timeline (its clock was not set since).
     */
    val isFromCurrentTimeline: Boolean
        get() = hasFlag(TimeStampFlag.FROM_CURRENT_TIMELINE)

    /**
     * The instant the time stamp tells; null for a tick counter. A local time is turned into an
     * instant with the offset it carries, or with this device's time zone when it carries none.
     */
    val date: Date?
        get() {
            if (isTickCounter) {
                return null
            }
            var millis = EPOCH_2000_MILLIS + resolution.convertTimeValueToMilliseconds(timeValue)
            if (!isUtc) {
                millis -= if (isOffsetUsed) offset * OFFSET_UNIT_MILLIS else TimeZone.getDefault().getOffset(millis).toLong()
            }
            return Date(millis)
        }

    private fun hasFlag(flag: TimeStampFlag): Boolean = (flags.toInt() shr flag.value) and 1 == 1

    /**
     * The time stamp's nine bytes, little endian, as the device reads them.
     */
    fun toByteArray(): UByteArray {
        val bytes = UByteArray(SIZE)
        bytes[0] = flags.toUByte()
        for (i in 0 until 6) {
            bytes[1 + i] = ((timeValue shr (8 * i)) and 0xFF).toUByte()
        }
        bytes[7] = timeSyncSource.value
        bytes[8] = offset.toUByte()
        return bytes
    }

    companion object {
        /** 2000-01-01 00:00:00 UTC. */
        private const val EPOCH_2000_MILLIS = 946_684_800_000L
        private const val OFFSET_UNIT_MILLIS = 15L * 60L * 1000L
        private const val SIZE = 9

        /**
         * Reads a time stamp from the reader, moving it past the nine bytes.
         * @throws IllegalArgumentException when the flags name no time resolution.
         */
        fun parse(reader: ByteBufferReader): HealthObservationTimeStamp {
            val flags = reader.readByte()
            // Checked here so a bad flags byte fails at once rather than when the date is read.
            HealthObservationTimeResolution.fromFlags(flags)
            val timeValue = reader.readLong(6).toLong()
            val syncSource = HealthObservationTimeSyncSource.fromArray(reader)
            val offset = reader.readByte()
            return HealthObservationTimeStamp(flags, timeValue, syncSource, offset)
        }

        /**
         * The current time in the form the flags ask for: UTC, or local time with this device's
         * time zone offset; on the current timeline and with this device's clock as an unknown
         * sync source. The tick-counter flag is cleared, as a time is given.
         */
        fun createNow(flags: Byte = ((1 shl TimeStampFlag.IS_UTC.value) or (1 shl TimeStampFlag.FROM_CURRENT_TIMELINE.value)).toByte()): HealthObservationTimeStamp {
            val nowFlags = ((flags.toInt() and (1 shl TimeStampFlag.IS_TICK_COUNTER.value).inv())
                    or (1 shl TimeStampFlag.FROM_CURRENT_TIMELINE.value)).toByte()
            val now = System.currentTimeMillis()
            val isUtc = (nowFlags.toInt() shr TimeStampFlag.IS_UTC.value) and 1 == 1
            val zoneOffset = TimeZone.getDefault().getOffset(now).toLong()
            val local = if (isUtc) now else now + zoneOffset
            val timeValue = HealthObservationTimeResolution.fromFlags(nowFlags)
                .convertMillisecondsToTimeValue(local - EPOCH_2000_MILLIS)
            val offset = if (isUtc) 0 else (zoneOffset / OFFSET_UNIT_MILLIS).toInt()
            return HealthObservationTimeStamp(nowFlags, timeValue, HealthObservationTimeSyncSource.UNKNOWN, offset.toByte())
        }
    }
}
