package com.brivitra.patientengagement.authentication.login.fragments;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

/**
 * Kinds of loading indicator shown during login.
 */

enum LoadingIndicatorType {
    Phonebook,
    Login,
    TokenLogin
    ;

    @NotNull
    public static EnumEntries<LoadingIndicatorType> getEntries() {
        return $ENTRIES;
    }

    /**
     * Built once from values(), so getEntries keeps the declared order: Phonebook, Login,
     * TokenLogin.
     */
    private static final /* synthetic */ EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
