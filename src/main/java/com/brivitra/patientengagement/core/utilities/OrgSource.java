/*
 * Names two organization sources, with an entries list built once from values() and returned as
 * the same instance on every getEntries call.
 */
package com.brivitra.patientengagement.core.utilities;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum OrgSource {
    PHONEBOOK,
    FAVORITES;

    private static final EnumEntries<OrgSource> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<OrgSource> getEntries() {
        return $ENTRIES;
    }
}
