package epic.mychart.android.library.utilities;

import android.content.Context;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2014;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2015;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2020;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2021;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2022;
import com.brivitra.patientengagement.authentication.login.models.IFeatureBit;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.TermsConditionsEnum;
import epic.mychart.android.library.general.WpPatient;
import epic.mychart.android.library.prelogin.AuthenticationService;
import epic.mychart.android.library.prelogin.PreLoginHelper;
import epic.mychart.android.library.prelogin.WebServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The state of the signed-in session as the features read it: the current organization (the
 * server), the user, the selected patient, their security points and the services the server
 * offers.
 */
public final class AppConfig {

    private AppConfig() {
    }

    //region Login

    @Nullable
    private static AuthenticateResponse authenticateResponse;
    @Nullable
    private static AuthenticationService.LoginResult lastLoginResult;

    /**
     * Keeps the server's answer to the last login and its result, for the steps that follow the
     * login (terms, two factor, password change).
     */
    public static void setLoginResponse(@Nullable AuthenticateResponse response, @Nullable AuthenticationService.LoginResult loginResult) {
        authenticateResponse = response;
        lastLoginResult = loginResult;
    }

    @Nullable
    public static AuthenticateResponse getAuthenticateResponse() {
        return authenticateResponse;
    }

    @Nullable
    public static AuthenticationService.LoginResult getLastLoginResult() {
        return lastLoginResult;
    }

    @Nullable
    public static AuthenticateResponse.TwoFactorAuthenticationStatus getTwoFactorStatus() {
        return authenticateResponse == null ? null : authenticateResponse.getTwoFactorAuthenticationStatus();
    }

    /**
     * The destinations the two factor code may be sent to, separated by commas.
     */
    @Nullable
    public static String getTwoFactorMethods() {
        return authenticateResponse == null ? null : authenticateResponse.getTwoFactorAllowedDestinations();
    }

    /**
     * The masked phone number the two factor code goes to, as the last login gave it.
     */
    @Nullable
    public static String getTwoFactorPhoneNumber() {
        return authenticateResponse == null ? null : authenticateResponse.getMaskedPhone();
    }

    /**
     * The masked email address the two factor code goes to, as the last login gave it.
     */
    @Nullable
    public static String getTwoFactorEmailAddress() {
        return authenticateResponse == null ? null : authenticateResponse.getMaskedEmail();
    }

    /**
     * Which terms screen the last login asks for; UNKNOWN without a login.
     */
    public static TermsConditionsEnum getTermsConditionsType() {
        if (authenticateResponse == null || authenticateResponse.getShowTerms() == null) {
            return TermsConditionsEnum.UNKNOWN;
        }
        try {
            return TermsConditionsEnum.valueOf(authenticateResponse.getShowTerms().toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return TermsConditionsEnum.UNKNOWN;
        }
    }

    /**
     * Stores a value in the app's preferences, where it outlasts the session.
     */
    public static void setPersistentValue(String key, @Nullable Object value) {
        if (value instanceof Integer) {
            AppPreferences.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            AppPreferences.putBoolean(key, (Boolean) value);
        } else {
            AppPreferences.putString(key, value == null ? "" : value.toString());
        }
    }

    public static void setServer(Context context, WebServer server) {
        PreLoginHelper.setWebServer(context, server);
    }

    //endregion

    //region Session

    @Nullable
    public static WebServer getOrganization() {
        return WebServer.currentServer;
    }

    @Nullable
    public static String getOrganizationName() {
        WebServer organization = getOrganization();
        return organization == null ? null : organization.getOrganizationName();
    }

    @Nullable
    public static WebServer getCurrentServer() {
        return WebServer.currentServer;
    }

    @Nullable
    public static ProxyUser getUser() {
        return ProxyUser.getCurrentUserOrNull();
    }

    @Nullable
    public static ProxyUser getCurrentUser() {
        return ProxyUser.getCurrentUserOrNull();
    }

    /**
     * The signed-in user, which stands for the session; null when no one is signed in.
     */
    @Nullable
    public static ProxyUser getCurrentSession() {
        return ProxyUser.getCurrentUserOrNull();
    }

    @Nullable
    public static UserContext getUserContext() {
        return ProxyUser.getUserContext();
    }

    @Nullable
    public static WpPatient getSelectedPatient() {
        return ProxyUser.getActivePatient();
    }

    /**
     * The person whose record is open: the selected patient, or the user.
     */
    @Nullable
    public static IWPPerson getCurrentPerson() {
        MyChartPerson person = ProxyUser.getActivePerson();
        return person instanceof IWPPerson ? (IWPPerson) person : getUser();
    }

    @Nullable
    public static IWPPerson getSelectedPerson() {
        return getCurrentPerson();
    }

    /**
     * Whether the selected patient is someone other than the user.
     */
    public static boolean isProxySelected() {
        IWPPerson person = getCurrentPerson();
        return person != null && person.isProxySubject();
    }

    public static boolean isAccessingProxy() {
        return isProxySelected();
    }

    /**
     * Whether the signed-in user has only limited access: the login has not completed (the user's
     * restricted flag, which completing the login sets, is what makes a session fully authenticated).
     */
    public static boolean isRestrictedMode() {
        ProxyUser user = getUser();
        return user != null && !user.isRestricted();
    }

    /**
     * The index of the selected patient that requests are made for.
     */
    public static int getDefaultPageIndex() {
        return ProxyUser.getActiveIndex();
    }

    public static int getDefaultPatientIndex() {
        return getDefaultPageIndex();
    }

    public static int getPatientIndex() {
        return ProxyUser.getActiveIndex();
    }

    public static int getRequestConfig() {
        return ProxyUser.getActiveIndex();
    }

    /**
     * Selects the patient at the index (in the user's patient list) for the following requests.
     */
    public static void setPatientIndex(Context context, int index) {
        ProxyUser user = getUser();
        if (user != null) {
            user.setActiveIndex(context, index);
        }
    }

    @Nullable
    public static WpPatient getPatientAt(int index) {
        ProxyUser user = getUser();
        return user == null ? null : user.getPatientAt(index);
    }

    @Nullable
    public static WpPatient getPatient(int index) {
        return getPatientAt(index);
    }

    //endregion

    public static int getCurrentPatientIndex() {
        return ProxyUser.getActiveIndex();
    }

    /**
     * The key the alerts of the patient at the index are held under: the patient's account id.
     */
    @Nullable
    public static String getPatientAlertKey(int patientIndex) {
        WpPatient patient = getPatientAt(patientIndex);
        return patient == null ? null : patient.getAccountId();
    }

    /**
     * Names the web app session of the signed-in user (its account id).
     */
    @Nullable
    public static String getWebAppSessionKey() {
        ProxyUser user = getUser();
        return user == null ? null : user.getAccountId();
    }

    /**
     * The website whose branding the server applies for an affiliate: the current server's.
     */
    @Nullable
    public static String getAffiliateWebsiteName() {
        WebServer server = getCurrentServer();
        return server == null ? null : server.getWebsiteName();
    }

    /**
     * The patients the last login gave access to, the user's own record first.
     */
    public static List<PatientAccess> getPatientAccessList() {
        List<PatientAccess> list = new ArrayList<>();
        if (authenticateResponse != null && authenticateResponse.isPatient()) {
            list.add(new PatientAccess(authenticateResponse));
        }
        return list;
    }

    @Nullable
    public static PatientAccess getPatientAccess(int index) {
        List<PatientAccess> list = getPatientAccessList();
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    //region Security points

    public static boolean hasSecurityPoint(String securityPoint, @Nullable IWPPerson person) {
        return person instanceof IPEPerson && ((IPEPerson) person).hasSecurityPoint(securityPoint);
    }

    /**
     * Whether the current person holds the security point.
     */
    public static boolean hasSecurityPoint(String securityPoint) {
        return hasSecurityPoint(securityPoint, getCurrentPerson());
    }

    /**
     * Whether the patient at the index (the user, where the index holds no patient) holds the
     * security point.
     */
    public static boolean hasSecurityPoint(String securityPoint, int patientIndex) {
        ProxyUser user = getUser();
        return user != null && user.getPersonAt(patientIndex).hasSecurityPoint(securityPoint);
    }

    /**
     * Whether the current person holds any of the security points.
     */
    public static boolean hasSecurityPoints(Set<String> securityPoints) {
        IWPPerson person = getCurrentPerson();
        for (String point : securityPoints) {
            if (hasSecurityPoint(point, person)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the patient at the index (the user, where the index holds no patient) holds any of
     * the security points.
     */
    public static boolean hasSecurityPoints(Set<String> securityPoints, int patientIndex) {
        for (String point : securityPoints) {
            if (hasSecurityPoint(point, patientIndex)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Features are turned on for the current person by their security point of the same name.
     */
    public static boolean isFeatureEnabled(String feature) {
        return hasSecurityPoint(feature);
    }

    /**
     * The features enabled for the signed-in user by the last login (upper-case names).
     */
    public static Set getEnabledFeatures() {
        return authenticateResponse == null ? Collections.emptySet() : authenticateResponse.getEnabledFeatures2();
    }

    /**
     * Whether the feature is among the enabled features, matched upper-cased as security points are.
     */
    public static boolean isFeatureEnabled(String feature, @Nullable Set features) {
        return features != null && features.contains(feature.toUpperCase(Locale.US));
    }

    //endregion

    //region Server services

    public static boolean has2014Feature(AuthenticateResponse.Available2014Features feature) {
        return isAvailable(feature.getValue(), EpicServicesAvailable2014.values());
    }

    public static boolean has2017Feature(AuthenticateResponse.Available2017Features feature) {
        return isAvailable(feature.getValue(), EpicServicesAvailable2017.values());
    }

    public static boolean has2018Feature(AuthenticateResponse.Available2018Features feature) {
        return isAvailable(feature.getValue(), EpicServicesAvailable2018.values());
    }

    public static boolean has2019Feature(AuthenticateResponse.Available2019Features feature) {
        return isAvailable(feature.getValue(), EpicServicesAvailable2019.values());
    }

    public static boolean has2020Feature(AuthenticateResponse.Available2020Features feature) {
        return isAvailable(feature.getValue(), EpicServicesAvailable2020.values());
    }

    public static boolean has2021Feature(AuthenticateResponse.Available2021Features feature) {
        return isAvailable(feature.getValue(), EpicServicesAvailable2021.values());
    }

    public static boolean has2022Feature(AuthenticateResponse.Available2022Features feature) {
        return isAvailable(feature.getValue(), EpicServicesAvailable2022.values());
    }

    public static boolean isFeatureAvailable(AuthenticateResponse.Available2017Features feature) {
        return has2017Feature(feature);
    }

    public static boolean isFeatureAvailable(AuthenticateResponse.Available2019Features feature) {
        return has2019Feature(feature);
    }

    public static boolean isFeatureAvailable(AuthenticateResponse.Available2020Features feature) {
        return has2020Feature(feature);
    }

    public static boolean isServerFeatureAvailable(AuthenticateResponse.Available2017Features feature) {
        return has2017Feature(feature);
    }

    /**
     * Whether the user may skip two factor sign-in (the server offers it as an opt-in).
     */
    public static boolean isTwoFactorOptional() {
        return has2019Feature(AuthenticateResponse.Available2019Features.TwoFactorOptIn);
    }

    /**
     * Whether bills are those of the user rather than of the patient whose record is open (the
     * server's non-patient billing).
     */
    public static boolean isBillingForUserOnly() {
        return ProxyUser.isFeatureAvailable(EpicServicesAvailable2015.NonPatientBilling);
    }

    /**
     * The services of one year are bits of one mask; the bit of the same value in the signed-in
     * user's services decides.
     */
    private static boolean isAvailable(long value, IFeatureBit[] bits) {
        for (IFeatureBit bit : bits) {
            if (bit.getValue() == value) {
                return ProxyUser.isFeatureAvailable(bit);
            }
        }
        return false;
    }

    //endregion
}
