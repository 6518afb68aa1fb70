/*
 * Four action-menu choices: adding an account, signing out, and editing or adding a photo.
 * getEntries returns a read-only list built once from values() when the class loads.
 */
package edu.alrizo.alrizo.ui.patient.actionmenu;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ActionMenuAction {
    ADD_ACCOUNT,
    SIGN_OUT,
    PHOTO_EDIT,
    PHOTO_ADD;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<ActionMenuAction> getEntries() {
        return $ENTRIES;
    }
}
