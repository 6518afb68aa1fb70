/*
 * Holds the fixed GraphQL query that asks for dataConsentTitle, primaryCtaLabel and
 * secondaryCtaLabel in English for the mobile channel.
 */
package edu.alrizo.alrizo.data.model.graphql;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum GetAEMGDPRModalContent {
    /**
     * No %s appears, so getValue needs no formatting arguments before it is sent.
     */
    MAIN("{\n" +
        "    aemGdprContent(\n" +
        "    applicationId: PATIENT\n" +
        "    channel: MOBILE\n" +
        "    language: EN\n" +
        ") {\n" +
        "    dataConsentTitle\n" +
        "    primaryCtaLabel\n" +
        "    secondaryCtaLabel\n" +
        "  }\n" +
        "}"),
    ;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    GetAEMGDPRModalContent(String value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<GetAEMGDPRModalContent> getEntries() {
        return $ENTRIES;
    }

    @NotNull
    public final String getValue() {
        return value;
    }
}
