package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.permissions.IOnProminentDisclosuresCompleted;
import com.brivitra.patientengagement.core.pushnotifications.IEnableDetailedPushCallback;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.session.theme.models.ThemeSettings;
import com.brivitra.patientengagement.core.utilities.AuditUtil;
import com.brivitra.patientengagement.core.utilities.file.IOnDownloadFileListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * Interface for the MyChartRef component api
 */
public interface IMyChartRefComponentAPI extends IComponentAPI {
    /** Namespace for Broadcasting Intents in the MyChartRef component */
    String BROADCAST_NAMESPACE = "epic.mychart.android.library.broadcast.";
    /** Broadcast Action to indicate that the community connection of a patient has been updated.  This will typically either create a new connection, or otherwise update user credentials. */
    String ACTION_COMMUNITY_CONNECTION_UPDATE = BROADCAST_NAMESPACE + "IMyChartRefComponentAPI#ACTION_COMMUNITY_CONNECTION_UPDATE";
    /** Broadcast Action to indicate that the application should refresh the banner that contains information on why a community connection is requires */
    String ACTION_REFRESH_COMMUNITY_BANNER = BROADCAST_NAMESPACE + "IMyChartRefComponentAPI#ACTION_UPDATE_COMMUNITY_REFRESH_BANNER";
    /** Extra to pass info to ACTION_UPDATE_COMMUNITY_REFRESH_BANNER on what the banner message should be */
    String EXTRA_COMMUNITY_REFRESH_BANNER_INFO = "IMyChartRefComponentAPI#EXTRA_COMMUNITY_REFRESH_BANNER_INFO";
    /** Broadcast Action that reloads the FCMListenerService's connection to webservices, this is
     * so we can refresh the push token when FireBase gets a refresh token request*/
    String ACTION_FCM_LISTENER_SERVICE_RECEIVED_NOTIFICATION = BROADCAST_NAMESPACE + "IMyChartRefComponentAPI#ACTION_FCM_LISTENER_SERVICE_RECEIVED_NOTIFICATION";
    /** Broadcast Action to tell H2GHCConnectFragment to refresh the webview content */
    String ACTION_REFRESH_H2G_DATA = BROADCAST_NAMESPACE + "IMyChartRefComponentAPI#ACTION_REFRESH_H2G_DATA";

    /**Broadcast Action to notify that Account Settings changes have been posted**/
    String ACTION_REFRESH_ACCOUNT_SETTINGS = BROADCAST_NAMESPACE + "IMyChartRefComponentAPI#ACTION_REFRESH_ACCOUNT_SETTINGS";

    /**
     * Broadcast action to reload the care team widget.
     */
    String ACTION_RELOAD_CARE_TEAM_WIDGET = BROADCAST_NAMESPACE + "IMyChartRefComponentAPI#ACTION_RELOAD_CARE_TEAM_WIDGET";
    /**
     * Used for the activity launcher to open the Android settings page for permissions
     */
    int ANDROID_SETTINGS_REQUEST_CODE = 1500;

    /**
     * Used for the activity launcher to open the Google Health Connect settings page for permissions
     */
    int GOOGLE_HEALTH_CONNECT_REQUEST_CODE = 7783;

    /**
     * Used to denote whether or not Health Connect has access in the background
     */
    enum HealthConnectBackgroundAccessStatus {
        /**
         * Each constant carries an explicit integer so the status can be stored and read back as a
         * number; getEnum maps that number back, so these values must stay unique and must not be
         * renumbered once persisted.
         */
        UNKNOWN(0),
        /**
         * The user turned down the prominent disclosure shown before the Health Connect permission
         * request, so no permission request followed.
         */
        PROMINENT_DISCLOSURE_DECLINED(1),
        /**
         * The disclosure was accepted but the permission itself was refused.
         */
        PERMISSION_DECLINED(2),
        GRANTED(3),
        /**
         * Power saver and app hibernation are listed apart from GRANTED, so background access can
         * fail even after the permission has been given.
         */
        POWER_SAVER_MODE(4),
        APP_HIBERNATION_ENABLED(5);

        /**
         * Held separately from ordinal() so that reordering or inserting constants does not change
         * the stored numbers.
         */
        private final int _value;

        HealthConnectBackgroundAccessStatus(int value) {
            _value = value;
        }

        /**
         * Gives the stable number to persist; pair it with getEnum when reading back rather than
         * using ordinal().
         */
        public int getValue() {
            return _value;
        }

        /**
         * Linear search over values(); with six constants the cost is trivial, but values() clones
         * the array on each call.
         */
        public static HealthConnectBackgroundAccessStatus getEnum(int value) {
            // The first match wins, so duplicate numbers would make the later constant unreachable
            // from getEnum.
            for (HealthConnectBackgroundAccessStatus status : values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }

            // Any number with no matching constant, for example 9 or -1, reads back as UNKNOWN
            // rather than throwing, so stale or corrupt stored values degrade quietly.
            return UNKNOWN;
        }
    }

    /**
     * Gets the app display name for String substitution strings.
     *
     * @param applicationContext Application context
     * @return The app display name
     */
    String getAppDisplayName(Context applicationContext);

    /**
     * Returns the drawable to be displayed on the launch screen.
     *
     * @return The drawable to be displayed on the launch screen. Will return a default placeholder if nothing has been set
     */
    Drawable getBrandingSplashImage();

    /**
     * Get true if the app should suppress notification prompts that exceed the accepted maximum.
     *
     * @param applicationContext Application context
     * @return true if extra notification prompts from Epic should be suppressed
     */
    boolean shouldSuppressNotificationsOnboarding(Context applicationContext);

    /**
     * Get true if the app should suppress printing prompts
     *
     * @param applicationContext Application context
     * @return true if extra printing prompts from Epic should be suppressed
     */
    boolean shouldSuppressPrintingOnboarding(Context applicationContext);


    /**
     * Checks if the Card with the App Review UI should be displayed
     *
     * @return True if the Card with App Review UI should be displayed
     */
    boolean shouldDisplayAppReviewCard();


    /**
     * Sets whether allow the Card with the App Review UI to be shown
     *
     * @param appReviewCardHidden False if allow Card with App Review UI to be shown
     */
    void setAppReviewCardDismiss(boolean appReviewCardHidden);

    /**
     * Get the theme to use for this organization.
     *
     * @param currentOrgId     The ID of the organization to use the theme for.
     * @param orgThemeSettings The org theme settings to use for this theme.
     * @return A theme.
     */
    @NonNull
    IPETheme getMyChartTheme(String currentOrgId, @NonNull List<ThemeSettings> orgThemeSettings, @NonNull String dckId, boolean useNewBrand, IPEPhonebookEntry currentOrg);

    /**
     * Get an Intent for the language picker activity for this app
     *
     * @param applicationContext Application context
     * @param userContext        The UserContext to pick the language for
     * @return Intent for the language picker activity
     */
    Intent getLanguagePickerIntent(Context applicationContext, @NonNull UserContext userContext);

    /**
     * Get an Intent for the organization selection activity for this app
     *
     * @param applicationContext Application context
     * @return Intent for the organization selection activity
     */
    Intent getOrgSelectionIntent(Context applicationContext);

    /**
     * Get the date from a properly formatted date String by the server.
     *
     * @param date The String representation of the desired date.
     * @return The parsed date.
     */
    Date getDateFromServerDateFormat(String date);

    /**
     * Gets whether or not the days of the week on Order cards are displayed as a month week (1st-5th) or weekday (Monday-Friday)
     *
     * @return True if the days of the week on Order cards should be displayed as month week, false if weekday
     */
    boolean isOrderMonthWeekday();

    /**
     * Gets an intent for the Main Activity
     *
     * @param applicationContext Application context
     * @param deepLink           A deep link to pass to the Main activity.
     * @return Intent for the Main Activity
     */
    Intent getMainActivityIntent(Context applicationContext, IDeepLink deepLink);

    /**
     * Get a boolean explaining whether a Parent Can Proxy Child
     *
     * @param applicationContext Application context
     * @return boolean explaining whether a Parent Can Proxy Child
     */
    Boolean hasDynamicPatientAccessList(@NonNull Context applicationContext);

    /**
     * Checks if the user has permission to access RPM and Female Health Questionnaires.
     * @param patientContext The patient context to check for component access.
     * @return The access result for component access.
     */
    ComponentAccessResult hasAccessForHealthAdvisoryActivity(@Nullable PatientContext patientContext);

    /**
     * Gets the intent to open for RPM and Female Health Questionnaires.
     * @param patientContext The PatientContext associated with the Questionnaire.
     * @param context Application context.
     * @param redZoneUrl The redZoneUrl for the URL set up by the user.
     * @param jSessionId The ID of the session.
     * @param patientId FHQ patient ID.  Send null for RPM.
     * @param patientDob FHQ patient date of birth.  Send null for RPM.
     * @return The created intent
     */
    @Deprecated Intent getHealthAdvisoryActivityIntent(@Nullable PatientContext patientContext, Context context, String redZoneUrl, String jSessionId, String patientId, String patientDob);

    /**
     * Check if the user is accessing the App for the first time for the current version.
     *
     * @param applicationContext Application context
     * @return true if the user has not viewed the EULA for this version before, false if they have
     */
    boolean getEulaAccepted(Context applicationContext);

    /**
     * Save that the user has viewed the EULA for this version of the app
     */
    void setEulaAccepted();

    /**
     * Returns whether to hide the EULA checkbox
     * once a user has accepted the EULA
     *
     * @return Whether or not to hide the EULA checkbox
     */
    boolean getShouldHideEulaCheckbox();

    /**
     * Clear all cookies that are associated with the given domain
     *
     * @param domain               Domain for which to clear cookies for
     * @param removeProxyAuthToken Whether or not to remove the proxy auth token cookie
     */
    void clearCookiesInDomain(String domain, boolean removeProxyAuthToken);

    /**
     * Save the current user's individual preference for what notifications should be sent.
     *
     * @param preferenceString The String representation of the notification preferences.
     * @param patientId        The patient ID.
     * @return The task saving the notification preferences.
     */
    AsyncTask saveNotificationPreferences(String preferenceString, String patientId);

    /**
     * Clear the Phonebook Cache
     */
    void clearPhonebookCache();

    /**
     * Get an Intent for any preferences settings that this app has.
     *
     * @param applicationContext Application context
     * @return Intent, or null to indicate that this app does not support preferences.
     */
    @Nullable
    Intent getAppPreferencesIntent(Context applicationContext);

    /**
     * Gets whether this app has a preferences intent
     *
     * @param applicationContext Application context
     * @return True if this app has a preferences intent
     */
    boolean hasAppPreferencesIntent(Context applicationContext);

    /**
     * Gets the intent used to launch the set passcode flow.
     *
     * @param context The Android context.
     * @return The intent used to launch the set passcode flow.
     */
    Intent getSetPasscodeIntent(Context context);

    /**
     * Removes the biometric login for the given RecordSchema user.
     * @param context The context of the devices
     * @param userId The user id of the patient
     */
    void removeBiometricLogin(@NonNull Context context, @NonNull String userId);

    /**
     * Describes the types of secondary login methods.
     */
    enum SecondaryLoginMethod {
        /**
         * The order of declaration is also the ordinal order, so code that sorts or compares these
         * methods by ordinal depends on it staying PASSCODE, BIOMETRIC, PASSKEY.
         */
        PASSCODE,
        BIOMETRIC,
        PASSKEY
    }

    /**
     * Checks whether the biometrics token should be invalidated for a given error message.
     * @param errorMessage The error message.
     * @return True if the biometrics token should be invalidated.
     */
    boolean shouldInvalidateBiometricTokenOnError(String errorMessage);

    /**
     * Removes any stored secondary login for the given patient
     *
     * @param applicationContext The application context.
     * @param patientId The patient ID opened from slash screen (not necessarily in MCKeyList).  If null,
     * removes for all patients.
     */
    void removeSecondaryLogin(@NonNull Context applicationContext, @Nullable String patientId);

    /**
     * Checks whether the user has viewed Secondary Login training.
     *
     * @return If user viewed Secondary Login training set to True else False.
     */
    boolean hasUserViewedSecondaryLogin();

    /**
     * Sets the secondary login training viewed.
     */
    void setSecondaryLoginViewed();

    /**
     * Sets a boolean to remember if the secondary login alert has been dismissed/setup before.
     */
    void setPreventSecondaryLoginAlert();

    /**
     * Gets the available secondary login methods.
     *
     * @param context The Android context.
     * @return The available secondary login methods.
     */
    List<SecondaryLoginMethod> getAvailableSecondaryLoginMethodsToSetUp(Context context);

    /**
     * Returns whether Secondary Login is enabled on this org for other Account holders
     *
     * @return If Secondary Login is enabled on this org for other Account holders
     */
    boolean isSecondaryLoginEnabledForOtherUser();

    /**
     * If Biometrics security is enabled and authentication was successful, continue with encrypting keys and setting other preferences.
     *
     * @param userId The relevant account's user ID.
     */
    void didSucceedBiometricLogin(String userId);

    /**
     * If passcode security is enabled and authentication was successful, continue with encrypting keys and setting other preferences.
     * @throws Exception When trying to setup device for encryption
     * @param applicationContext The application context.
     */
    void setupDeviceForEncryption(Context applicationContext) throws Exception;

    /**
     * Removes the biometric login for the favorite organizations.
     *
     * @param applicationContext The application context.
     */
    void removeBiometricLoginForFavoriteOrgs(@NonNull Context applicationContext);

    /**
     * Get the WPR ID for the given user ID that should identify as the "self" person in this org
     *
     * @param userId - User ID for the given person
     * @param isModifiableAccessAccount - Whether the given user ID is a modifiable access account
     * @return The given user's WprProviderId to be used as the "self" person for this org
     */
    @Nullable
    String getDefaultPersonWprId(String userId, Boolean isModifiableAccessAccount);

    /**
     * Set the WPR ID for the given user ID to identify as the "self" person in this org
     *
     * @param userId - User ID for the given person
     * @param defaultWprId - Default WPR ID
     */
    void setDefaultPersonWprId(String userId,  @Nullable String defaultWprId);

    /**
     * Store a device-local string
     *
     * @param key The key to store the value with
     * @param value The value to store
     * @param preferenceContainedHealthData Whether the preference value contains sensitive health data
     */
    void setDeviceStoredString(String key, String value, boolean preferenceContainedHealthData);

    /**
     * Retreive a device-local string
     *
     * @param key The key to lookup with
     * @return The device-local string object if it exists, null otherwise
     */
    String getDeviceStoredString(String key, boolean isEncrypted);

    /**
     * Remove a device-local string
     *
     * @param key The key to remove
     */
    void removeDeviceStoredString(String key);

    /**
     * Invalidate cached alerts for a patient
     *
     * @param applicationContext Application context
     */
    void invalidateAlertsForPatient(Context applicationContext);

    /**
     * Increments local variable tracking login attempts
     */
    void incrementLoginCounter();

    /**
     * Loads all phonebook entries.
     *
     * @param applicationContext Application context
     * @param onWebServiceCompleteListener The listener to invoke when the call succeeds or fails.
     */
    void loadAllPhonebookEntries(Context applicationContext, OnWebServiceCompleteListener<List<IPEPhonebookEntry>> onWebServiceCompleteListener);

    /**
     * Gets a list of cached phonebook entries.
     *
     * @return  A list of cached phonebook entries. Null if no cache is found.
     */
    @Nullable
    List<IPEPhonebookEntry> getCachedPhonebookEntries();

    /**
     * Gets list of cached phonebook organizations that are a part of MyChart Central.
     *
     * @return All cached phonebook entries that are associated with MyChart Central.
     */
    @Nullable
    List<IPEPhonebookEntry> getCachedMyChartCentralPhonebookEntries();

    /**
     * returns whether the organization supports branded app push notifications.
     * @return true if it does, false if we should use the default push notification behavior.
     */
    boolean supportsBrandedAppPushNotifications();

    /**
     * Removes the web server from the tracked preferred ones based on the org linking ID
     *
     * @param applicationContext Application contect
     * @param orgLinkingID       -Org Linking ID
     */
    void removeWebServerFromPreferred(Context applicationContext, String orgLinkingID);

    /**
     * Starts scanning an organization selection QR code
     *
     * @param applicationContext Application context
     */
    void scanOrgSelectQRCode(Context applicationContext);

    /**
     * Gets the application keys.
     *
     * @return The application keys.
     */
    List<String> getApplicationKeys();

    /**
     * Checks if user has viewed Notifications Onboarding page.
     *
     * @return If user viewed Notifications Onboarding page.
     */
    boolean hasUserViewedNotificationsOnboarding();

    /**
     * Sets the Notifications Onboarding page as viewed.
     */
    void setNotificationsOnboardingViewed();

    /**
     * Checks if user has viewed App Hibernation Onboarding page.
     *
     * @return If user viewed App Hibernation Onboarding page.
     */
    boolean hasUserViewedAppHibernationOnboarding();

    /**
     * Sets the App Hibernation Onboarding page as viewed.
     */
    void setAppHibernationOnboardingViewed();

    /**
     * Checks if user has viewed Location Onboarding page.
     *
     * @return If user viewed Location Onboarding page.
     */
    boolean hasUserViewedLocationOnboarding();

    /**
     * Sets the Location Onboarding page as viewed.
     */
    void setLocationOnboardingViewed();

    /**
     * Gets the monitored appointment CSN from an item in the Home Feed.
     * Note: This requires an access token.
     *
     * @param applicationContext The Application Context.
     * @return The monitored appointment CSN, null if not found.
     */
    String getMonitoredAppointmentCSN(Context applicationContext);

    /**
     * Gets whether the Health Connect Background Access Card has been dismissed.
     *
     * @return True if the Health Connect Background Access Card has been dismissed.
     */
    boolean getHealthConnectBackgroundAccessCardDismissed();

    /**
     * Set the Health Connect Background Access Card State
     * @param shouldShow {@code true} if the card should not be shown
     */
    void setHealthConnectBackgroundAccessCardDismissed(boolean shouldShow);

    /**
     * Gets the Health Connect Background Access Status
     * @return the {@link HealthConnectBackgroundAccessStatus}
     */
    HealthConnectBackgroundAccessStatus getHealthConnectBackgroundAccessStatus();

    /**
     * Updates the Health Connect Background Access Status
     * @param activity The Calling Activity
     * @param isProminentDisclosureNeeded If we should fire the Prominent Disclosure
     */
    void updateHealthConnectBackgroundAccessStatus(ComponentActivity activity, boolean isProminentDisclosureNeeded);

    /**
     * Handles displaying the prominent disclosures for Health Connect and then firing the permission request
     * @param context The Calling context
     * @param permissions The permissions being requested
     * @param onProminentDisclosuresCompleted The callback
     * @return Boolean True if we are displaying the prominent disclosure
     */
    boolean handleProminentDisclosure(
        Context context,
        String[] permissions,
        IOnProminentDisclosuresCompleted onProminentDisclosuresCompleted
    );

    /**
     * Returns the last privacy policy update instant that was communicated to patients.
     *
     * @return The last privacy policy update instant that was communicated to patients.
     */
    @Nullable ZonedDateTime getLastPrivacyPolicyUpdateInstantEpicSubmitted();

    /**
     * Gets the logo to be used on the login screen.
     *
     * @return the logo drawable resource to be displayed on the login screen. Uses a default placeholder if nothing has been set.
     */
    int getBrandingLoginLogo();

    /**
     * Gets the logo to be used as the avatar associated with the welcome message.
     *
     * @return the logo drawable resource to be displayed as the welcome message avatar. Uses a default placeholder if nothing has been set.
     */
    int getBrandingWelcomeLogo();

    /**
     * Converts a logo Bitmap to a portrait resolution.
     *
     * @param context The Android context.
     * @param logo The Bitmap representation of an organization's logo.
     * @param bgColor The organization's background color.
     * @param textColor The organization's foreground color.
     * @return The Bitmap representation of the organization's logo in portrait orientation.
     */
    @Nullable Bitmap convertToPortraitBitMap(@NonNull Context context, @Nullable Bitmap logo, @ColorInt int bgColor, @ColorInt int textColor, int width, int height);

    /**
     * Denys the updated terms and conditions required by the organization.
     *
     * @param listener The onDeactivateAccount listener.
     */
    void denyTermsConditions(final IOnboardingComponentAPI.IOnDeactivateAccountListener listener);

    /**
     * Sets whether the user accepted the updated Org T&C.
     *
     * @param listener The onAcceptOrgTermsConditions listener.
     */
    void setUserAcceptedOrgTermsConditions(final IOnboardingComponentAPI.IOnAcceptOrgTermsConditionsListener listener);

    /**
     * Sets whether the user declined the updated Org T&C.
     */
    void setUserDeclinedOrgTermsConditions();

    /**
     * Gets the org's terms and conditions.
     *
     * @param ignoreCache Whether the cached org terms and conditions should be ignored (used for pull-to-refresh).
     * @param onGetOrgTermsConditionsListener The onGetOrgTermsConditions listener.
     */
    void getOrgTermsConditions(final boolean ignoreCache, final IOnboardingComponentAPI.IOnGetOrgTermsConditionsListener onGetOrgTermsConditionsListener);

    /**
     * Sets biometrics opt in
     *
     * @param listener The callback listener upon completion.
     */
    void setBiometrics(final IOnboardingComponentAPI.IOnEnableBiometricsListener listener);

    /**
     * Returns the web CSS color keys for the given branded color.
     *
     * @return A list of web CSS color keys.
     */
    List<String> getWebCSSColorKeys(IPETheme.BrandedColor brandedColor);

    /**
     * Gets notification whether the current user is a self-submitted customer looking at the homepage
     *
     * @return notification whether the current user is a self-submitted customer looking at the homepage.
     */
    boolean isSelfSubmittedCustomerUsingHomepage();

    /**
     * Checks whether the current user has the pre-login Covid status needs access token enabled in the organization preferences
     *
     * @return Whether the current user has the pre-login Covid status needs access token enabled.
     */
    boolean hasPreloginCovidStatusToken();

    /**
     * Gets notification whether the current user is epic submitted
     *
     * @return notification whether the current user is epic submitted.
     */
    boolean isEpicSubmittedApp();

    /**
     * Whether the toolbar should be hidden in the app.
     *
     * @return Whether to hide the toolbar.
     */
    boolean shouldHideToolBar();

    /**
     * Returns whether the user has finished pre-login onboarding.
     *
     * @param applicationContext Application context.
     * @return Whether pre-login onboarding has been completed.
     */
    boolean hasUserViewedPreLoginOnboarding(Context applicationContext);

    /**
     * Get whether or not the language picker should be available.
     *
     * @param applicationContext Application context
     * @return Whether or not the language picker should be available.
     */
    Boolean isLanguagePickerAvailable(@NonNull Context applicationContext);

    /**
     * Checks whether the share warning should be shown.
     *
     * @return True if the share warning should be shown.
     */
    boolean shouldShowShareWarning();

    /**
     * Disables the share warning.
     */
    void disableShareWarning();

    /**
     * Verifies if the app is exempted from hibernation
     *
     * @param context The Android Context
     * @return If the app is exempted from hibernation
     */
    boolean isAppExemptedFromHibernation(Context context) throws ExecutionException, InterruptedException, TimeoutException;

    /**
     * Try to download the file associated with the given information.  The result will be opened upon completion of the download.
     *
     * @param activity The calling activity
     * @param permissionRequestLauncher Permission request list launcher
     * @param base64EncodedString The base64-encoded string representation of the file contents.
     * @param filename The name of the file to write the download to.
     * @param base64EncodedString2 The file contents as bytes.
     * @param isSecureLink Whether the link should contain secure health data or not.
     * @param listener The onDownloadFile listener.
     */
    void tryDownloadFileWithPermissionCheck(@NonNull final FragmentActivity activity,
                                            @Nullable final ActivityResultLauncher<Intent> permissionRequestLauncher,
                                            final String base64EncodedString, final String filename,
                                            final byte[] base64EncodedString2, final boolean isSecureLink,
                                            final IOnDownloadFileListener listener);

    /**
     * Checks if the user is currently accessing MyChart through the mobile app via
     * push notification.
     *
     * This should only be used when trying to determine if a deep link originated from
     * a push notification or from any other means of the mobile app. Do NOT use this
     * to perform any specific actions specific to the notification, instead use the
     * OnCacheLoadListener for the relevant notification thread.
     *
     * @return whether the user is currently accessing MyChart through push notification.
     */
    boolean isDeepLinkComingFromPushNotification();

    /**
     * Saves the user to the web server's preference whether to receive detailed push notification
     *
     * @param encryptionContext Context used for preference encryptionContext and possible toast
     * @param userContext       The UserContext to update preference for.
     * @param isChecked This should be a boolean value for if the preference for detailed push notification.
     * @param callback Provides the server response to updating the preference for if user has successfully updated their preference.
     */
    void saveDetailedPushNotifications(
        @Nullable Context encryptionContext,
        @NonNull UserContext userContext,
        boolean isChecked,
        @Nullable IEnableDetailedPushCallback callback
    );

    /**
     * Writes an audit entry to the WPR.
     *
     * @param logType     The log type.
     * @param actionType  The command action type.
     * @param auditString The audit string.
     * @param forceSend   Whether the audit should be sent right away.
     */
    void auditToWpr(@NonNull AuditUtil.LogType logType, @NonNull AuditUtil.CommandActionType actionType, @NonNull String auditString, boolean forceSend);

    /**
     * Checks whether the sign up workflow can be launched for the given organization.
     *
     * @param organization The phonebook entry of the organization.
     * @return Whether the sign up workflow can be launched.
     */
    boolean canLaunchSignUpWorkflow(IPEPhonebookEntry organization);

    /**
     * Builds a detailed view for a provider.
     *
     * @return The provider detailed view.
     */
    View getProviderDetailedView(Context context, String providerId, String providerName, String providerTitle, String photoUrl,
                                 String organizationId, boolean isPcp, boolean showPhoto, boolean showSpecialty, boolean isExternal,
                                 String specialty, boolean isClickable, String departmentName, String departmentId);

    /**
     * Handles a change of the preferred organizations.
     */
    void handlePreferredOrganizationsChanged();
}
