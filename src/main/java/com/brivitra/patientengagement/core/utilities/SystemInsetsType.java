/*
 * Names two inset kinds, System and DisplayCutOut, with an entries list built once from values()
 * and returned unchanged by getEntries.
 */
package com.brivitra.patientengagement.core.utilities;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum SystemInsetsType {
    System,
    DisplayCutOut;

    private static final EnumEntries<SystemInsetsType> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<SystemInsetsType> getEntries() {
        return $ENTRIES;
    }
}
