package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.HealthObservationTimeResolution
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.HealthObservationTimeSyncSource
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.bitflags.TimeStampFlag
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.isBitSet
import java.util.Date
import java.util.TimeZone

/**
 * The timestamp of a health observation or of the device clock, as the Generic Health Sensor
 * service writes it: flags (1 byte), time value (6 bytes, little endian, counted from
 * 2000-01-01 00:00:00 UTC in the resolution the flags give), time sync source (1 byte) and the
 * time zone and DST offset in 15-minute steps (1 byte).
 */
@OptIn(ExperimentalUnsignedTypes::class)
class HealthObservationTimeStamp(
    val flags: Byte,
    val timeValue: Long,
    val timeSyncSource: HealthObservationTimeSyncSource,
    val offset: Byte
) {
    val isFromCurrentTimeline: Boolean
        get() = flags.isBitSet(TimeStampFlag.FROM_CURRENT_TIMELINE.value)

    /**
     * The moment of the timestamp. A local time is turned into UTC with its own offset when it
     * has one, otherwise with this device's time zone.
     */
    val date: Date
        get() {
            val resolution = HealthObservationTimeResolution.fromFlags(flags)
            val localMillis = EPOCH_2000_MILLIS + resolution.convertTimeValueToMilliseconds(timeValue)
            val utcMillis = when {
                flags.isBitSet(TimeStampFlag.IS_UTC.value) -> localMillis
                flags.isBitSet(TimeStampFlag.OFFSET_USED.value) -> localMillis - offset * OFFSET_STEP_MILLIS
                else -> localMillis - TimeZone.getDefault().getOffset(localMillis)
            }
            return Date(utcMillis)
        }

    /** The 9 bytes of this timestamp in the order the device reads them. */
    fun toByteArray(): UByteArray {
        val bytes = UByteArray(9)
        bytes[0] = flags.toUByte()
        for (i in 0 until 6) {
            bytes[1 + i] = ((timeValue shr (i * 8)) and 0xFF).toUByte()
        }
        bytes[7] = timeSyncSource.value
        bytes[8] = offset.toUByte()
        return bytes
    }

    companion object {
        /** 2000-01-01 00:00:00 UTC, where the time value counts from. */
        private const val EPOCH_2000_MILLIS = 946684800000L
        private const val OFFSET_STEP_MILLIS = 15L * 60L * 1000L

        /** UTC, in whole seconds, on the current timeline. */
        private val DEFAULT_FLAGS: Byte =
            ((1 shl TimeStampFlag.IS_UTC.value) or (1 shl TimeStampFlag.FROM_CURRENT_TIMELINE.value)).toByte()

        /**
         * Reads a timestamp; throws IllegalArgumentException when the flags name no resolution.
         */
        internal fun parse(reader: ByteBufferReader): HealthObservationTimeStamp {
            val flags = reader.readByte()
            HealthObservationTimeResolution.fromFlags(flags)
            val timeValue = reader.readLong(6).toLong()
            val syncSource = HealthObservationTimeSyncSource.fromArray(reader)
            val offset = reader.readByte()
            return HealthObservationTimeStamp(flags, timeValue, syncSource, offset)
        }

        /**
         * The current time in the form the flags ask for (UTC or local time, with or without
         * the offset, in their resolution), as this phone's network-set clock gives it.
         */
        fun createNow(flags: Byte = DEFAULT_FLAGS): HealthObservationTimeStamp {
            val now = System.currentTimeMillis()
            val zoneOffset = TimeZone.getDefault().getOffset(now)
            val isUtc = flags.isBitSet(TimeStampFlag.IS_UTC.value)
            val millis = if (isUtc) now else now + zoneOffset
            val resolution = HealthObservationTimeResolution.fromFlags(flags)
            val offset: Byte = if (flags.isBitSet(TimeStampFlag.OFFSET_USED.value)) (zoneOffset / OFFSET_STEP_MILLIS).toByte() else 0
            return HealthObservationTimeStamp(
                flags,
                resolution.convertMillisecondsToTimeValue(millis - EPOCH_2000_MILLIS),
                HealthObservationTimeSyncSource.NETWORK_TIME_PROTOCOL,
                offset
            )
        }
    }
}
