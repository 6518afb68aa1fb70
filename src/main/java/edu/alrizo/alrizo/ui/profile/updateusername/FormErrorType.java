/*
 * Lists four error kinds for the user name form; getEntries returns them as a read-only list in
 * declaration order, created once from values().
 */
package edu.alrizo.alrizo.ui.profile.updateusername;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum FormErrorType {
    NEW_USER_NAME,
    CONFIRM_USER_NAME,
    MATCHING_USER_NAMES,
    CONFIRM_PASSWORD;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<FormErrorType> getEntries() {
        return $ENTRIES;
    }
}
