/*
 * Enumerates the three Bluetooth availability states and exposes them as a Kotlin EnumEntries list
 * built once from values().
 */
package edu.alrizo.alrizo.ui.connecteddevices.util;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum BluetoothStates {
    NOT_SUPPORTED,
    ENABLED,
    DISABLED;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<BluetoothStates> getEntries() {
        return $ENTRIES;
    }
}
