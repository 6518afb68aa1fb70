/*
 * Carries the GraphQL query for the homepageKHealthBanner of one patient and proxy, which returns
 * the title, path text, path, short description, feature name and enableBadge.
 */
package edu.alrizo.alrizo.data.model.graphql;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum KHealthQuery {
    /**
     * Format with the patient id first, then the proxy id: String.format(getValue(), "p1", "x9")
     * fills patientId: "p1" and proxyId: "x9".
     */
    MAIN(" {\n" +
        "    homepageKHealthBanner(\n" +
        "        language: EN\n" +
        "        applicationId: PATIENT\n" +
        "        patientId: \"%s\"\n" +
        "        channel: MOBILE\n" +
        "        proxyId: \"%s\"\n" +
        "    ) {\n" +
        "        displayTitle\n" +
        "        pathText\n" +
        "        path\n" +
        "        shortDescription\n" +
        "        featureName\n" +
        "        enableBadge\n" +
        "    }\n" +
        "}"),
    ;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    KHealthQuery(String value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<KHealthQuery> getEntries() {
        return $ENTRIES;
    }

    @NotNull
    public final String getValue() {
        return value;
    }
}
