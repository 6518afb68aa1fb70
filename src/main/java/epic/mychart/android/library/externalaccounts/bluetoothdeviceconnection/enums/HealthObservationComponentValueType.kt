/*
 * Names the observation component value types by byte value and reads one from a byte buffer
 * reader.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.ByteBufferReader

public enum class HealthObservationComponentValueType(val value: UByte) {
    NUMERIC(1u),
    SIMPLE_DISCRETE(2u),
    STRING(3u),
    SAMPLE_ARRAY(4u),
    COMPOUND_DISCRETE_EVENT(5u),
    COMPOUND_STATE_OR_EVENT(6u);

    public companion object {
        /**
         * Only values 1 to 6 have entries. Any other byte, after conversion to unsigned, gives
         * null, so callers must handle a missing type.
         */
        public fun fromArray(array: ByteBufferReader): HealthObservationComponentValueType? {
            val flag = array.readByte()
            return entries.find { it.value == flag.toUByte() }
        }
    }
}
