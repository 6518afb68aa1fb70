/*
 * Names the two text directions, left-to-right and right-to-left, and exposes both through
 * getEntries in declaration order.
 */
package com.brivitra.patientengagement.core.locales;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum TextAlignment {
    LEFTTORIGHT,
    RIGHTTOLEFT;

    private static final EnumEntries<TextAlignment> ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<TextAlignment> getEntries() {
        return ENTRIES;
    }
}
