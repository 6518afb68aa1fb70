/*
 * Stores the GraphQL query for the full alert list of a patient and proxy, together with display
 * metadata. The alerts block repeats the inline alert fields. The metadata block carries the
 * overlay title, tooltip text and duration, the empty-state title, description and icon, and a
 * placeholder.
 */
package edu.alrizo.alrizo.data.model.graphql;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum GetAlertsResultQuery {
    /**
     * Two quoted %s slots take the patient id and then the proxy id, and both ids feed the alerts
     * and metadata selections through the single getAlerts call. The comma after the alerts block
     * is insignificant in GraphQL.
     */
    MAIN("    {\n" +
        "    getAlerts(\n" +
        "        language: EN\n" +
        "        applicationId: PATIENT\n" +
        "        patientId: \"%s\"\n" +
        "        channel: MOBILE\n" +
        "        proxyId: \"%s\"\n" +
        "        ) {\n" +
        "        alerts {\n" +
        "                patientId\n" +
        "                proxyId\n" +
        "                message\n" +
        "                alertType\n" +
        "                priority\n" +
        "                externalId\n" +
        "                icon\n" +
        "                path\n" +
        "                pathLabel\n" +
        "                pageTitle\n" +
        "            },\n" +
        "            metadata {\n" +
        "                patientId\n" +
        "                proxyId\n" +
        "                overlayAlertTitle\n" +
        "                toolTipDuration\n" +
        "                toolTip\n" +
        "                noAlertDisplayTitle\n" +
        "                noAlertDescription\n" +
        "                noAlertIcon\n" +
        "                placeholder\n" +
        "            }\n" +
        "    }\n" +
        "}"),
    ;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    GetAlertsResultQuery(String value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<GetAlertsResultQuery> getEntries() {
        return $ENTRIES;
    }

    @NotNull
    public final String getValue() {
        return value;
    }
}
