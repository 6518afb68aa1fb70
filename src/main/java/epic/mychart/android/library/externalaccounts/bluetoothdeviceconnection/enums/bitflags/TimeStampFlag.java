/*
 * Names time stamp flags with fixed numbers that getValue returns unchanged for the BitFlag
 * contract.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.bitflags;

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.interfaces.BitFlag;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum TimeStampFlag implements BitFlag {
    IS_TICK_COUNTER(0),
    IS_UTC(1),
    /**
     * Numbers 2 and 3 are unused, so OFFSET_USED has ordinal 2 but value 4; rely on getValue, not
     * ordinal().
     */
    OFFSET_USED(4),
    FROM_CURRENT_TIMELINE(5);

    /**
     * Cached once, since values() returns a fresh array on each call.
     */
    private static final EnumEntries<TimeStampFlag> ENTRIES = EnumEntriesKt.enumEntries(values());

    final private int value;

    TimeStampFlag(int bit) {
        value = bit;
    }

    @NotNull
    public static EnumEntries<TimeStampFlag> getEntries() {
        return ENTRIES;
    }

    /**
     * Gets the integer value of this flag.
     * @return The value of this flag, as an integer
     */
    @Override
    public int getValue() {
        return value;
    }
}
