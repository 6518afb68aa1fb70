/*
 * Four status values in declaration order; getEntries returns one list built from values() once,
 * when the enum class loads.
 */
package edu.alrizo.alrizo.ui.connecteddevices.pair;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum PairingStatus {
    NOT_STARTED,
    PROGRESS,
    SUCCESSFUL,
    ERROR;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<PairingStatus> getEntries() {
        return $ENTRIES;
    }
}
