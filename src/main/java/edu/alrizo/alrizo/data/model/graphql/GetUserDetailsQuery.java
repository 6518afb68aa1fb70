/*
 * Keeps the GraphQL request refreshUserDetails for one patient, which returns the patient id, the
 * proxy id and a status.
 */
package edu.alrizo.alrizo.data.model.graphql;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum GetUserDetailsQuery {
    /**
     * Takes exactly one argument: String.format(getValue(), "p1") produces patientId: "p1", and
     * the leading spaces before the brace do not affect the query.
     */
    MAIN("    {\n" +
        "    refreshUserDetails (\n" +
        "        language: EN\n" +
        "        applicationId: PATIENT\n" +
        "        patientId: \"%s\"\n" +
        "    ) {\n" +
        "          patientId\n" +
        "          proxyId\n" +
        "          status\n" +
        "    }\n" +
        "}"),
    ;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    GetUserDetailsQuery(String value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<GetUserDetailsQuery> getEntries() {
        return $ENTRIES;
    }

    @NotNull
    public final String getValue() {
        return value;
    }
}
