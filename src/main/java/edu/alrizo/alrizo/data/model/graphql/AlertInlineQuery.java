/*
 * Keeps the GraphQL request for the inline alerts of a patient and proxy. It selects each alert's
 * message, type, priority, external id, icon and link fields, and getValue exposes the raw
 * template.
 */
package edu.alrizo.alrizo.data.model.graphql;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum AlertInlineQuery {
    /**
     * There are two quoted %s slots, patient id then proxy id; swapping the arguments swaps the
     * two ids without any error, since both are plain strings.
     */
    MAIN("{\n" +
        "    getAlertsInline(\n" +
        "        language: EN\n" +
        "        applicationId: PATIENT\n" +
        "        patientId: \"%s\"\n" +
        "        channel: MOBILE\n" +
        "        proxyId: \"%s\"\n" +
        "    ) {\n" +
        "        patientId\n" +
        "        proxyId\n" +
        "        message\n" +
        "        alertType\n" +
        "        priority\n" +
        "        externalId\n" +
        "        icon\n" +
        "        path\n" +
        "        pathLabel\n" +
        "        pageTitle\n" +
        "    }\n" +
        "}"),
    ;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    AlertInlineQuery(String value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<AlertInlineQuery> getEntries() {
        return $ENTRIES;
    }

    @NotNull
    public final String getValue() {
        return value;
    }
}
