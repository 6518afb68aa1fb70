/*
 * Two enum constants naming the secondary login methods, passcode and biometric.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

@Keep
public enum SecondaryLoginMethod {
    PASSCODE,
    BIOMETRIC;

    /**
     * Built once from values(), so getEntries returns the same ordered list on every call.
     */
    private static final EnumEntries<SecondaryLoginMethod> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<SecondaryLoginMethod> getEntries() {
        return $ENTRIES;
    }
}
