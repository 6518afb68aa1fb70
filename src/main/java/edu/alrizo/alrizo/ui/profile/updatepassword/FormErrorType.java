/*
 * Lists four error kinds for the password form; getEntries returns a read-only list of them in
 * declaration order, built once from values().
 */
package edu.alrizo.alrizo.ui.profile.updatepassword;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum FormErrorType {
    CURRENT_PASSWORD,
    NEW_PASSWORD,
    CONFIRM_PASSWORD,
    MATCHING_PASSWORDS;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<FormErrorType> getEntries() {
        return $ENTRIES;
    }
}
