/*
 * Lists the two top banner styles, caution and check, and exposes an EnumEntries view of them
 * built once from values().
 */
package edu.alrizo.alrizo.ui.connecteddevices.util.topBanner;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum BannerType {
    CAUTION,
    CHECK;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<BannerType> getEntries() {
        return $ENTRIES;
    }
}
