package epic.mychart.android.library.prelogin;

import androidx.annotation.NonNull;

import epic.mychart.android.library.general.TermsConditionsEnum;
import epic.mychart.android.library.utilities.AppConfig;

/**
 * What the login keeps about the chosen organization while it runs: the organization added to the
 * preferred servers, the secondary login method (passcode or biometric) of the attempt under way,
 * whose wording the error messages follow, and whether the login asks for the terms.
 */
public final class PreferredServerStore {

    @NonNull
    private static SecondaryLoginMethod secondaryLoginMethod = SecondaryLoginMethod.UNKNOWN;

    private PreferredServerStore() {
    }

    /**
     * Adds the server's organization to the preferred servers.
     */
    public static void save(@NonNull WebServer server) {
        WebServerPreferences.addWebServer(server.getOrgId());
    }

    @NonNull
    public static SecondaryLoginMethod getSecondaryLoginMethod() {
        return secondaryLoginMethod;
    }

    public static void setSecondaryLoginMethod(@NonNull SecondaryLoginMethod method) {
        secondaryLoginMethod = method;
    }

    public static void clearSecondaryLoginMethod() {
        secondaryLoginMethod = SecondaryLoginMethod.UNKNOWN;
    }

    /**
     * Whether the last login asks for the terms (new or updated ones, or the proxy disclaimer).
     */
    public static boolean shouldShowTermsConditions() {
        TermsConditionsEnum terms = AppConfig.getTermsConditionsType();
        return terms != TermsConditionsEnum.DONOTSHOW && terms != TermsConditionsEnum.UNKNOWN;
    }
}
