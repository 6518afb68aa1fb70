/*
 * Lists the region codes the app recognizes, each constant holding its code string, such as
 * UNITEDSTATES with "US". Most codes are two uppercase letters, but the last entry's code is a
 * four-letter mixed-case string, so code matching on these values should not assume a fixed length
 * or case. getEntries returns all constants in declaration order.
 */
package com.brivitra.patientengagement.core.locales;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum RegionCodes {
    UNITEDARABEMIRATES("AE"),
    AUSTRALIA("AU"),
    BELGIUM("BE"),
    BRAZIL("BR"),
    CANADA("CA"),
    SWITZERLAND("CH"),
    CHINA("CN"),
    GERMANY("DE"),
    DENMARK("DK"),
    FINLAND("FI"),
    FRANCE("FR"),
    UNITEDKINGDOM("GB"),
    IRELAND("IE"),
    LEBANON("LB"),
    NETHERLANDS("NL"),
    NORWAY("NO"),
    SAUDIARABIA("SA"),
    SWEDEN("SE"),
    SINGAPORE("SG"),
    UNITEDSTATES("US"),
    RUSSIA("RU"),
    EPIC("Epic");

    private static final EnumEntries<RegionCodes> ENTRIES = EnumEntriesKt.enumEntries(values());

    private final String code;

    RegionCodes(String code) {
        this.code = code;
    }

    @NotNull
    public static EnumEntries<RegionCodes> getEntries() {
        return ENTRIES;
    }

    @NotNull
    public final String getCode() {
        return code;
    }
}
