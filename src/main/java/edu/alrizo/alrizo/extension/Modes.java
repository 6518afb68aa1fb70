/*
 * Defines two modes, pairing and reading, and keeps a cached Kotlin EnumEntries view of values()
 * for Kotlin-style entries access.
 */
package edu.alrizo.alrizo.extension;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum Modes {
    PAIRING,
    READING;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<Modes> getEntries() {
        return entries;
    }
}
