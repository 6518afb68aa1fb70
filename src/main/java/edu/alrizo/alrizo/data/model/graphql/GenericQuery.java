/*
 * Wraps the jsonData GraphQL query, which returns a single payload field for a given content path.
 */
package edu.alrizo.alrizo.data.model.graphql;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum GenericQuery {
    /**
     * This constant is named Main, unlike the MAIN of the sibling enums. String.format(getValue(),
     * "a/b", true) yields contentPath: "a/b" and isContentJson: true, with the boolean inserted
     * unquoted.
     */
    Main("{\n" +
        "    jsonData(\n" +
        "        applicationId: PATIENT\n" +
        "        language: EN\n" +
        "        channel: MOBILE\n" +
        "        contentPath: \"%s\"\n" +
        "        isContentJson: %s\n" +
        "    ) {\n" +
        "        payload\n" +
        "      }\n" +
        "} ");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    GenericQuery(String value) {
       this.value = value;
    }

    @NotNull
    public static EnumEntries<GenericQuery> getEntries() {
        return $ENTRIES;
    }

    @NotNull
    public final String getValue() {
        return value;
    }
}
