/*
 * Holds the GraphQL text that fetches mobile navigation for a patient and proxy, split into top
 * and bottom menus. Each menu is read three levels deep through nested subNavigation blocks,
 * returning title, path, icon, sequence id and authorization flag at every level. Top entries also
 * carry isExternal, and only the second level of the bottom menu asks for shortDescription.
 * Callers read the template through getValue and format it with three arguments.
 */
package edu.alrizo.alrizo.data.model.graphql;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum FeatureNavigationQuery {
    /**
     * The arguments fill patientId, proxyId and type in that order. type has no quotes, so
     * String.format(getValue(), "p1", "x9", "ABC") sends type : ABC as a bare token rather than a
     * string. Fewer than three arguments makes String.format throw MissingFormatArgumentException.
     * GraphQL returns only the fields named here, so a deeper level would need another nested
     * block in this text.
     */
    MAIN("{\n" +
        "    navigationByChannel(\n" +
        "        language: EN\n" +
        "        applicationId: PATIENT\n" +
        "        channel: MOBILE\n" +
        "        patientId: \"%s\"\n" +
        "        proxyId: \"%s\"\n" +
        "        type : %s\n" +
        "    ) {\n" +
        "        navigations {\n" +
        "            topNavigation {\n" +
        "                displayTitle\n" +
        "                path\n" +
        "                icon\n" +
        "                isExternal\n" +
        "                sequenceId\n" +
        "                isAuthorized\n" +
        "                subNavigation {\n" +
        "                    displayTitle\n" +
        "                    path\n" +
        "                    icon\n" +
        "                    isExternal\n" +
        "                    sequenceId\n" +
        "                    isAuthorized\n" +
        "                    subNavigation {\n" +
        "                        displayTitle\n" +
        "                        path\n" +
        "                        icon\n" +
        "                        isExternal\n" +
        "                        sequenceId\n" +
        "                        isAuthorized\n" +
        "                    }\n" +
        "                }\n" +
        "            }\n" +
        "            bottomNavigation {\n" +
        "                displayTitle\n" +
        "                path\n" +
        "                icon\n" +
        "                sequenceId\n" +
        "                isAuthorized\n" +
        "                subNavigation {\n" +
        "                    displayTitle\n" +
        "                    path\n" +
        "                    icon\n" +
        "                    sequenceId\n" +
        "                    shortDescription\n" +
        "                    isAuthorized\n" +
        "                    subNavigation {\n" +
        "                        displayTitle\n" +
        "                        path\n" +
        "                        icon\n" +
        "                        sequenceId\n" +
        "                        isAuthorized\n" +
        "                    }\n" +
        "                }\n" +
        "            }\n" +
        "        }\n" +
        "    }\n" +
        "}"),
    ;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    FeatureNavigationQuery(String value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<FeatureNavigationQuery> getEntries() {
        return $ENTRIES;
    }

    @NotNull
    public final String getValue() {
        return value;
    }
}
