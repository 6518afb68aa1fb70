/*
 * Holds a single GraphQL query text for a filtered news feed, read through getValue, with
 * Kotlin-style entries access for the enum. The text is a format template, so callers must fill
 * its placeholders before sending it.
 */
package edu.alrizo.alrizo.data.model.graphql;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum NewsFeedQuery {

    /**
     * The two %s markers are filled in order: the first sits inside quotes as requestDate, and the
     * second is bare, so articleCount must be numeric text. Formatting with 10 as the second
     * argument yields articleCount: 10.
     */
    MAIN(
            "{\n" +
            "        filteredNewsFeed (\n" +
            "            applicationId: \"MyAlriZo\"\n" +
            "            categoryId: \"\"\n" +
            "            documentId: \"\"\n" +
            "            requestDate: \"%s\"\n" +
            "            articleCount: %s\n" +
            "        ) {\n" +
            "            id\n" +
            "            category {\n" +
            "                id\n" +
            "                type\n" +
            "                name\n" +
            "            }\n" +
            "            images {\n" +
            "                type\n" +
            "                value\n" +
            "                \n" +
            "            }\n" +
            "            isScheduled\n" +
            "            name\n" +
            "            type\n" +
            "            url\n" +
            "        }\n" +
            "}"
    );

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;
    @NotNull
    public static EnumEntries<NewsFeedQuery> getEntries() {
        return ENTRIES;
    }
    @NotNull
    public final String getValue() {
        return this.value;
    }
    NewsFeedQuery(String value) {
        this.value = value;
    }

}
