/*
 * Names two clock capability flags; each constant keeps the number it was declared with, 0 or 1,
 * and getValue returns it unchanged for the BitFlag contract.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.bitflags;

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.interfaces.BitFlag;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ClockCapabilities implements BitFlag {
    CLOCK_APPLIES_DST_RULES(0),
    CLOCK_MANAGES_TIMEZONE_CHANGES(1);

    /**
     * Built once from values(), which copies the array on every call.
     */
    private static final EnumEntries<ClockCapabilities> ENTRIES = EnumEntriesKt.enumEntries(values());

    final private int value;

    ClockCapabilities(int bit) {
        this.value = bit;
    }

    @NotNull
    public static EnumEntries<ClockCapabilities> getEntries() {
        return ENTRIES;
    }

    @Override
    public int getValue() {
        return value;
    }
}
