package epic.mychart.android.library.utilities;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.accountsettings.Device;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.prelogin.WebServer;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * Class that holds information about the current phone.
 *
 * Also has methods save and get the fingerprint token, EULA, et. al.
 */
public final class ThisDevice {
    private static final String APP_REVIEW_CARD_DISMISSED = "epic.mychart.utilities.ThisDevice#app_review_card_dismissed";
    private static final String DEFAULT_PERSON = "epic.mychart.utilities.ThisDevice#default_person";
    private static final String NO_ALERT = "epic.mychart.utilities.ThisDevice#noalert";
    private static final String ACCESS_TOKEN_AND_EXPIRATION_DATE = "ATAndExpire";
    private static final String USERNAME_KEY = "epic.mychart.android.library.utilities.ThisDevice#username";
    private static final String SENT_PN_TOKEN_TO_SERVER = "epic.mychart.utilities.ThisDevice#sent_pn_token_to_server";
    private static final String VIEWED_SECONDARY_LOGIN_ONBOARDING = "epic.mychart.utilities.ThisDevice#viewed_secondary_login_onboarding";
    private static final String DEVICE_ID = "epic.mychart.android.library.utilities.ThisDevice#id";
    private static final String NUMBER_OF_LOGINS = "epic.mychart.utilities.ThisDevice#number_of_logins";
    private static final String PASSCODE_KEY = "epic.mychart.utilities.ThisDevice#passcode";
    private static final String NEW_FEATURE_ALERTS = "epic.mychart.utilities.ThisDevice#new_feature_alerts";
    private static final String FINGERPRINT = "epic.mychart.utilities.ThisDevice#fingerprint";
    private static final String BIOMETRIC_FAILURE_COUNT = "epic.mychart.utilities.ThisDevice#biometric_failure_count";
    private static final String BIOMETRIC_TOKEN = "epic.mychart.utilities.ThisDevice#biometric_oken";
    private static final String PASSCODE_ATTEMPTS = "epic.mychart.utilities.ThisDevice#passcode_attempts";
    private static final String TOKEN_KEY = "epic.mychart.utilities.ThisDevice#token";
    private static final String TOKEN_KEY_KEY = "MyChart_TokenKey";
    private static final String BIOMETRIC_TOKEN_KEY_KEY = "MyChart_BiometricTokenKey";
    private static final int BIOMETRIC_FAILURE_THRESHOLD = 3;

    /**
     * This is built when the class loads. getDeviceDisplayName falls back to the hardware name if
     * the application context isn't set yet, and refreshDevice rebuilds it later.
     */
    private static Device currentDevice = new Device(getOrCreateDeviceId(), getDeviceDisplayName(), getDeviceName());

    private ThisDevice() {
    }

    /**
     * Sets the flag to denote that the app review card has been dismissed.
     */
    public static void setAppReviewCardDismissed(boolean value) {
        AppPreferences.putBoolean(APP_REVIEW_CARD_DISMISSED, value);
    }

    /**
     * Resets the PN token and PnStatus
     */
    public static void resetPnStatus() {
        // The status is cleared first. Token and sender ID are then blanked on the in-memory
        // device only.
        setPnStatus(Device.PnStatus.OFF);

        ThisDevice.getCurrentDevice().setPnToken("");
        ThisDevice.getCurrentDevice().setSenderId("");
    }

    /**
     * Removes all stored device information associated with the given org ID
     */
    public static void removeOrgData(Context context, String orgId) {
        // The username is kept while fingerprint is on, because biometric login still needs it.
        // The token, passcode and attempts are always cleared.
        if (!isFingerprintEnabled(orgId)) {
            clearUsername(orgId);
        }
        clearToken(orgId);
        clearPasscode(context, orgId);
        clearPasscodeAttempts(orgId);
    }

    private static String getDefaultPerson(String accountId, String orgKey) {
        String key = orgKey + accountId + DEFAULT_PERSON;
        String defaultPerson = AppPreferences.getString(key, null);
        // A blank stored value is treated the same as none and returns null.
        if (StringUtils.isNullOrWhiteSpace(defaultPerson)) {
            return null;
        } else {
            return defaultPerson;
        }
    }


    /**
     * Returns whether or not a given alert is suppressed on this device
     *
     * @return true if we should not show the alert, and false if we should
     */
    public static boolean isAlertSuppressed(String accountId, String orgId) {
        return AppPreferences.getBoolean(orgId + accountId + NO_ALERT, false);
    }

    /**
     * Gets the device's access token (dependent only on the org ID).
     *
     * @return The access token
     */
    public static String getAccessToken(String orgId) {
        // The access token is stored under the exact org ID, not the base org, so affiliates each
        // keep their own copy.
        String value = AppPreferences.getString(orgId + ACCESS_TOKEN_AND_EXPIRATION_DATE, "");
        if (StringUtils.isNullOrWhiteSpace(value)) {
            return "";
        } else {
            return decryptToken(value);
        }
    }

    /**
     * Gets the current device.
     */
    public static Device getCurrentDevice() {
        return currentDevice;
    }

    /**
     * Set whether or not the specified alert should be suppressed for this user on this device.
     */
    public static void setAlertSuppressed(String userKey, String orgId) {
        AppPreferences.putBoolean(orgId + userKey + NO_ALERT, true);
    }

    /**
     * Gets the username.
     *
     * @param orgId The org ID that retrieve the username for
     * @return The username
     */
    public static String getStoredUsername(final String orgId) {
        String usernameCipher = getStoredValue(orgId, USERNAME_KEY);

        if (StringUtils.isNullOrWhiteSpace(usernameCipher)) {
            return "";
        }

        return decryptToken(usernameCipher);
    }

    public static Device.PnStatus getPnStatus() {
        // With no stored value, UNKNOWN's backing int is used as the default.
        return Device.PnStatus.toPnStatus(AppPreferences.getInt(getPnStatusKey(), Device.PnStatus.UNKNOWN.getBackingInt()));
    }

    private static String getPnStatusKey() {
        String accountId = ProxyUser.getCurrentUserOrNull() != null ? ProxyUser.getCurrentUserOrNull().accountId : "";
        // The status is stored per device, app, custom-strings key and account. With no proxy user
        // the account part is empty, so everyone without a user shares one key.
        return ThisDevice.getCurrentDevice().getId() + "^" + ThisDevice.getCurrentDevice().getAppId() + "^" + CustomStrings.getCurrentKey() + "^" + accountId + "^pnstatus";
    }

    /**
     * Returns true if a PN token has already been sent to the server for the current user, or if there is no current server
     */
    public static boolean hasSentPnTokenToServer() {
        // With no server there is nothing to register with, so this reports the token as already
        // sent to avoid a send attempt.
        if (WebServer.currentServer == null) {
            return true;
        }
        return ThisDevice.containsCurrentUser(SENT_PN_TOKEN_TO_SERVER);
    }

    /**
     * Returns true if the user has already viewed the secondary login onboarding yet
     */
    public static boolean hasViewedSecondaryLoginOnboarding() {
        WebServer server = WebServer.currentServer;
        if (server == null) {
            return false;
        }
        // When the onboarding is turned off or secondary login isn't available, it counts as
        // already viewed so it is never shown.
        if (server.isOnboardingSecondaryLoginOff() || !SecondaryLoginUtils.isSecondaryLoginAvailable()) {
            return true;
        }
        return ThisDevice.containsCurrentUser(VIEWED_SECONDARY_LOGIN_ONBOARDING);
    }

    /**
     * This is synchronized so that two first calls can't each generate and store different UUIDs.
     * Once stored, the ID stays fixed until the preference is removed.
     */
    public static synchronized String getOrCreateDeviceId() {
        String deviceId = AppPreferences.getString(DEVICE_ID, "");
        if (StringUtils.isNullOrWhiteSpace(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            AppPreferences.putString(DEVICE_ID, deviceId);
        }

        return deviceId;
    }

    /**
     * Increments the number of times the user has logged in
     */
    public static void incrementLoginCount() {
        int count = AppPreferences.getInt(NUMBER_OF_LOGINS, 0);

        // Don't increment past the app-review threshold
        if (count >= 3) {
            return;
        }

        // The write is asynchronous. A read straight after may still see the old count.
        AppPreferences.putIntAsync(NUMBER_OF_LOGINS, count + 1);
    }

    /**
     * Returns true if fingerprint is enabled
     *
     * @return true if fingerprint is enabled
     */
    public static boolean isFingerprintEnabled() {
        return getCurrentOrgId() != null && isFingerprintEnabled(getCurrentOrgId());
    }

    /**
     * Returns whether or not passcode is enabled on the current org
     */
    public static boolean isPasscodeEnabled() {
        return getCurrentOrgId() != null && hasPasscode(getCurrentOrgId());
    }

    /**
     * Gets the name of this device based on its manufacturer and model.
     *
     * @return The device's hardware name
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // This avoids repeating the maker when the model already starts with it. The test is
        // case-sensitive.
        if (model.startsWith(manufacturer)) {
            return model;
        }
        return TextUtil.capitalize(manufacturer) + " " + model;
    }

    private static boolean containsCurrentUser(String key) {
        String users = AppPreferences.getString(key, "");
        // This is an exact-entry match against the space-separated list written by
        // appendOnboardingViewed.
        return (" " + users + " ").contains(" " + getUserKey() + " ");
    }

    /**
     * Returns whether the user has stored a passcode on the given org ID
     *
     * @param orgId Organization ID to look for the passcode
     * @return whether the device has a stored passcode for the given org
     */
    public static boolean hasPasscode(String orgId) {
        return !StringUtils.isNullOrWhiteSpace(getPasscode(orgId));
    }

    /**
     * Clears the stored values relating to PIN code and fingerprint login for the current org
     *
     * @param context Context
     */
    public static void clearOnboarding(Context context) {
        // With no current server there is no org to clear, so this does nothing.
        if (getCurrentOrgId() == null) {
            return;
        }
        SecondaryLoginUtils.clearOrganizationSecondaryLogin(context, getCurrentOrgId());
    }

    /**
     * Gets the token for the current org ID selected by the app
     *
     * @return Token for the selected org, or the empty string if there is no current org
     */
    public static String getTokenForCurrentOrg() {
        if (getCurrentOrgId() == null) {
            return "";
        }
        return getToken(getCurrentOrgId());
    }

    /**
     * Gets the name of this device.
     * <p>
     * If the user has set a device name in their Android system settings, it will use that every time.
     * <p>
     * If the user has not set their device name, it will try to use one based on hardware specs.
     *
     * @return The device's name
     */
    public static String getDeviceDisplayName() {
        // Without an application context the settings can't be read, so the name falls back to the
        // hardware name.
        String userDeviceName = MyChartManager.applicationContext != null ? Settings.Global.getString(MyChartManager.applicationContext.getContentResolver(), Settings.Global.DEVICE_NAME) : "";
        if (StringUtils.isNullOrWhiteSpace(userDeviceName)) {
            return getDeviceName();
        }
        return userDeviceName;
    }

    public static void refreshDevice() {
        currentDevice = new Device(
                ThisDevice.getOrCreateDeviceId(),
                ThisDevice.getDeviceDisplayName(),
                ThisDevice.getDeviceName()
        );
    }

    public static void setEulaAccepted() {
        AppPreferences.putBoolean("Preference_EULAAccepted_01", true);
    }

    /**
     * Tracks that the secondary login onboarding screen has been viewed by the current user.
     */
    public static void markSecondaryLoginOnboardingViewed() {
        WebServer server = WebServer.currentServer;
        // These are the same conditions under which hasViewedSecondaryLoginOnboarding already
        // returns true, so nothing needs to be recorded.
        if (server == null || server.isOnboardingSecondaryLoginOff() || !SecondaryLoginUtils.isSecondaryLoginAvailable()) {
            return;
        }
        appendOnboardingViewed(VIEWED_SECONDARY_LOGIN_ONBOARDING);
    }

    /**
     * Tracks whether or not we have sent a PN token to the server.
     */
    public static void markPnTokenSentToServer() {
        if (WebServer.currentServer == null) {
            return;
        }
        appendOnboardingViewed(SENT_PN_TOKEN_TO_SERVER);
    }

    /**
     * Returns whether or not the app-review card should be visible on the homepage.
     */
    public static boolean shouldShowAppReviewCard() {
        boolean cardDismissed = AppPreferences.getBoolean(APP_REVIEW_CARD_DISMISSED, false);
        if (cardDismissed) {
            return false;
        }

        WebServer server = WebServer.currentServer;
        if (server == null || server.isAppReviewCardOff()) {
            return false;
        }

        int loginCount = AppPreferences.getInt(NUMBER_OF_LOGINS, 0);
        // The card shows from the third recorded login on, unless it was dismissed or the server
        // turns it off.
        return loginCount >= 3;
    }

    public static void setPnStatus(Device.PnStatus newStatus) {
        ThisDevice.getCurrentDevice().setPnStatus(newStatus);
        // The status is always set on the in-memory device. It is persisted only for
        // self-submitted apps, and savePnStatus checks the same thing again.
        if (MyChartManager.isSelfSubmittedApp()) {
            ThisDevice.savePnStatus(newStatus);
        }
    }

    /**
     * Gets the username for the current org ID selected by the app
     *
     * @return username for the selected org, or the empty string if there is no current org
     */
    public static String getUsername2() {
        if (getCurrentOrgId() == null) {
            return "";
        }
        return getStoredUsername(getCurrentOrgId());
    }

    /**
     * Saves the default person for the given account on the current org
     *
     * @param accountId        The account ID to save the default person for
     * @param defaultAccountId The default person's account ID
     */
    public static void setDefaultPerson(String accountId, String defaultAccountId) {
        if (getCurrentOrgId() == null) {
            return;
        }
        saveDefaultPerson(accountId, defaultAccountId, getCurrentOrgId());
    }

    /**
     * Gets the passcode for a given org
     *
     * @param orgId Organization ID to retrieve the passcode for
     * @return The passcode
     */
    public static String getPasscode(String orgId) {
        String passcodeCipher = getStoredValue(orgId, PASSCODE_KEY);
        if (StringUtils.isNullOrWhiteSpace(passcodeCipher)) {
            return "";
        }

        return decryptToken(passcodeCipher);
    }

    /**
     * Checks to see if there is a new feature alert for the current user and org
     *
     * @return true if a new feature alert exists
     */
    public static boolean hasNewFeatureAlert(String accountId) {
        return getCurrentOrgId() != null && AppPreferences.getBoolean(NEW_FEATURE_ALERTS + accountId + getCurrentOrgId(), false);
    }

    /**
     * Checks to see if fingerprint is enabled on the given org
     *
     * @param orgId Organization ID to check fingerprint settings for
     * @return Whether fingerprint is enabled for the given org
     */
    public static boolean isFingerprintEnabled(String orgId) {
        // If the parent organization has fingerprint, that counts for everything
        boolean parentHasFingerprint = AppPreferences.getBoolean(StringUtils.getBaseOrgId(orgId) + FINGERPRINT, false);
        boolean selfHasFingerprint = AppPreferences.getBoolean(orgId + FINGERPRINT, false);
        // Either flag enables fingerprint, so clearing only the affiliate's own key leaves it on
        // while the base flag is set.
        return parentHasFingerprint || selfHasFingerprint;
    }

    /**
     * Clears the biometric failure count on this device
     */
    private static void clearBiometricFailureCount(String orgId) {
        // Both keys are removed, since values may exist under the base org or the affiliate's own
        // ID.
        AppPreferences.remove(StringUtils.getBaseOrgId(orgId) + BIOMETRIC_FAILURE_COUNT);
        AppPreferences.remove(orgId + BIOMETRIC_FAILURE_COUNT);
    }

    /**
     * Removes the biometric token from the device
     */
    private static void clearBiometricToken(String orgId) {
        AppPreferences.remove(StringUtils.getBaseOrgId(orgId) + BIOMETRIC_TOKEN);
        AppPreferences.remove(orgId + BIOMETRIC_TOKEN);
    }

    public static String getPasscode() {
        if (getCurrentOrgId() == null) {
            return "";
        }
        return getPasscode(getCurrentOrgId());
    }

    /**
     * Gets the number of times the user has failed with biometric on this device
     */
    private static int getBiometricFailureCount(String orgId) {
        return AppPreferences.getInt(StringUtils.getBaseOrgId(orgId) + BIOMETRIC_FAILURE_COUNT, 0);
    }

    /**
     * Saves the username for a given org
     *
     * @param username Username to store
     * @param orgId    Organization ID to store the username for
     */
    private static void setUsername(String username, String orgId) {
        if (StringUtils.isNullOrWhiteSpace(username)) {
            return;
        }
        // The username is stored under the base org. Blank names are ignored, so an existing one
        // is never blanked here.
        AppPreferences.putString(StringUtils.getBaseOrgId(orgId) + USERNAME_KEY, encryptToken(username));
    }

    /**
     * Gets the number of times the user has failed with passcode on this device
     */
    public static int getPasscodeAttempts(String orgId) {
        return AppPreferences.getInt(StringUtils.getBaseOrgId(orgId) + PASSCODE_ATTEMPTS, 0);
    }

    /**
     * Clears the device's stored access token. (Use on logout.)
     */
    public static void clearAccessToken(String orgId) {
        AppPreferences.remove(orgId + ACCESS_TOKEN_AND_EXPIRATION_DATE);
    }

    public static void savePnStatus(Device.PnStatus pnStatus) {
        if (!MyChartManager.isSelfSubmittedApp()) {
            return;
        }
        // The write is asynchronous, so a read right after this may still see the old status.
        AppPreferences.putIntAsync(getPnStatusKey(), pnStatus.getBackingInt());
    }

    /**
     * Saves the specified passcode for the current org that the app is pointed at
     *
     * @param context    Context
     * @param passcode   Passcode to save for the current org
     */
    public static void savePasscode(Context context, String passcode) {
        if (getCurrentOrgId() == null) {
            return;
        }
        savePasscodeForOrg(context, passcode, getCurrentOrgId());
    }

    /**
     * Gets whether or not the submitted flag is set.
     *
     * @return The stored submitted flag
     */
    public static boolean isSubmittedFlagSet() {
        return AppPreferences.getBoolean(TextViewUtil.getSubmittedFlagKey(), false);
    }

    /**
     * Gets the token for a given org
     *
     * @param orgId Organization ID to retrieve the token for
     * @return The token
     */
    public static String getToken(String orgId) {
        String tokenCipher = getStoredValue(orgId, TOKEN_KEY);
        if (StringUtils.isNullOrWhiteSpace(tokenCipher)) {
            return "";
        }

        return decryptToken(tokenCipher);
    }

    /**
     * Saves token for the specified org ID
     *
     * @param token Token to be saved
     * @param orgId Organization ID to save the token on
     */
    private static void saveToken(String token, String orgId) {
        if (!StringUtils.isNullOrWhiteSpace(token)) {
            // The token is written under the base org ID, so every affiliate of that org reads it
            // through getStoredValue.
            AppPreferences.putString(StringUtils.getBaseOrgId(orgId) + TOKEN_KEY, encryptToken(token));
        }
        // This runs even when the token is blank, so the biometric copy is re-derived from
        // whatever token is already stored.
        refreshBiometricToken(orgId);
    }

    /**
     * Gets the stored (still encrypted) biometric token for the org ID passed through
     *
     * @param orgId Organization ID to check fingerprint status and retrieve token for
     * @return The encrypted fingerprint token
     */
    private static String getBiometricToken(String orgId) {
        if (StringUtils.isNullOrWhiteSpace(orgId)) {
            return null;
        }

        String fingerprintToken = getStoredValue(orgId, BIOMETRIC_TOKEN);

        // If the token is missing, refresh and re-grab it
        if (StringUtils.isNullOrWhiteSpace(fingerprintToken) && isFingerprintEnabled(orgId)) {
            refreshBiometricToken(orgId);
            // The re-read uses only the base org key, because saveBiometricToken always writes
            // there. If the refresh stored nothing, this returns the empty string rather than
            // null.
            fingerprintToken = AppPreferences.getString(StringUtils.getBaseOrgId(orgId) + BIOMETRIC_TOKEN, "");
        }

        return fingerprintToken;
    }

    public static void removeValue(String key) {
        AppPreferences.remove(key);
    }

    /**
     * Clears the token from the device for a given org
     *
     * @param orgId Organization ID to clear the token for
     */
    private static void clearToken(String orgId) {
        AppPreferences.remove(StringUtils.getBaseOrgId(orgId) + TOKEN_KEY);
        AppPreferences.remove(orgId + TOKEN_KEY);
    }

    /**
     * Saves the default person for a given account and org, or removes it if none is given
     *
     * @param accountId        The account ID.
     * @param defaultAccountId The default person's account ID.
     * @param orgKey           The organization ID.
     */
    public static void saveDefaultPerson(String accountId, String defaultAccountId, String orgKey) {
        // A blank default removes the entry instead of storing whitespace.
        if (StringUtils.isNullOrWhiteSpace(defaultAccountId)) {
            AppPreferences.remove(orgKey + accountId + DEFAULT_PERSON);
        } else {
            AppPreferences.putString(orgKey + accountId + DEFAULT_PERSON, defaultAccountId);
        }
    }

    /**
     * Gets the default person for the given account on the current org
     *
     * @return Default person for the account, or null if none is stored or there is no current org
     */
    public static String getDefaultPersonForOrg(String accountId) {
        if (getCurrentOrgId() == null) {
            return null;
        }
        return getDefaultPerson(accountId, getCurrentOrgId());
    }

    /**
     * Gets the stored value corresponding to the key provided, checking first the parent org ID and secondly the provided org ID
     *
     * @param orgId Organization ID to use
     * @param key   Key to check for the value in preferences
     * @return Stored value for the given key provided
     */
    private static String getStoredValue(final String orgId, final String key) {
        String parentorgId = StringUtils.getBaseOrgId(orgId);

        // Values are written under the base org ID, so that key is read first. The org's own key
        // is only a fallback for values stored directly under the affiliate ID.
        String valueCipher = AppPreferences.getString(parentorgId + key, "");

        if (StringUtils.isNullOrWhiteSpace(valueCipher)) {
            valueCipher = AppPreferences.getString(orgId + key, "");
        } else {
            // The parent value is present, so clear the favorited affiliates' own copies of this key
            clearFavoritedAffiliates(parentorgId, key);
        }

        return valueCipher;
    }

    /**
     * Saves the new fingerprint token for given org
     *
     * @param token Fingerprint token to store
     * @param orgId Organization ID to store the fingerprint token for
     */
    private static void saveBiometricToken(String token, String orgId) {
        if (StringUtils.isNullOrWhiteSpace(token)) {
            return;
        }

        // This is skipped when the token matches the current org's saved token, which stops
        // saveToken and refreshBiometricToken from calling each other again with the same value.
        if (!token.equals(getTokenForCurrentOrg())) {
            saveTokenIfPasscodeSet(token);
        }
        // The biometric token uses its own key, unlike the token, username and passcode, which all
        // use TOKEN_KEY_KEY. It must be read back through decryptWithCipher with the biometric
        // cipher.
        AppPreferences.putString(StringUtils.getBaseOrgId(orgId) + BIOMETRIC_TOKEN, encryptValue(BIOMETRIC_TOKEN_KEY_KEY, token));
    }

    /**
     * Gets the username for the given org ID
     *
     * @return username for the given org, or the empty string if none is stored
     */
    public static String fetchUsername(String orgId) {
        return ThisDevice.getStoredUsername(orgId);
    }

    /**
     * "Suppresses" a given alert for the current user on the current device.
     */
    public static void suppressAlert(String accountId) {
        if (getCurrentOrgId() == null) {
            return;
        }
        setAlertSuppressed(accountId, getCurrentOrgId());
    }

    /**
     * Returns true if the alert should be suppressed due to storing the value on the current device
     *
     * @return true if the alert should be suppressed
     */
    public static boolean isAlertSuppressedForOrg(String accountId) {
        return getCurrentOrgId() != null && isAlertSuppressed(accountId, getCurrentOrgId());
    }

    /**
     * Appends the current user into the given preference value, delimited by space
     */
    private static void appendOnboardingViewed(String key) {
        String userKey = ThisDevice.getUserKey();
        String usersPrefString = AppPreferences.getString(key, "");
        // This is an exact-entry test on a space-separated list. A user key is appended unless
        // it is already one of the entries.
        if (!(" " + usersPrefString + " ").contains(" " + userKey + " ")) {
            AppPreferences.putString(key, usersPrefString + " " + userKey);
        }
    }

    /**
     * Removes the current user from the users who viewed the secondary login onboarding, so that
     * it is shown to them again.
     */
    public static void removeOnboardedProperty(Context context) {
        String userKey = ThisDevice.getUserKey();
        String usersPrefString = AppPreferences.getString(VIEWED_SECONDARY_LOGIN_ONBOARDING, "");
        StringBuilder remaining = new StringBuilder();
        for (String user : usersPrefString.split(" ")) {
            if (!user.isEmpty() && !user.equals(userKey)) {
                remaining.append(' ').append(user);
            }
        }
        AppPreferences.putString(VIEWED_SECONDARY_LOGIN_ONBOARDING, remaining.toString());
    }

    /**
     * Increments the failure count for biometric on this device and returns if the threshold has been hit
     *
     * @return true if the user has hit the threshold for the number of times failed with biometric, false if not
     */
    public static boolean recordBiometricFailure(String orgId) {
        // The count is read from the base org key only. Reaching 3 (the third failure) resets the
        // count and returns true, so the caller sees the threshold once per run of 3 failures.
        int numFailures = getBiometricFailureCount(orgId) + 1;
        if (numFailures >= BIOMETRIC_FAILURE_THRESHOLD) {
            clearBiometricFailureCount(orgId);
            return true;
        } else {
            setBiometricFailureCount(orgId, numFailures);
            return false;
        }
    }

    /**
     * Re-creates the biometric key and re-saves the fingerprint token from the stored token
     */
    public static void refreshBiometricToken(String orgId) {
        String pincode = getToken(orgId);
        if (!StringUtils.isNullOrWhiteSpace(pincode) && isFingerprintEnabled(orgId)) {
            try {
                // Re-create the biometric key
                PreferenceStore.createKey(BIOMETRIC_TOKEN_KEY_KEY, true);
                saveBiometricToken(pincode, orgId);

                // If the user no longer has a passcode set, clear their old token
                if (!hasPasscode(orgId)) {
                    clearToken(orgId);
                }
            } catch (Throwable e) {
                Log.e("MyChart", "MyChart encountered an unhandled exception while updating biometric tokens");
            }
        }
    }

    private static void saveTokenIfPasscodeSet(String token) {
        if (!isPasscodeEnabled()) {
            return;
        }
        saveToken(token);
    }

    /**
     * Saves the new feature alert for the current org
     *
     * @param accountId The account ID to set the alert for
     */
    public static void setNewFeatureAlert(String accountId) {
        // Without an org or account ID no alert is stored, because the key would be incomplete.
        if (getCurrentOrgId() != null && !StringUtils.isNullOrWhiteSpace(accountId)) {
            AppPreferences.putBoolean(NEW_FEATURE_ALERTS + accountId + getCurrentOrgId(), true);
        }
    }

    /**
     * Saves the given token for the current org that the app is pointed at
     *
     * @param token Token to be saved for the current org
     */
    public static void saveToken(String token) {
        if (getCurrentOrgId() == null) {
            return;
        }
        saveToken(token, getCurrentOrgId());
    }

    /**
     * Saves the given username for the current org that the app is pointed at
     *
     * @param username Username to save for the current user and org
     */
    public static void saveUsername(String username) {
        if (getCurrentOrgId() == null) {
            return;
        }
        setUsername(username, getCurrentOrgId());
    }

    /**
     * Sets fingerprint for the specified org ID
     *
     * @param context   Context
     * @param isEnabled Desired state for whether fingerprint should be enabled or disabled
     * @param orgId     Organization ID to set the fingerprint setting for
     */
    public static void setFingerprintState(Context context, Boolean isEnabled, String orgId) {
        // Enabling writes only the base org flag, which isFingerprintEnabled honors for every
        // affiliate. Disabling removes both keys. A null isEnabled throws on unboxing.
        if (isEnabled) {
            AppPreferences.putBoolean(StringUtils.getBaseOrgId(orgId) + FINGERPRINT, true);
        } else {
            AppPreferences.remove(StringUtils.getBaseOrgId(orgId) + FINGERPRINT);
            AppPreferences.remove(orgId + FINGERPRINT);
        }

        // Refresh alerts
        AlertManager.getInstance().refreshAll(context);
    }

    /**
     * Sets the submitted flag.
     *
     * @param value Flag value to store
     */
    public static void setSubmittedFlag(Boolean value) {
        AppPreferences.putBoolean(TextViewUtil.getSubmittedFlagKey(), value);
    }

    /**
     * Handles failing the passcode for a given org
     *
     * @param context   Context
     * @param passcode  Current passcode they are testing against
     * @param orgId     Organization ID to use
     * @return Returns a number of remaining tries where 5 is maximum to display error, 0 is passcode delete, and -1 is success
     */
    public static int handlePasscodeFailure(Context context, String passcode, String orgId) {
        // A correct entry resets the failure count and returns -1.
        if (passcode.equals(ThisDevice.getPasscode(orgId))) {
            clearPasscodeAttempts(orgId);
            return -1;
        }

        // The user tried to login using passcode, but failed
        int numFailures = ThisDevice.getPasscodeAttempts(orgId) + 1;
        // Five failures in a row clear the org's secondary login. For example, after four failures
        // the next one returns 0 instead of 1. The count is compared with ==, so it assumes it
        // never already exceeds 4.
        if (numFailures == 5) {
            // They hit the max number of attempts, so we clear their passcode
            SecondaryLoginUtils.clearOrganizationSecondaryLogin(context, orgId);
            return 0;
        } else {
            setPasscodeAttempts(numFailures, orgId);
            // Remaining tries: with 2 failures stored, a third failure stores 3 and returns 2.
            return 5 - numFailures;
        }
    }

    /**
     * Sets the biometric failure count on the device, clearing it when zero
     *
     * @param numFailures Number of failed attempts
     */
    private static void setBiometricFailureCount(String orgId, int numFailures) {
        // A zero count removes the keys instead of storing 0. The read then defaults to 0 anyway.
        if (numFailures == 0) {
            clearBiometricFailureCount(orgId);
        } else {
            AppPreferences.putIntAsync(StringUtils.getBaseOrgId(orgId) + BIOMETRIC_FAILURE_COUNT, numFailures);
        }
    }

    /**
     * Removes the given key from favorited orgs that are affiliates of, but not the same as, the given org
     *
     * @param orgId Parent organization ID
     * @param key   Key to remove from the affiliates
     */
    private static void clearFavoritedAffiliates(String orgId, String key) {
        IAuthenticationComponentAPI authenticationApi = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        if (authenticationApi != null) {
            for (IPEPhonebookEntry entry : authenticationApi.getFavoritedOrgs()) {
                String affiliateOrgId = entry.getOrgId();
                // Only other orgs in the favorites list are affected. The base org itself is
                // skipped, so the value just read is kept.
                if (!affiliateOrgId.equalsIgnoreCase(orgId) && StringUtils.areAffiliates(affiliateOrgId, orgId)) {
                    AppPreferences.remove(affiliateOrgId + key);
                    // A biometric token removed from an affiliate takes that affiliate's
                    // fingerprint flag with it, and a removed token takes its passcode. This keeps
                    // no affiliate with a flag but no credential.
                    if (key.equalsIgnoreCase(BIOMETRIC_TOKEN)) {
                        AppPreferences.remove(affiliateOrgId + FINGERPRINT);
                    } else if (key.equalsIgnoreCase(TOKEN_KEY)) {
                        AppPreferences.remove(affiliateOrgId + PASSCODE_KEY);
                    }
                }
            }
        }
    }

    /**
     * Saves the specified passcode for a given org ID
     *
     * @param context    Context
     * @param passcode   Passcode to save for the given org ID
     * @param orgId      Organization ID to save the passcode for
     */
    public static void savePasscodeForOrg(Context context, String passcode, String orgId) {
        if (StringUtils.isNullOrWhiteSpace(passcode)) {
            return;
        }
        // The passcode is written under the base org and encrypted with the token key. Alerts are
        // refreshed because passcode state affects them.
        AppPreferences.putString(StringUtils.getBaseOrgId(orgId) + PASSCODE_KEY, encryptToken(passcode));

        // Refresh alerts
        AlertManager.getInstance().refreshAll(context);
    }

    /**
     * Encrypts a value (e.g. access token) using the encryption pre-set for that value
     *
     * @param keyPrefKey Name of the key to encrypt with
     * @param value A String which will be encrypted with the given key
     *
     * @return The String contents passed in, encrypted
     */
    private static String encryptValue(String keyPrefKey, String value) {
        String tokenCipherString = "";
        // Any encryption failure is printed and yields the empty string. Callers then store "" as
        // if it were ciphertext.
        try {
            byte[] secret = PreferenceStore.encryptOaepSha256(keyPrefKey, value.getBytes(StandardCharsets.UTF_8));
            tokenCipherString = Base64.encodeToString(secret, 0, secret.length, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tokenCipherString;
    }

    /**
     * Returns the key for the current user and org
     *
     * @return user_org
     */
    public static String getUserKey() {
        String username = ProxyUser.getCurrentUserOrDefault().getUsername().toUpperCase();
        // The key uses the base org ID and an upper-cased username, so affiliates of one org and
        // different letter cases of the same username share one entry.
        return StringUtils.getBaseOrgId(getCurrentOrgId()) + "_" + username;
    }

    /**
     * Removes all credentials (fingerprint token and username) related to the selected organization ID
     *
     * @param context Context
     * @param orgId   Organization ID to remove credentials for
     */
    public static void removeOrgCredentials(Context context, String orgId) {
        // The username is kept while a passcode exists, because passcode login still needs it.
        if (!hasPasscode(orgId)) {
            clearUsername(orgId);
        }
        clearBiometricToken(orgId);
        // Turning the flag off removes both the base and the org keys and refreshes alerts before
        // the failure count is cleared.
        setFingerprintState(context, false, orgId);
        clearBiometricFailureCount(orgId);
    }

    /**
     * Clears the user's passcode for the given org
     *
     * @param context Context
     * @param orgId   Organization ID to clear passcode of
     */
    public static void clearPasscode(Context context, String orgId) {
        AppPreferences.remove(StringUtils.getBaseOrgId(orgId) + PASSCODE_KEY);
        AppPreferences.remove(orgId + PASSCODE_KEY);

        // Refresh alerts
        AlertManager.getInstance().refreshAll(context);
    }

    /**
     * Decrypts the user token using local preferences
     *
     * @return Cleartext token
     */
    private static String decryptToken(String tokenCipher) {
        return decryptValue(TOKEN_KEY_KEY, tokenCipher);
    }

    /**
     * Resets the failure count for biometric on this device
     */
    public static void resetBiometricFailures(String orgId) {
        clearBiometricFailureCount(orgId);
    }

    /**
     * Sets the passcode attempt failure count on the device
     *
     * @param numAttempts Number of failed attempts
     */
    public static void setPasscodeAttempts(int numAttempts, String orgId) {
        // Zero clears both the base and org keys. Any other count is written asynchronously under
        // the base org only.
        if (numAttempts == 0) {
            clearPasscodeAttempts(orgId);
        } else {
            AppPreferences.putIntAsync(StringUtils.getBaseOrgId(orgId) + PASSCODE_ATTEMPTS, numAttempts);
        }
    }

    /**
     * Decrypts a given ciphertext value (e.g. access token) using the encryption pre-set for that value
     *
     * @param keyPrefKey Name of the key to decrypt with
     * @param valueCipher A String, previously encrypted with the given key, which can be decrypted
     *
     * @return Cleartext token
     */
    private static String decryptValue(String keyPrefKey, String valueCipher) {
        String value = "";
        try {
            // A failed decode or decrypt yields the empty string, so callers can't tell a bad
            // ciphertext from a missing value.
            byte[] tokenCipherByte = Base64.decode(valueCipher, Base64.DEFAULT);
            byte[] tokenByte = PreferenceStore.decryptOaepSha256(keyPrefKey, tokenCipherByte);
            value = new String(tokenByte, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Returns whether a biometric token is stored for the current org
     *
     * @return true if a biometric token is present for the current org
     */
    public static boolean isBiometricEnabled() {
        // With no current server the org ID is null, and getBiometricToken then returns null,
        // which counts as not enabled.
        return isBiometricTokenPresent(getCurrentOrgId());
    }

    /**
     * Returns whether the user has stored a biometric token on the given org ID
     *
     * @param orgId Organization ID to look for the token
     * @return whether the device has a stored biometric token for the given org
     */
    public static boolean isBiometricTokenPresent(String orgId) {
        return !StringUtils.isNullOrWhiteSpace(getBiometricToken(orgId));
    }

    /**
     * Decrypts the fingerprint token using local preferences
     *
     * @param orgId   Org ID to unlock the biometric token for
     * @param crypto  Crypto object provided by biometric authentication
     * @return Cleartext fingerprint token
     */
    public static String decryptBiometricToken(String orgId, Cipher crypto) {
        return decryptWithCipher(BIOMETRIC_TOKEN_KEY_KEY, getBiometricToken(orgId), crypto);
    }

    /**
     * Unlocks the user's fingerprint token using a given crypto object and returns its cleartext if successful
     *
     * @param orgId Org ID to unlock the biometric token for
     * @param crypto  Crypto object provided by biometric authentication
     * @return Cleartext fingerprint token if successful, the empty string if not
     */
    public static String unlockBiometricToken(String orgId, Cipher crypto) {
        return decryptBiometricToken(orgId, crypto);
    }

    /**
     * Attempts to store a value on the device
     *
     * @param value     Value to set
     * @param key       Key to set value
     * @param shouldEncrypt Flag to check if the value should be encrypted on storage
     */
    public static void setValue(String value, final String key, boolean shouldEncrypt) {
        if (StringUtils.isNullOrWhiteSpace(value)) {
            return;
        }

        // Blank values are ignored. An encrypted value uses the token key, so read it with
        // getStoredString(key, true).
        AppPreferences.putString(key, shouldEncrypt ? encryptToken(value) : value);
    }

    /**
     * Attempts to grab the stored string from the preference store for a given key
     *
     * @param key       Key to grab value
     * @param isEncrypted Flag to check if the value should be decrypted on return
     * @return outString The clear string stored at the given key
     */
    public static String getStoredString(final String key, boolean isEncrypted) {
        String cipherText = AppPreferences.getString(key, "");
        if (StringUtils.isNullOrWhiteSpace(cipherText)) {
            return "";
        }
        else
            return isEncrypted ? decryptToken(cipherText) : cipherText;
    }

    /**
     * Decrypts a given ciphertext value using the given cipher
     *
     * @param keyPrefKey  Name of the key the value was encrypted with
     * @param valueCipher A String, previously encrypted, which can be decrypted
     * @param cipher      Cipher to decrypt with
     * @return Cleartext value if successful, the empty string if not
     */
    private static String decryptWithCipher(String keyPrefKey, String valueCipher, Cipher cipher) {
        try {
            // The cipher comes from biometric authentication. keyPrefKey is not used on this path.
            byte[] valueBytes = PreferenceStore.doCipherFinal(Base64.decode(valueCipher, Base64.DEFAULT), cipher);
            return new String(valueBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            // Failure returns the empty string, which is what unlockBiometricToken reports as
            // unsuccessful.
            return "";
        }
    }

    /**
     * Saves the specified access token for the given org
     *
     * @param orgId Organization ID to store the access token for
     * @param token Token to be saved for the given org
     */
    public static void saveAccessToken(String orgId, String token) {
        if (StringUtils.isNullOrWhiteSpace(token)) {
            return;
        }

        // Blank tokens are ignored, so an existing token is kept rather than overwritten. Use
        // clearAccessToken to remove it.
        AppPreferences.putString(orgId + ACCESS_TOKEN_AND_EXPIRATION_DATE, encryptToken(token));
    }

    /**
     * Enables fingerprint for the current org the app is pointed on
     *
     * @param context Context
     */
    public static void setFingerprintEnabled(Context context) {
        if (getCurrentOrgId() == null) {
            return;
        }
        setFingerprintState(context, true, getCurrentOrgId());
    }

    /**
     * Gets the stored token for the given org ID
     *
     * @param orgId Organization ID to get the token for
     * @return The token
     */
    public static String fetchToken(String orgId) {
        return getToken(orgId);
    }

    /**
     * Marks the user as having submitted the initial onboarding for the current organization's secondary login
     * type (PIN code and fingerprint).
     *
     * @param context Context
     */
    public static void markOnboardingComplete(Context context) {
        if (getCurrentOrgId() == null) {
            return;
        }

        // Completing onboarding clears the org's session state through SecondaryLoginUtils. The
        // stored credentials are left alone.
        SecondaryLoginUtils.clearOrganizationSession(context, getCurrentOrgId());
    }

    /**
     * Encrypts a token using the encryption pre-set for a token
     *
     * @param token The token which will be encrypted
     *
     * @return The token passed in, encrypted
     */
    private static String encryptToken(String token) {
        return encryptValue(TOKEN_KEY_KEY, token);
    }

    /**
     * Gets the org ID of the current web server
     *
     * @return WebServer orgId, or null if there is no current server
     */
    private static String getCurrentOrgId() {
        WebServer currentServer = WebServer.currentServer;
        if (currentServer == null) {
            return null;
        }
        return currentServer.getOrgId();
    }

    /**
     * Clears the passcode attempt failure count for the given org
     */
    private static void clearPasscodeAttempts(String orgId) {
        AppPreferences.remove(StringUtils.getBaseOrgId(orgId) + PASSCODE_ATTEMPTS);
        AppPreferences.remove(orgId + PASSCODE_ATTEMPTS);
    }

    /**
     * Clears the stored username for the given org
     */
    private static void clearUsername(String orgId) {
        AppPreferences.remove(StringUtils.getBaseOrgId(orgId) + USERNAME_KEY);
        AppPreferences.remove(orgId + USERNAME_KEY);
    }
}
