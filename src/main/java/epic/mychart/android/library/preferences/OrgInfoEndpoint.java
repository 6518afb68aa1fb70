package epic.mychart.android.library.preferences;

import androidx.annotation.NonNull;

/**
 * A named org info (phonebook) file that the internal phonebook preference can select, e.g. "QA"
 * for ".../orginfo-qa.xml".
 */
public class OrgInfoEndpoint {

    /**
     * The endpoint loaded when no custom phonebook is stored: the production org info file.
     */
    private static final String DEFAULT_ENDPOINT_NAME = "Prod";

    @NonNull
    private final String name;
    @NonNull
    private final String value;

    public OrgInfoEndpoint(@NonNull String name, @NonNull String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * The name shown in the phonebook list.
     */
    @NonNull
    public String getName() {
        return name;
    }

    /**
     * The address of the org info file, as stored in the phonebook preference.
     */
    @NonNull
    public String getValue() {
        return value;
    }

    /**
     * The phonebook file to request when no custom phonebook is stored.
     */
    @NonNull
    public static String getTargetPhonebookUrl() {
        for (OrgInfoEndpoint endpoint : PreferenceDefinitions.getOrgInfoEndpoints()) {
            if (DEFAULT_ENDPOINT_NAME.equals(endpoint.getName())) {
                return endpoint.getValue();
            }
        }
        return PreferenceDefinitions.getOrgInfoEndpoints().get(0).getValue();
    }
}
