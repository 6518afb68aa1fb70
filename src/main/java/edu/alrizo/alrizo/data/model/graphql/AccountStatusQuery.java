/*
 * Stores the account-status GraphQL query text as the value of a single constant, which callers
 * read with getValue before substituting the patient id. The query asks for the status, the
 * patient's identity fields, the authorized features, and each proxy with its identifiers.
 */
package edu.alrizo.alrizo.data.model.graphql;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum AccountStatusQuery {
    /**
     * The one %s sits inside quotes, so String.format(getValue(), "123") yields patientId: "123".
     * Any literal percent sign added to this text must be written %% or formatting fails.
     */
    MAIN("{\n" +
        "accountStatus (\n" +
        "    language: EN\n" +
        "    applicationId: PATIENT\n" +
        "    patientId: \"%s\"\n" +
        "    ) {\n" +
        "        status\n" +
        "        patient {\n" +
        "            preferredName\n" +
        "            mrn\n" +
        "            userRole\n" +
        "            firstName\n" +
        "            lastName\n" +
        "            userGuid\n" +
        "            middleInitial\n" +
        "        }\n" +
        "        authorizedFeatures {\n" +
        "            status\n" +
        "            features\n" +
        "        }\n" +
        "        proxies {\n" +
        "            mrn\n" +
        "            userRole\n" +
        "            firstName\n" +
        "            lastName\n" +
        "            preferredName\n" +
        "            userGuid\n" +
        "            dateOfBirth\n" +
        "            roleExpirationDate\n" +
        "            patientIdentifiers {\n" +
        "                fhir\n" +
        "                fhirstU3\n" +
        "                myChartLogin\n" +
        "            }\n" +
        "        }\n" +
        "    }\n" +
        "}  "),
    ;

    /**
     * Built once from values() at class load, so getEntries hands back the same list each time
     * rather than the new array that values() returns.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    AccountStatusQuery(String value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<AccountStatusQuery> getEntries() {
        return $ENTRIES;
    }

    @NotNull
    public final String getValue() {
        return value;
    }
}
