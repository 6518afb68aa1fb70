/*
 * Lists the text styling attributes a segment can carry, underline or bold.
 */
package com.brivitra.patientengagement.core.compose;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum MyChartTextSegmentAttribute {
    UNDERLINE,
    BOLD;

    /**
     * The entry list is built once from values() and shared by every getEntries call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<MyChartTextSegmentAttribute> getEntries() {
        return $ENTRIES;
    }
}
