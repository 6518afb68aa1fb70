package epic.mychart.android.library.prelogin;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.TextUtil;

import java.util.List;

/**
 * Known org IDs are kept as one string with each ID followed by a caret, for example "ORG1^ORG2^".
 */
@SuppressWarnings("SpellCheckingInspection")
public final class WebServerPreferences {
    private static final String PREF_WEBSERVERS = "Preference_Webservers";
    /**
     * Escaped form of the caret used for the contains check. Written entries use the plain "^"
     * character.
     */
    private static final String DELIMITER = "\\^";

    /**
     * Checks if the passed in org-id is defined in our Preference.
     * If it is not, appends it to the Preference string.
     *
     * @param orgID Org ID to be added to the Preference.
     */
    public static void addWebServer(String orgID) {
        // Null or empty IDs are dropped, so no empty entries such as "^^" are written.
        if (TextUtil.isEmpty(orgID)) {
            return;
        }

        // If necessary, update our preference string with any newly given org ids
        String webserverPreference = getWebServerPreferenceString();

        // Appends only when the ID is not already listed, so repeat calls add no duplicates.
        if (!StringUtils.contains(webserverPreference, DELIMITER, orgID, true)) {
            webserverPreference = webserverPreference + orgID + "^";
        }
        // The preference is written and listeners are notified even when nothing was appended.
        AppPreferences.putString(PREF_WEBSERVERS, webserverPreference);
        handlePreferredOrganizationsChanged();
    }

    /**
     * Parses the stored web server preference string.
     *
     * @return List of entries from the preference string.
     */
    public static List getWebServers() {
        return StringUtils.parseDelimited(getWebServerPreferenceString(), '^');
    }

    /**
     * Replaces the whole stored list. An empty list stores "".
     */
    public static void saveWebServers(List<WebServer> webServers) {
        StringBuilder preferenceBuff = new StringBuilder();
        for (WebServer webServer : webServers) {
            preferenceBuff.append(webServer.getOrgId()).append('^');
        }

        AppPreferences.putString(PREF_WEBSERVERS, preferenceBuff.toString());
        handlePreferredOrganizationsChanged();
    }

    /**
     * Does nothing when no MyChartRef component is registered.
     */
    private static void handlePreferredOrganizationsChanged() {
        IMyChartRefComponentAPI myChartRefComponentAPI =
                ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefComponentAPI != null) {
            myChartRefComponentAPI.handlePreferredOrganizationsChanged();
        }
    }

    /**
     * Obtain the web server preferences.
     *
     * @return Web server preference string.
     */

    public static String getWebServerPreferenceString() {
        return AppPreferences.getString(PREF_WEBSERVERS, "");
    }

    private WebServerPreferences() {
    }
}
