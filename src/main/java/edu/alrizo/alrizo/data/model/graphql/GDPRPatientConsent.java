/*
 * Provides the GraphQL query for one patient's data-consent state: the inEea flag, the stored
 * consent time and analytics choice, whether to prompt the user, and whether consent has expired.
 */
package edu.alrizo.alrizo.data.model.graphql;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum GDPRPatientConsent {
    /**
     * Needs one argument for the quoted patientId slot, for example String.format(getValue(),
     * "p1"); the trailing spaces after the closing brace are ignored.
     */
    MAIN("{\n" +
        "    gdprPatientConsent (\n" +
        "            language: EN\n" +
        "            applicationId: PATIENT\n" +
        "            patientId: \"%s\"\n" +
        "        ) {\n" +
        "            inEea\n" +
        "            consentPreference {\n" +
        "                consentDateTime\n" +
        "                analyticsConsented\n" +
        "            }\n" +
        "            promptUser\n" +
        "            expired\n" +
        "        }    \n" +
        "}"),
    ;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    GDPRPatientConsent(String value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<GDPRPatientConsent> getEntries() {
        return $ENTRIES;
    }

    @NotNull
    public final String getValue() {
        return value;
    }
}
