/*
 * Lists the three script codes the app recognizes, each a four-letter title-case code such as
 * LATIN with "Latn". getEntries returns the constants in declaration order as a read-only list.
 */
package com.brivitra.patientengagement.core.locales;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ScriptCodes {
    LATIN("Latn"),
    SIMPLIFIEDCHINESE("Hans"),
    ARABIC("Arab");

    private static final EnumEntries<ScriptCodes> ENTRIES = EnumEntriesKt.enumEntries(values());

    private final String code;

    ScriptCodes(String code) {
        this.code = code;
    }

    @NotNull
    public static EnumEntries<ScriptCodes> getEntries() {
        return ENTRIES;
    }

    @NotNull
    public final String getCode() {
        return code;
    }
}
