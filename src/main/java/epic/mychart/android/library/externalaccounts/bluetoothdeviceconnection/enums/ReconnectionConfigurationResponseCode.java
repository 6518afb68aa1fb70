/*
 * Lists the result codes of a reconnection configuration response, each tied to one byte from 0x01
 * to 0x09 that getRawValue returns.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ReconnectionConfigurationResponseCode {
    SUCCESS((byte) 0x01),
    OP_CODE_NOT_SUPPORTED((byte) 0x02),
    INVALID_OPERAND((byte) 0x03),
    OPERATION_FAILED((byte) 0x04),
    COMMUNICATION_PARAMETER_OUT_OF_RANGE((byte) 0x05),
    INVALID_PARAMETER_COMBINATION((byte) 0x06),
    DEVICE_BUSY((byte) 0x07),
    COMMUNICATION_PARAMETERS_REJECTED((byte) 0x08),
    /**
     * The bytes run from 1 to 9 with no gaps, and none is 0x00. Each ordinal() is one less than
     * its byte, for example PROPOSAL_ACCEPTED has ordinal 8 and byte 0x09, so use getRawValue
     * rather than the ordinal.
     */
    PROPOSAL_ACCEPTED((byte) 0x09);

    private static final EnumEntries<ReconnectionConfigurationResponseCode> ENTRIES = EnumEntriesKt.enumEntries(values());

    final private byte value;

    ReconnectionConfigurationResponseCode(byte value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<ReconnectionConfigurationResponseCode> getEntries() {
        return ENTRIES;
    }

    /**
     * Gets the raw value of this response code.
     * @return The value, as a byte
     */
    public final byte getRawValue() {
        return value;
    }
}
