/*
 * Declares five account-settings enum constants, with a static accessor that returns all of them
 * as Kotlin EnumEntries.
 */
package epic.mychart.android.library.accountsettings.accountsettings;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

@Keep
public enum AccountSettingsLoadingEnum {
    PatientPreferences,
    TwoFactorInformation,
    DeviceInformation,
    Other,
    MyChartCentralSync;

    /**
     * Built once from values(), so each getEntries call returns the same list in declaration
     * order.
     */
    private static final EnumEntries<AccountSettingsLoadingEnum> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<AccountSettingsLoadingEnum> getEntries() {
        return $ENTRIES;
    }
}
