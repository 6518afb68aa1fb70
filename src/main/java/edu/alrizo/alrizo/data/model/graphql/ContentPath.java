/*
 * Maps a named content location to a fixed relative path string, read through getPath;
 * CONNECTED_DEVICE is the only constant.
 */
package edu.alrizo.alrizo.data.model.graphql;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ContentPath {
    CONNECTED_DEVICE("care-anywhere/deviceconnect");

    /**
     * Cached at class load from values(), so getEntries returns one shared list.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String path;

    ContentPath(String path) {
        this.path = path;
    }

    @NotNull
    public static EnumEntries<ContentPath> getEntries() {
        return $ENTRIES;
    }

    @NotNull
    public final String getPath() {
        return path;
    }
}
