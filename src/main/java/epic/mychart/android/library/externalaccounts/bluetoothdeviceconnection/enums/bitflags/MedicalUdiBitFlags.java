package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.bitflags;

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.interfaces.BitFlag;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

/**
 * Bit positions are stored as bytes, unlike the int-based flag enums alongside it.
 */
public enum MedicalUdiBitFlags implements BitFlag {
    LABEL((byte) 0),
    IDENTIFIER((byte) 1),
    ISSUER((byte) 2),
    AUTHORITY((byte) 3);

    private static final EnumEntries<MedicalUdiBitFlags> ENTRIES = EnumEntriesKt.enumEntries(values());

    final private byte value;

    MedicalUdiBitFlags(byte value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<MedicalUdiBitFlags> getEntries() {
        return ENTRIES;
    }

    /**
     * Gets the integer value of this flag.
     * @return The value, as an integer
     */
    @Override
    public int getValue() {
        // Masking with 0xFF reads the byte as unsigned, so a stored byte of -1 would come back as
        // 255 rather than -1.
        return 0xFF & value;
    }

    /**
     * Gets the raw byte value of this flag.
     * @return The value, as a byte
     */
    public final byte getRawValue() {
        return value;
    }
}
