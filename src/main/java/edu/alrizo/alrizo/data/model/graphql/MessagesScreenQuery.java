/*
 * Holds the GraphQL query for the messages page of one patient and proxy. It asks for the
 * page-level titles, icon, description and placeholder, plus a messagePageMessages list in which
 * each entry has its own title, path, path text, feature name, sequence id and epicFeature.
 */
package edu.alrizo.alrizo.data.model.graphql;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum MessagesScreenQuery {
    /**
     * Both %s slots are quoted strings, filled with the patient id first. A literal percent sign
     * added to this text must be doubled to %% or String.format will misread it.
     */
    MAIN("{\n" +
        "    messagesPage(language: EN\n" +
        "    applicationId: PATIENT\n" +
        "    channel: MOBILE\n" +
        "    patientId: \"%s\"\n" +
        "    proxyId: \"%s\"\n" +
        "    ) {\n" +
        "        displayTitle\n" +
        "        iconName\n" +
        "        secondaryTitle\n" +
        "        description\n" +
        "        placeholder\n" +
        "        shortDescription\n" +
        "        messagePageMessages {\n" +
        "            pathText\n" +
        "            featureName\n" +
        "            shortDescription\n" +
        "            sequenceId\n" +
        "            epicFeature\n" +
        "            displayTitle\n" +
        "            path\n" +
        "        }\n" +
        "    }\n" +
        "}"),
    ;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    MessagesScreenQuery(String value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<MessagesScreenQuery> getEntries() {
        return $ENTRIES;
    }

    @NotNull
    public final String getValue() {
        return value;
    }
}
