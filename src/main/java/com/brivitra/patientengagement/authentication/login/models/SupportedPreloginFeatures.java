/*
 * Lists the prelogin feature flags this code knows about, each tied to an integer code returned by
 * getValue.
 */
package com.brivitra.patientengagement.authentication.login.models;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum SupportedPreloginFeatures {
    UNKNOWN(0),
    MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL_ON(1),
    MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL(2),
    MYCHART_EPIC_PRELOGIN_MYCHART_PASSKEY_LOGIN_ENABLED(3);

    /**
     * Built once from values() and returned by getEntries.
     */
    private static final EnumEntries<SupportedPreloginFeatures> $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int value;

    SupportedPreloginFeatures(int value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<SupportedPreloginFeatures> getEntries() {
        return $ENTRIES;
    }

    public final int getValue() {
        return value;
    }
}
