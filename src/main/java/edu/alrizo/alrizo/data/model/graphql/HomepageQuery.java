/*
 * Offers three GraphQL texts against the same homepage field, each selecting a different set of
 * fields, so a caller picks the constant whose fields it needs. None of them has a %s placeholder,
 * so each value can be sent without formatting.
 */
package edu.alrizo.alrizo.data.model.graphql;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum HomepageQuery {
    /**
     * Selects the mcs fields plus the mcc fields for image, link, label, title, description and
     * the new-tab and external flags.
     */
    MAIN("{\n" +
        "    homepage(language: EN\n" +
        "    applicationId: PATIENT\n" +
        "    channel: MOBILE) {\n" +
        "        mcsDisplayTitle\n" +
        "        mcsShortDescription\n" +
        "        msExternalLinkIconName\n" +
        "        mcsLinkLabel\n" +
        "        mcsLink\n" +
        "        mcsIsExternal\n" +
        "        mccLink\n" +
        "        mccImage\n" +
        "        mccNewTab\n" +
        "        mccAltText\n" +
        "        mccLinkLabel\n" +
        "        mccIsExternal\n" +
        "        mccDisplayTitle\n" +
        "        mccShortDescription\n" +
        "    }\n" +
        "}"),
    /**
     * Repeats only the first six fields of MAIN, the mcs group, and leaves out every mcc field.
     */
    STORE("{\n" +
        "    homepage(language: EN\n" +
        "    applicationId: PATIENT\n" +
        "    channel: MOBILE) {\n" +
        "        mcsDisplayTitle\n" +
        "        mcsShortDescription\n" +
        "        msExternalLinkIconName\n" +
        "        mcsLinkLabel\n" +
        "        mcsLink\n" +
        "        mcsIsExternal\n" +
        "    }\n" +
        "}"),
    /**
     * Asks for the pg day-part and welcome label fields, none of which MAIN or STORE request.
     */
    GREETING("{\n" +
        "    homepage(language: EN\n" +
        "        applicationId: PATIENT\n" +
        "        channel: MOBILE) {\n" +
        "            pgDayParts\n" +
        "            pgWelcomeProxyLabel\n" +
        "            pgWelcomeUserLabel\n" +
        "        }\n" +
        "}"),
    ;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    HomepageQuery(String value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<HomepageQuery> getEntries() {
        return $ENTRIES;
    }

    @NotNull
    public final String getValue() {
        return value;
    }

}
