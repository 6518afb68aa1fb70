/*
 * Lists the language codes the app recognizes, each constant holding a lowercase two-letter code,
 * such as ENGLISH with "en". getEntries returns every constant in declaration order as a read-only
 * Kotlin EnumEntries list, built once from values() when the class loads.
 */
package com.brivitra.patientengagement.core.locales;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum LanguageCodes {
    ARABIC("ar"),
    DANISH("da"),
    GERMAN("de"),
    ENGLISH("en"),
    SPANISH("es"),
    FINNISH("fi"),
    FRENCH("fr"),
    NORWEGIAN("nb"),
    DUTCH("nl"),
    PORTUGUESE("pt"),
    SWEDISH("sv"),
    CHINESE("zh"),
    RUSSIAN("ru"),
    MONGOLIAN("mn"),
    GIBBERISH("zz");

    private static final EnumEntries<LanguageCodes> ENTRIES = EnumEntriesKt.enumEntries(values());

    private final String code;

    LanguageCodes(String code) {
        this.code = code;
    }

    @NotNull
    public static EnumEntries<LanguageCodes> getEntries() {
        return ENTRIES;
    }

    @NotNull
    public final String getCode() {
        return code;
    }
}
