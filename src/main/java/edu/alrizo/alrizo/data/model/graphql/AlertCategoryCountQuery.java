/*
 * Holds the GraphQL text that asks for per-category alert counts of one patient and proxy on the
 * mobile channel; each row returns patientId, proxyId, id and count.
 */
package edu.alrizo.alrizo.data.model.graphql;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum AlertCategoryCountQuery {
    /**
     * The placeholders fill in order, patient first: String.format(getValue(), "p1", "x9") gives
     * patientId: "p1" and proxyId: "x9". With only one argument, String.format throws
     * MissingFormatArgumentException.
     */
    MAIN("{\n" +
        "        getCategoryCounts(\n" +
        "            language: EN\n" +
        "            applicationId: PATIENT\n" +
        "            patientId: \"%s\"\n" +
        "            channel: MOBILE\n" +
        "            proxyId: \"%s\"\n" +
        "        ) {\n" +
        "            patientId\n" +
        "                proxyId\n" +
        "                id\n" +
        "                count\n" +
        "        }\n" +
        "    }"),
    ;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    AlertCategoryCountQuery(String value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<AlertCategoryCountQuery> getEntries() {
        return $ENTRIES;
    }

    @NotNull
    public final String getValue() {
        return value;
    }
}
