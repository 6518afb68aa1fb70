/*
 * The two picker kinds, legal sex and relationship. getEntries returns a read-only list of both,
 * built once from values() when the class loads.
 */
package edu.alrizo.alrizo.ui.patient.actionmenu.requestproxy.picker;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum RequestProxyPickerType {
    LEGAL_SEX,
    RELATIONSHIP;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<RequestProxyPickerType> getEntries() {
        return $ENTRIES;
    }
}
