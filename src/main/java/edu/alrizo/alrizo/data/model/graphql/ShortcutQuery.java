/*
 * Holds one GraphQL query text that requests a patient's shortcuts with their display and
 * navigation fields, read through getValue. Only the patient id varies; the other arguments are
 * fixed in the text.
 */
package edu.alrizo.alrizo.data.model.graphql;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ShortcutQuery {

    /**
     * The single %s marker is the quoted patientId, so the template needs exactly one format
     * argument. PATIENT, MOBILE and EN stay unquoted, which GraphQL reads as enum values rather
     * than strings.
     */
    MAIN(
            "{\n" +
                    "    shortcuts (\n" +
                    "        applicationId: PATIENT,\n" +
                    "        channel: MOBILE,\n" +
                    "        language: EN,\n" +
                    "        patientId: \"%s\",\n" +
                    "        type: PATIENT\n" +
                    "    ) {\n" +
                    "        displayTitle\n" +
                    "        enableBadge\n" +
                    "        epicFeature\n" +
                    "        featureName\n" +
                    "        icon\n" +
                    "        id\n" +
                    "        isExternal\n" +
                    "        path\n" +
                    "        pathText\n" +
                    "        newTab\n" +
                    "        shortDescription\n" +
                    "        sequenceId\n" +
                    "    }\n" +
                    "}"
    );

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;
    @NotNull
    public static EnumEntries<ShortcutQuery> getEntries() {
        return ENTRIES;
    }
    @NotNull
    public final String getValue() {
        return this.value;
    }
    ShortcutQuery(String value) {
        this.value = value;
    }

}
