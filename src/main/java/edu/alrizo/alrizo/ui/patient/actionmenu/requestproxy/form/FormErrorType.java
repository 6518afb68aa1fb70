/*
 * Names the request-proxy form fields that can carry an error, one constant per field. getEntries
 * exposes a read-only list of them, built once from values().
 */
package edu.alrizo.alrizo.ui.patient.actionmenu.requestproxy.form;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum FormErrorType {
    MAYO_CLINIC_NUMBER,
    FIRST_NAME,
    LAST_NAME,
    BIRTH_DATE,
    LEGAL_SEX,
    RELATIONSHIP;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<FormErrorType> getEntries() {
        return $ENTRIES;
    }
}
