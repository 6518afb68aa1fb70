/*
 * Enumerates parse event kinds, Unknown first, and exposes them as a Kotlin EnumEntries list built
 * once from values().
 */
package com.brivitra.patientengagement.svgrasterizer;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum EventType {
    Unknown,
    StartOfDocument,
    StartTag,
    EndTag,
    EndOfDocument;

    private static final EnumEntries<EventType> ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<EventType> getEntries() {
        return ENTRIES;
    }
}
