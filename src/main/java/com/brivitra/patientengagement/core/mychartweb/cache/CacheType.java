package com.brivitra.patientengagement.core.mychartweb.cache;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

/**
 * Enum that represents the level of caching that should be done to create a web view cache.
 */
public enum CacheType {
    NoCache,
    PrivateRAMOnly,
    FullCache;

    /**
     * The entries are built once from values(), so they follow the declaration order NoCache,
     * PrivateRAMOnly, FullCache.
     */
    private static final EnumEntries<CacheType> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<CacheType> getEntries() {
        return $ENTRIES;
    }
}
