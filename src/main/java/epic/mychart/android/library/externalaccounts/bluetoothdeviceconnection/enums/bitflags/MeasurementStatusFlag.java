/*
 * Names measurement status flags, each paired with a fixed number that getValue returns unchanged
 * for the BitFlag contract; ENTRIES caches the constants once, in declaration order.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.bitflags;

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.interfaces.BitFlag;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum MeasurementStatusFlag implements BitFlag {
    INVALID(0),
    QUESTIONABLE(1),
    NOT_AVAILABLE(2),
    CALIBRATING(3),
    TEST_DATA(4),
    EARLY_ESTIMATE(5),
    MANUALLY_ENTERED(6),
    SETTING(7),
    /**
     * Numbers 8 through 13 are unused, so from here ordinal() and value part ways: THRESHOLD_ERROR
     * has ordinal 8 but value 14, and THRESHOLDING_DISABLED has ordinal 9 but value 15.
     */
    THRESHOLD_ERROR(14),
    THRESHOLDING_DISABLED(15);

    private static final EnumEntries<MeasurementStatusFlag> ENTRIES = EnumEntriesKt.enumEntries(values());

    final private int value;

    MeasurementStatusFlag(int value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<MeasurementStatusFlag> getEntries() {
        return ENTRIES;
    }

    /**
     * Gets the integer value of this flag.
     * @return The value, as an integer
     */
    @Override
    public int getValue() {
        return value;
    }
}
