package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

/**
 * Op codes for reconnection configuration; 0x0D is not assigned to any constant here.
 */
public enum ReconnectionConfigurationOpCode {
    ENABLE_DISCONNECT((byte) 0x00),
    GET_ACTUAL_COMMUNICATION_PARAMETERS((byte) 0x01),
    PROPOSE_SETTINGS((byte) 0x02),
    ACTIVATE_STORED_SETTINGS((byte) 0x03),
    GET_MAX_VALUES((byte) 0x04),
    GET_MIN_VALUES((byte) 0x05),
    GET_STORED_VALUES((byte) 0x06),
    SET_FILTER_ACCEPT_LIST_TIMER((byte) 0x07),
    GET_FILTER_ACCEPT_LIST_TIMER((byte) 0x08),
    SET_ADVERTISEMENT_CONFIGURATION((byte) 0x09),
    UPGRADE_TO_SECURE_CONNECTIONS_ONLY((byte) 0x0A),
    SWITCH_OUT_OF_BAND_PAIRING((byte) 0x0B),
    LIMITED_ACCESS((byte) 0x0C),
    /**
     * The codes from here to the end are replies and indications coming from the device, not
     * requests sent to it.
     */
    PROCEDURE_RESPONSE((byte) 0x0E),
    COMMUNICATION_PARAMETER_RESPONSE((byte) 0x0F),
    FILTER_ACCEPT_LIST_TIMER_RESPONSE((byte) 0x10),
    CLIENT_PARAMETER_INDICATION((byte) 0x11);

    /**
     * Built once from values() so getEntries hands out the same list on every call.
     */
    private static final EnumEntries<ReconnectionConfigurationOpCode> ENTRIES = EnumEntriesKt.enumEntries(values());

    final private byte value;

    ReconnectionConfigurationOpCode(byte value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<ReconnectionConfigurationOpCode> getEntries() {
        return ENTRIES;
    }

    /**
     * Gets the raw value of this op code.
     * @return The value, as a byte
     */
    public final byte getRawValue() {
        return value;
    }

    /**
     * Gets the hexadecimal string representation of the value of this op code
     * @return The hexadecimal string representation of the value of this op code
     */
    @NotNull
    public final String getHexString() {
        return HexFormatter.toHexString(value);
    }
}
