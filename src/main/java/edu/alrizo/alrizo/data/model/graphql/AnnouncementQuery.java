/*
 * Supplies the fixed GraphQL query for mobile announcements, which returns id, message, additional
 * info, critical flag, priority, active flag and category for each one.
 */
package edu.alrizo.alrizo.data.model.graphql;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum AnnouncementQuery {
    /**
     * The text contains no %s, so it needs no formatting arguments; the leading spaces count as
     * ignored whitespace in GraphQL.
     */
    MAIN("    {\n" +
        "    getAnnouncements(\n" +
        "        language: EN\n" +
        "        applicationId: PATIENT\n" +
        "        channel: MOBILE\n" +
        "        ) {\n" +
        "        id\n" +
        "        message\n" +
        "        additionalInfo\n" +
        "        critical\n" +
        "        priority\n" +
        "        active\n" +
        "        category\n" +
        "    }\n" +
        "}"),
    ;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    AnnouncementQuery(String value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<AnnouncementQuery> getEntries() {
        return $ENTRIES;
    }

    @NotNull
    public final String getValue() {
        return value;
    }
}
