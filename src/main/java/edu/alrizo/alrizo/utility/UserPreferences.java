package edu.alrizo.alrizo.utility;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.UUID;

/**
 * The app's settings and small per-user values, kept in one private SharedPreferences file so they
 * outlast the process. Every instance reads and writes the same file, so a value written through
 * one instance is seen by the next. A null context throws here.
 */
public class UserPreferences {
    private static final String PREFERENCES_NAME = "edu.alrizo.alrizo.UserPreferences";

    private static final String PREF_DEVICE_ID = "PREF_DEVICE_ID";
    private static final String PREF_GENERATED_UUID = "PREF_GENERATED_UUID";
    private static final String PREF_REGISTRATION_ID = "PREF_REGISTRATION_ID";
    private static final String PREF_LAST_LOGGED_ON_USER_ID = "PREF_LAST_LOGGED_ON_USER_ID";
    private static final String PREF_APP_VERSION = "PREF_APP_VERSION";
    private static final String PREF_APP_UPDATES_CHECK_DATE = "PREF_APP_UPDATES_CHECK_DATE";
    private static final String PREF_PUSH_NOTIFICATION_ID = "PREF_PUSH_NOTIFICATION_ID";
    private static final String PREF_PUSH_NOTIFICATION_JOB_ID = "PREF_PUSH_NOTIFICATION_JOB_ID";
    private static final String PREF_LAST_AUTH = "PREF_LAST_AUTH";
    private static final String PREF_LAST_KNOWN_ACCOUNT_ID = "PREF_LAST_KNOWN_ACCOUNT_ID";
    private static final String PREF_LAST_KNOWN_TOKEN_EXP = "PREF_LAST_KNOWN_TOKEN_EXP";
    private static final String PREF_LAST_KNOWN_TOKEN_SAVED = "PREF_LAST_KNOWN_TOKEN_SAVED";
    private static final String PREF_AGREED_TO_PRIVACY_POLICY_AND_TERMS = "PREF_AGREED_TO_PRIVACY_POLICY_AND_TERMS";
    private static final String PREF_SHOW_PRIVACY_SETTINGS = "PREF_SHOW_PRIVACY_SETTINGS";
    private static final String PREF_PRIVACY_DIALOG_TITLE = "PREF_PRIVACY_DIALOG_TITLE";
    private static final String PREF_PRIVACY_DIALOG_TEXT = "PREF_PRIVACY_DIALOG_TEXT";
    private static final String PREF_PRIVACY_CONSENT = "PREF_PRIVACY_CONSENT";
    private static final String PREF_PRIVACY_DATA_TIMESTAMP = "PREF_PRIVACY_DATA_TIMESTAMP";
    private static final String PREF_SHOW_INFO_RADIOLOGY = "PREF_SHOW_INFO_RADIOLOGY";
    private static final String PREF_WAYFINDING_GEOFENCE_BYPASS = "PREF_WAYFINDING_GEOFENCE_BYPASS";
    private static final String PREF_PREVIOUSLY_DENIED_FINE_LOCATION = "PREF_PREVIOUSLY_DENIED_FINE_LOCATION";
    private static final String PREF_PREVIOUSLY_DENIED_BLUETOOTH_CONNECT = "PREF_PREVIOUSLY_DENIED_BLUETOOTH_CONNECT";
    private static final String PREF_NEAR_BY_DEVICE_DENIAL_COUNT = "PREF_NEAR_BY_DEVICE_DENIAL_COUNT";
    private static final String PREF_CAMERA_DENIAL_COUNT = "PREF_CAMERA_DENIAL_COUNT";

    private final SharedPreferences preferences;

    public UserPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private String getString(String key) {
        return preferences.getString(key, "");
    }

    private void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Values stored by name, such as the notification switches named in Preferences; "" when
     * nothing was stored.
     */
    public String getStringPreferenceByName(String name) {
        return getString(name);
    }

    public void setStringPreferenceByName(String name, String value) {
        putString(name, value);
    }

    /**
     * The id the server gave this device; "" until the first device update answered.
     */
    public String getPrefDeviceId() {
        return getString(PREF_DEVICE_ID);
    }

    public void setPrefDeviceId(String deviceId) {
        putString(PREF_DEVICE_ID, deviceId);
    }

    /**
     * A random id made on the first read and kept from then on, so every later read gives the same
     * one.
     */
    public String getPrefGeneratedUuid() {
        String uuid = getString(PREF_GENERATED_UUID);
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            putString(PREF_GENERATED_UUID, uuid);
        }
        return uuid;
    }

    /**
     * The push registration token.
     */
    public String getPrefRegistrationId() {
        return getString(PREF_REGISTRATION_ID);
    }

    public void setPrefRegistrationId(String registrationId) {
        putString(PREF_REGISTRATION_ID, registrationId);
    }

    public String getPrefLastLoggedOnUserId() {
        return getString(PREF_LAST_LOGGED_ON_USER_ID);
    }

    public void setPrefLastLoggedOnUserId(String userId) {
        putString(PREF_LAST_LOGGED_ON_USER_ID, userId);
    }

    public String getPrefAppVersion() {
        return getString(PREF_APP_VERSION);
    }

    public void setPrefAppVersion(String appVersion) {
        putString(PREF_APP_VERSION, appVersion);
    }

    /**
     * When updates were last checked for, as epoch milliseconds in decimal text; "" if never.
     */
    public String getPrefAppUpdatesCheckDate() {
        return getString(PREF_APP_UPDATES_CHECK_DATE);
    }

    public void setPrefAppUpdatesCheckDate(String timeStamp) {
        putString(PREF_APP_UPDATES_CHECK_DATE, timeStamp);
    }

    /**
     * The last push notification id handed out; 0 before the first.
     */
    public int getPrefPushNotificationId() {
        return preferences.getInt(PREF_PUSH_NOTIFICATION_ID, 0);
    }

    public void setPrefPushNotificationId(int id) {
        preferences.edit().putInt(PREF_PUSH_NOTIFICATION_ID, id).apply();
    }

    public int getPrefPushNotificationJobId() {
        return preferences.getInt(PREF_PUSH_NOTIFICATION_JOB_ID, 0);
    }

    public void setPrefPushNotificationJobId(int jobId) {
        preferences.edit().putInt(PREF_PUSH_NOTIFICATION_JOB_ID, jobId).apply();
    }

    private Calendar getCalendar(String key) {
        if (!preferences.contains(key)) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(preferences.getLong(key, 0L));
        return calendar;
    }

    private void putCalendar(String key, Calendar calendar) {
        if (calendar == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putLong(key, calendar.getTimeInMillis()).apply();
        }
    }

    /**
     * When the user last signed in; null when signed out.
     */
    public Calendar getLastAuth() {
        return getCalendar(PREF_LAST_AUTH);
    }

    public Calendar getPrefLastAuth() {
        return getLastAuth();
    }

    /**
     * Null clears the sign-in time.
     */
    public void setPrefLastAuth(Calendar lastAuth) {
        putCalendar(PREF_LAST_AUTH, lastAuth);
    }

    public String getLastKnownAccountId() {
        return preferences.getString(PREF_LAST_KNOWN_ACCOUNT_ID, null);
    }

    /**
     * Null clears the account id.
     */
    public void setLastKnownAccountId(String accountId) {
        if (accountId == null) {
            preferences.edit().remove(PREF_LAST_KNOWN_ACCOUNT_ID).apply();
        } else {
            putString(PREF_LAST_KNOWN_ACCOUNT_ID, accountId);
        }
    }

    /**
     * The expiration of the last token, but no later than timeoutInMinutes after it was saved, so
     * a long-lived token still ends the session after the timeout. Null when none is stored.
     */
    public Calendar getLastKnownTokenExp(long timeoutInMinutes) {
        Calendar expiration = getCalendar(PREF_LAST_KNOWN_TOKEN_EXP);
        Calendar saved = getCalendar(PREF_LAST_KNOWN_TOKEN_SAVED);
        if (expiration != null && saved != null) {
            saved.add(Calendar.MINUTE, (int) timeoutInMinutes);
            if (saved.before(expiration)) {
                return saved;
            }
        }
        return expiration;
    }

    /**
     * Null clears the expiration; otherwise the time of saving is kept with it.
     */
    public void setLastKnownTokenExp(Calendar expiration) {
        putCalendar(PREF_LAST_KNOWN_TOKEN_EXP, expiration);
        putCalendar(PREF_LAST_KNOWN_TOKEN_SAVED, expiration == null ? null : Calendar.getInstance());
    }

    public boolean getHasAgreedToPrivacyPolicyAndTermsOfService() {
        return preferences.getBoolean(PREF_AGREED_TO_PRIVACY_POLICY_AND_TERMS, false);
    }

    public void setHasAgreedToPrivacyPolicyAndTermsOfService(boolean agreed) {
        preferences.edit().putBoolean(PREF_AGREED_TO_PRIVACY_POLICY_AND_TERMS, agreed).apply();
    }

    /**
     * Whether the privacy settings are offered, as the server last said; false until it says.
     */
    public boolean shouldShowPrivacySettings() {
        return getShowPrivacySettings();
    }

    public boolean getShowPrivacySettings() {
        return preferences.getBoolean(PREF_SHOW_PRIVACY_SETTINGS, false);
    }

    public void setShowPrivacySettings(boolean show) {
        preferences.edit().putBoolean(PREF_SHOW_PRIVACY_SETTINGS, show).apply();
    }

    /**
     * The consent dialog's title as the server last sent it; "" until then.
     */
    public String getPrivacyDialogTitle() {
        return getString(PREF_PRIVACY_DIALOG_TITLE);
    }

    public String getPrefPrivacyDialogTitle() {
        return getPrivacyDialogTitle();
    }

    public void setPrefPrivacyDialogTitle(String title) {
        putString(PREF_PRIVACY_DIALOG_TITLE, title);
    }

    public String getPrivacyDialogText() {
        return getString(PREF_PRIVACY_DIALOG_TEXT);
    }

    public String getPrefPrivacyDialogText() {
        return getPrivacyDialogText();
    }

    public void setPrefPrivacyDialogText(String text) {
        putString(PREF_PRIVACY_DIALOG_TEXT, text);
    }

    /**
     * Whether the user has answered the privacy consent on this device.
     */
    public boolean hasPrivacyBeenVerified() {
        return preferences.contains(PREF_PRIVACY_CONSENT);
    }

    /**
     * The stored answer; false when none was given.
     */
    public boolean hasPrivacyConsent() {
        return preferences.getBoolean(PREF_PRIVACY_CONSENT, false);
    }

    /**
     * Stores the answer and when it was given.
     */
    public void setPrivacyConsent(boolean consent) {
        preferences.edit().putBoolean(PREF_PRIVACY_CONSENT, consent).putLong(PREF_PRIVACY_DATA_TIMESTAMP, System.currentTimeMillis()).apply();
    }

    public void clearPrivacyConsent() {
        preferences.edit().remove(PREF_PRIVACY_CONSENT).remove(PREF_PRIVACY_DATA_TIMESTAMP).apply();
    }

    /**
     * When the answer was given, in epoch milliseconds; null when none was given.
     */
    public Long getPrivacyDataTimestamp() {
        return preferences.contains(PREF_PRIVACY_DATA_TIMESTAMP) ? preferences.getLong(PREF_PRIVACY_DATA_TIMESTAMP, 0L) : null;
    }

    /**
     * Whether the radiology screen shows its information panel; true until the user hides it.
     */
    public boolean showInfoRadiology() {
        return preferences.getBoolean(PREF_SHOW_INFO_RADIOLOGY, true);
    }

    public void setShowInfoRadiology(boolean show) {
        preferences.edit().putBoolean(PREF_SHOW_INFO_RADIOLOGY, show).apply();
    }

    public void setWayfindingGeofenceBypass(boolean bypass) {
        preferences.edit().putBoolean(PREF_WAYFINDING_GEOFENCE_BYPASS, bypass).apply();
    }

    public boolean getPreviouslyDeniedFineLocation() {
        return preferences.getBoolean(PREF_PREVIOUSLY_DENIED_FINE_LOCATION, false);
    }

    public void setPreviouslyDeniedFineLocation(boolean denied) {
        preferences.edit().putBoolean(PREF_PREVIOUSLY_DENIED_FINE_LOCATION, denied).apply();
    }

    public boolean getPreviouslyDeniedBluetoothConnect() {
        return preferences.getBoolean(PREF_PREVIOUSLY_DENIED_BLUETOOTH_CONNECT, false);
    }

    public void setPreviouslyDeniedBluetoothConnect(boolean denied) {
        preferences.edit().putBoolean(PREF_PREVIOUSLY_DENIED_BLUETOOTH_CONNECT, denied).apply();
    }

    public int getNearByDeviceDenialCount() {
        return preferences.getInt(PREF_NEAR_BY_DEVICE_DENIAL_COUNT, 0);
    }

    public void setNearByDeviceDenialCount(int count) {
        preferences.edit().putInt(PREF_NEAR_BY_DEVICE_DENIAL_COUNT, count).apply();
    }

    public int getCameraDenialCount() {
        return preferences.getInt(PREF_CAMERA_DENIAL_COUNT, 0);
    }

    public void setCameraDenialCount(int count) {
        preferences.edit().putInt(PREF_CAMERA_DENIAL_COUNT, count).apply();
    }
}
