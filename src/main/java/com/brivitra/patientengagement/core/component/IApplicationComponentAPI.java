package com.brivitra.patientengagement.core.component;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.locales.PELocale;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

/**
 * Abstraction of global aspects of the host application MyChart or Bedside
 */
public interface IApplicationComponentAPI extends IComponentAPI {

    /**
     * Prefix of the broadcast actions sent by the host application
     */
    String BROADCAST_NAMESPACE = "com.brivitra.patientengagement.application.broadcast.";
    /**
     * Full action strings are the namespace prefix followed by the interface and action name, so
     * receivers must match the whole string.
     */
    String ACTION_ACTIVITY_RESUMED = BROADCAST_NAMESPACE + "IApplicationComponentAPI#ACTION_ACTIVITY_RESUMED";
    String ACTION_APP_FOREGROUNDED = BROADCAST_NAMESPACE + "IApplicationComponentAPI#ACTION_APP_FOREGROUNDED";

    /**
     * Gets the current user context.
     *
     * @return The current user context.
     */
    @Nullable
    UserContext getCurrentUserContext();

    /**
     * Gets the current patient context.
     *
     * @return The current patient context.
     */
    @Nullable
    PatientContext getCurrentPatientContext();

    /**
     * Gets the application's default theme.
     *
     * @return The application's default theme.
     */
    IPETheme getDefaultTheme();

    /**
     * Gets whether the current app is a not authenticated application session.
     *
     * @return Whether the current app is a not authenticated application session.
     */
    boolean isNotAuthenticated();

    /**
     * Gets whether the current app is a fully authenticated application session.
     *
     * @return Whether the current app is a fully authenticated application session.
     */
    boolean isFullyAuthenticated();

    /**
     * Whether the Application is an internal build.
     *
     * @return Whether the Application is an internal build.
     */
    boolean isInternalBuild();

    /**
     * @return true when the app is branded for a single organization.
     */
    boolean isBrandedApp();

    /**
     * Starts the app's idle timer.
     */
    void startIdleTimer();

    /**
     * Stops the app's idle timer.
     */
    void stopIdleTimer();

    /**
     * Returns true if the app's idle timeout occurred.
     *
     * @return True if the app's idle timeout occurred.
     */
    default boolean isTimeout() {
        // Defaults to false, so hosts that do not override this never report a timeout.
        return false;
    }

    /**
     * Resets the app's idle timer.
     */
    void resetIdleTimer();

    /**
     * Switches the current PEPerson in the app.
     *
     * @param context Context for touching UI if necessary
     * @param person The person to switch to.
     */
    void switchCurrentPerson(Context context, IPEPerson person);

    /**
     * Logs the user out of the app and clears the app's state.
     * @param context Context.
     * @param onCompleteCallback Callback to run when logout is complete.
     */
    void logout(@NonNull Context context, @Nullable Runnable onCompleteCallback);

    /**
     * Convenience overload that logs out with no completion callback.
     */
    default void logout(@NonNull Context context) {
        logout(context, null);
    }

    /**
     * Clears the current login session.
     */
    void clearLoginSession(@Nullable Context context);

    /**
     * @return Whether the app should enable the logout button.
     */
    default boolean shouldEnableLogoutButton() {
        return true;
    }

    /**
     * Returns the application key.
     *
     * @return A string representing the application key.
     */
    String getApplicationKey();

    /**
     * Returns the application type: MyChart or Bedside.
     *
     * @return ApplicationType.
     */
    ApplicationType getApplicationType();

    /**
     * Gets whether this is an Epic submitted application.
     *
     * @return Whether this is an Epic submitted application.
     */
    boolean isEpicSubmittedApp();

    /**
     * Gets whether this is a Self submitted application.
     *
     * @return Whether this is a Self submitted application.
     */
    boolean isSelfSubmittedApp();

    /**
     * Returns whether this app is using a custom server.
     *
     * @return True if this app is using a custom server.
     */
    boolean isUsingCustomServer();

    /**
     * Returns whether a custom server is enabled for this app.
     *
     * @return True if a custom server is enabled.
     */
    boolean isCustomServerEnabled();

    /**
     * Gets the Application level context.
     *
     * @return The Application level context.
     */
    Context getAppContext();

    /**
     * Gets the underlying android application associated with the component.
     * @return The android application associated with the component.
     */
    @NonNull
    Application getApplication();

    /**
     * Gets if the license associated with the test Application has expired.
     *
     * @return True for a test Applications whose license has expired. False otherwise.
     */
    default boolean isTestLibraryExpired() {
        return false;
    }

    /**
     * Gets whether app review mode is enabled.
     *
     * @return True if app review mode is enabled.
     */
    default boolean isAppReviewModeEnabled() {
        return false;
    }

    /**
     * Gets if printing is supported for this application.
     *
     * @return True if printing is supported.
     */
    default boolean isPrintingSupported() {
        return false;
    }

    /**
     * Gets the branded application's associated organization ID.
     *
     * @return The branded application's associated organization ID.
     */
    String getBrandedAppOrgId(Context context);

    /**
     *
     * @return The display name of the application.
     */
    String getAppDisplayName(Context context);

    /**
     * Gets the URL of the privacy policy.
     *
     * @return The privacy policy URL, or null.
     */
    @Nullable
    String getPrivacyPolicyURL();

    /**
     * Gets the PELocale of the application.
     *
     * @return The PELocale of the application
     */
    default @NonNull PELocale getCurrentLocale() {
        // Hosts that do not override this default to English US.
        return PELocale.getEnglishUS();
    }

    /**
     * Updates the resources of the context to the locale the app currently shows.
     */
    @SuppressWarnings("deprecation")
    default void updateResourcesForCurrentLocale(@NonNull Context context) {
        android.content.res.Resources resources = context.getResources();
        android.content.res.Configuration configuration = resources.getConfiguration();
        configuration.setLocale(getCurrentLocale().toLocale());
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Gets a Context which returns the correct locale for string ID lookups based on app configuration.
     *
     * @return A Context which returns the correct locale for string ID lookups.
     */
    default @NonNull Context getCurrentLocaleAwareContext(@NonNull Context baseContext) {
        // Returns the base context unchanged unless the host applies a locale.
        return baseContext;
    }

    /**
     * Gets the default locale of the application.
     *
     * @return The default locale of the application
     */
    default @NonNull PELocale getDefaultLocale() {
        return PELocale.getEnglishUS();
    }

    /**
     * @return Whether the custom server is strictly dotnet.
     */
    default boolean isServerDotNetOnly() {
        return false;
    }

    /**
     * Gets the application's identifier.
     *
     * @return The application's identifier.
     */
    default String getApplicationId() {
        // Empty string by default when the host does not supply an identifier.
        return "";
    }

    /**
     * Empty string by default when the host does not supply a device identifier.
     */
    default String getDeviceUId() {
        return "";
    }

    /**
     * Empty string by default when the host does not supply a device name.
     */
    default String getDeviceName() {
        return "";
    }

    /**
     * Gets whether the application supports demo mode.
     *
     * @return Whether the application supports demo mode.
     */
    default boolean isDemoModeEnabled() {
        return false;
    }

    /**
     * Applies the stored preferred locale to the app.
     *
     * @param context Android context
     */
    default void applyStoredPreferredLocale(@NonNull Context context, @NonNull IPEPhonebookEntry defaultProvider) {}

    /**
     * Recomputes the locale related properties for the app.
     */
    default void recomputeLocales(@NonNull Context context) {}

    /**
     * Gets a debug description of the current locale settings.
     *
     * @param context Android context
     * @param useFullDescription If true this method will return a multi-line description, if false single-line.
     * @return A debug description of the locale settings
     */
    default @NonNull String getLocaleSettingsDebugDescription(Context context, boolean useFullDescription) {
        return "";
    }

    /**
     * Gets the MyChart locale that is configured by the end server.
     *
     * @return The MyChart locale that is configured by the end server
     */
    default @NonNull PELocale getServerLocale() {
        return PELocale.getEnglishUS();
    }

    /**
     * Tells whether saving the username is disabled.
     */
    default boolean isSaveUsernameDisabled() {
        return false;
    }

    /**
     * Null by default, meaning no launch scheme is provided.
     */
    default @Nullable String getAppLaunchScheme(@Nullable Context context) {
        return null;
    }

    /**
     * Tells which type of token to use for the session ticket
     */
    default TokenType getTokenTypeForSessionTicket() {
        // Session tickets use the legacy MyChart token unless the host overrides this.
        return TokenType.MyChartLegacyTicket;
    }

    /**
     * @return the currently applied locale override, or null.
     */
    default @Nullable PELocale getCurrentLocaleOverride() { return null; }

    /**
     * @return command locale
     */
    default @NonNull PELocale getCommandLocale() {return PELocale.getEnglishUS();}

    /**
     * @return formatter locale (for DATE/TIME/NUMBER formatter)*
     */
    default @NonNull PELocale getFormatterLocale() {return PELocale.getEnglishUS();}

    /**
     * @return currency formatter locale (for getting the currency and simple string of the number/amount)*
     */
    default @NonNull PELocale getCurrencyFormatterLocale() {return PELocale.getEnglishUS();}
}
