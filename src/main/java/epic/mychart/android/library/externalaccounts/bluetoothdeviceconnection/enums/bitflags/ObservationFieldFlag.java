/*
 * Names observation field flags numbered 0 to 9 in declaration order, so each ordinal() equals its
 * value; getValue returns that number for the BitFlag contract.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.bitflags;

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.interfaces.BitFlag;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ObservationFieldFlag implements BitFlag {
    OBSERVATION_TYPE(0),
    TIME_STAMP(1),
    MEASUREMENT_DURATION(2),
    MEASUREMENT_STATUS(3),
    OBSERVATION_ID(4),
    PATIENT_ID(5),
    SUPPLEMENTAL_INFO(6),
    DERIVED_FROM(7),
    IS_MEMBER_OF(8),
    /**
     * The ordinal-equals-value match holds only while constants stay in order without gaps;
     * getValue keeps working either way.
     */
    TLV(9);

    private static final EnumEntries<ObservationFieldFlag> ENTRIES = EnumEntriesKt.enumEntries(values());

    final private int value;

    ObservationFieldFlag(int value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<ObservationFieldFlag> getEntries() {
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
