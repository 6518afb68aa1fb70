/*
 * Declares a single clock status flag, NEEDS_TO_BE_SET, whose number 0 getValue returns for the
 * BitFlag contract.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.bitflags;

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.interfaces.BitFlag;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ClockStatus implements BitFlag {
    /**
     * Here 0 is this constant's own number, not an empty set of flags, so do not read it as
     * meaning no flags.
     */
    NEEDS_TO_BE_SET(0);

    private static final EnumEntries<ClockStatus> ENTRIES = EnumEntriesKt.enumEntries(values());

    final private int value;

    ClockStatus(int bit) {
        this.value = bit;
    }

    @NotNull
    public static EnumEntries<ClockStatus> getEntries() {
        return ENTRIES;
    }

    @Override
    public int getValue() {
        return value;
    }
}
