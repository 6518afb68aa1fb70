/*
 * Names the sources of time synchronisation by byte value and reads one from a byte buffer reader.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.ByteBufferReader

public enum class HealthObservationTimeSyncSource(val value: UByte) {
    UNKNOWN(0u),
    NETWORK_TIME_PROTOCOL(1u),
    GLOBAL_POSITIONING_SYSTEM(2u),
    RADIO_SIGNAL(3u),
    MANUAL(4u),
    ATOMIC_CLOCK(5u),
    CELLULAR_NETWORK(6u),
    NONE(7u);

    companion object {
        /**
         * Never returns null. Any byte other than 0 to 7 falls back to UNKNOWN, which is the same
         * entry as byte 0.
         */
        fun fromArray(array: ByteBufferReader): HealthObservationTimeSyncSource {
            val flag = array.readByte()
            return entries.find { it.value == flag.toUByte() } ?: UNKNOWN
        }
    }
}
