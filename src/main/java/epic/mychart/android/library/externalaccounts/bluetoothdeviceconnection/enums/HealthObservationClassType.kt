/*
 * Names the observation class types by byte value and reads one from a byte buffer reader.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.ByteBufferReader

public enum class HealthObservationClassType(val value: UByte) {
    NUMERIC(1u),
    SIMPLE_DISCRETE(2u),
    STRING(3u),
    SAMPLE_ARRAY(4u),
    COMPOUND_DISCRETE_EVENT(5u),
    COMPOUND_STATE_OR_EVENT(6u),
    COMPOUND(7u),
    TLV_ENCODED(8u),
    BUNDLE(0xFFu);

    companion object {
        /**
         * Reads one byte and converts it to unsigned before matching, so a signed -1 becomes 0xFF
         * and maps to BUNDLE. Bytes 9 through 254 and 0 give null.
         */
        fun fromArray(array: ByteBufferReader): HealthObservationClassType? {
            val flag = array.readByte()
            return entries.firstOrNull { it.value == flag.toUByte() }
        }
    }
}
