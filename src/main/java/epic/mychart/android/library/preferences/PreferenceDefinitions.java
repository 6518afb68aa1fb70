/*
 * Builds, once at class load, the fixed catalogue of settings screens as ordered lists of titled
 * sections. Each section holds toggle, editable, action, phonebook or date preferences, and a
 * separate fixed list holds the named org info endpoints. Two catalogues are built: a basic one
 * with three sections and seven preferences, and a full one with five sections and twenty-four
 * preferences. The four date preferences read and write their values through private static
 * getters and setters. These forward to the onboarding component API from
 * ComponentAPIGlobalsKt.getOnboardingApi and do nothing when that API is absent. Callers only
 * reach the lists through the static getters.
 */
package epic.mychart.android.library.preferences;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;
import com.brivitra.patientengagement.core.component.util.ComponentAPIGlobalsKt;

import epic.mychart.android.library.R;
import epic.mychart.android.library.preferences.date.DatePreference;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * Provides definitions for all the app preferences, to allow for constructing lists of preferences
 */
@SuppressWarnings("unused")
public abstract class PreferenceDefinitions {

    // Named org info endpoints that can be selected as the custom server
    private static final List<OrgInfoEndpoint> orgInfoEndpoints;
    static {
        // Entries keep insertion order, so anything built from this list shows QA first and
        // Floaters last. There are six entries, each pairing a display label with the URL of an
        // org info XML document.
        ArrayList<OrgInfoEndpoint> endpoints = new ArrayList<>();
        endpoints.add(new OrgInfoEndpoint("QA", "https://test-server.example/orginfo-qa.xml"));
        endpoints.add(new OrgInfoEndpoint("Dev", "https://test-server.example/orginfo-dev.xml"));
        endpoints.add(new OrgInfoEndpoint("Staging", "https://test-server.example/orginfo-staging.xml"));
        endpoints.add(new OrgInfoEndpoint("Prod", "https://prod-server.example/app/orginfo.xml"));
        endpoints.add(new OrgInfoEndpoint("ProdBackup", "https://prod-backup.example/app/orginfo.xml"));
        endpoints.add(new OrgInfoEndpoint("Floaters", "https://test-server.example/pb.xml"));

        // The field is final, so this single assignment fixes which list object every caller of
        // getOrgInfoEndpoints receives for as long as the class is loaded.
        orgInfoEndpoints = endpoints;
    }
    /**
     * Returns the one ArrayList built above rather than a copy, so every caller sees the same six
     * entries, and a change made through any reference is seen by all later callers.
     */
    public static List<OrgInfoEndpoint> getOrgInfoEndpoints() {
        return orgInfoEndpoints;
    }

    /**
     * Both section lists are final and assigned exactly once in the static block below. The basic
     * list holds a reduced subset of the full list's preferences, built as separate objects rather
     * than shared ones.
     */
    private static final List<PreferenceSection> basicSections;
    private static final List<PreferenceSection> allSections;

    static {
        // Each section's preference list uses double-brace initialization: an anonymous ArrayList
        // subclass whose instance initializer calls add for each entry. Preferences therefore
        // appear in a section in the order written here. In this static context no enclosing
        // instance is captured.
        ArrayList<PreferenceSection> preferenceSections = new ArrayList<>();
        // General section of the basic catalogue, with three entries. The About action passes null
        // for its description, and the save username toggle uses the shorter constructor with only
        // a title.
        preferenceSections.add(new PreferenceSection(
                R.string.wp_preferences_generaltitle,
                new ArrayList<BasePreference>() {
                    {
                        // Screenshots Enabled preference
                        add(new FeatureTogglePreference(
                                MyChartPreference.EnableScreenShots,
                                R.string.wp_preferences_screenshots_title,
                                R.string.wp_preferences_screenshots));

                        // Save Username Disabled preference
                        add(new FeatureTogglePreference(
                                MyChartPreference.SaveUsernameDisabled,
                                R.string.wp_preferences_save_username_disabled_title));

                        // About preference
                        add(new ActionPreference(
                                MyChartPreference.About,
                                R.string.wp_menu_about,
                                null));
                    }
                }));

        // Testing section of the basic catalogue: the custom server toggle followed by the
        // editable server address. These are the same two entries that open the full catalogue's
        // testing section.
        preferenceSections.add(new PreferenceSection(
                R.string.wp_preferences_testingheadertitle,
                new ArrayList<BasePreference>() {
                    {
                        // Enable Custom Server preference
                        add(new FeatureTogglePreference(
                                MyChartPreference.EnableCustomServer,
                                R.string.wp_preferences_customserver_switch_title,
                                R.string.wp_preferences_customserver_switch_summary));

                        // Custom Server Address preference
                        add(new EditablePreference(
                                MyChartPreference.CustomServerAddress,
                                R.string.wp_preferences_customserver_title,
                                R.string.wp_preferences_testingsummary));
                    }
                }));

        // Both app mode toggles use the six-argument constructor with a null description and three
        // false flags. The other toggles pass only title and description resources. The full
        // catalogue repeats these same arguments.
        preferenceSections.add(new PreferenceSection(
                R.string.wp_preferences_app_mode_settings_section_title,
                new ArrayList<BasePreference>() {
                    {
                        // App Review Mode preference
                        add(new FeatureTogglePreference(
                                MyChartPreference.AppReviewMode,
                                R.string.wp_preferences_app_review_mode_switch_title,
                                null,
                                false,
                                false,
                                false));

                        // Demo Mode preference
                        add(new FeatureTogglePreference(
                                MyChartPreference.DemoMode,
                                R.string.wp_preferences_demo_mode_switch_title,
                                null,
                                false,
                                false,
                                false));
                    }
                }));

        // The basic catalogue is captured here, after its three sections have been added.
        basicSections = preferenceSections;

        // A fresh list is required before building the full catalogue, because basicSections holds
        // the previous list itself. Adding more sections to that list would also grow the basic
        // catalogue.
        preferenceSections = new ArrayList<>();
        // The full general section repeats the three basic entries in the same order. It then
        // appends six more: custom locale, tool tips, allow all locales, enable search, legacy
        // authentication and mismatched response logging, for nine in all.
        preferenceSections.add(new PreferenceSection(
                R.string.wp_preferences_generaltitle,
                new ArrayList<BasePreference>() {
                    {
                        // Screenshots Enabled preference
                        add(new FeatureTogglePreference(
                                MyChartPreference.EnableScreenShots,
                                R.string.wp_preferences_screenshots_title,
                                R.string.wp_preferences_screenshots));

                        // Save Username Disabled preference
                        add(new FeatureTogglePreference(
                                MyChartPreference.SaveUsernameDisabled,
                                R.string.wp_preferences_save_username_disabled_title));

                        // About preference
                        add(new ActionPreference(
                                MyChartPreference.About,
                                R.string.wp_menu_about,
                                null));

                        // Custom Locale preference
                        add(new EditablePreference(
                                MyChartPreference.CustomLocale,
                                R.string.wp_preferences_custom_locale_title,
                                R.string.wp_preferences_custom_locale_description));

                        // Tool Tips preference
                        add(new ActionPreference(
                                MyChartPreference.ToolTips,
                                R.string.wp_preferences_tool_tips_title,
                                R.string.wp_preferences_tool_tips_description));

                        // Allow All Locales preference
                        add(new FeatureTogglePreference(
                                MyChartPreference.AllowAllLocales,
                                R.string.wp_preferences_allow_all_locales_title,
                                R.string.wp_preferences_allow_all_locales_description));

                        // Enable Search preference
                        add(new FeatureTogglePreference(
                                MyChartPreference.EnableSearch,
                                R.string.wp_preferences_enable_search_title,
                                R.string.wp_preferences_enable_search_description));

                        // Use Legacy Authentication preference
                        add(new FeatureTogglePreference(
                                MyChartPreference.UseLegacyAuthentication,
                                R.string.wp_preferences_headless_auth_switch_title,
                                R.string.wp_preferences_headless_auth_switch_summary));

                        // Disable Logging of Mismatched Responses preference
                        add(new FeatureTogglePreference(
                                MyChartPreference.DisableLoggingOfMismatchedResponses,
                                R.string.wp_preferences_headless_auth_error_logging_title,
                                R.string.wp_preferences_headless_auth_error_logging_title));
                    }
                }));

        // The full testing section extends the basic one with the internal phonebook entry and two
        // health data switches, for five entries in all.
        preferenceSections.add(new PreferenceSection(
                R.string.wp_preferences_testingheadertitle,
                new ArrayList<BasePreference>() {
                    {
                        // Enable Custom Server preference
                        add(new FeatureTogglePreference(
                                MyChartPreference.EnableCustomServer,
                                R.string.wp_preferences_customserver_switch_title,
                                R.string.wp_preferences_customserver_switch_summary));

                        // Custom Server Address preference
                        add(new EditablePreference(
                                MyChartPreference.CustomServerAddress,
                                R.string.wp_preferences_customserver_title,
                                R.string.wp_preferences_testingsummary));

                        // Internal Phonebook preference
                        add(new InternalPhonebookPreference(
                                MyChartPreference.InternalPhonebook,
                                R.string.wp_preferences_phonebook_title,
                                R.string.wp_preferences_customphonebook_hint));

                        // Health Data Debug Switch preference
                        add(new FeatureTogglePreference(
                                MyChartPreference.EnableHealthDataDebugSwitch,
                                R.string.wp_preferences_health_data_debug_switch_title,
                                R.string.wp_preferences_health_data_debug_switch_summary));

                        // Health Connect Switch preference
                        add(new FeatureTogglePreference(
                                MyChartPreference.EnableHealthConnectSwitch,
                                R.string.wp_preferences_health_connect_switch_title,
                                R.string.wp_preferences_health_connect_switch_summary));
                    }
                }));

        // WebView cache section, present only in the full catalogue: one toggle followed by three
        // clear actions.
        preferenceSections.add(new PreferenceSection(
                R.string.wp_preferences_webview_cache_title,
                new ArrayList<BasePreference>() {
                    {
                        // Enable WebView Cache preference
                        add(new FeatureTogglePreference(
                                MyChartPreference.EnableWebViewCache,
                                R.string.wp_preferences_enable_webview_cache_title,
                                R.string.wp_preferences_enable_webview_cache_description));

                        // Clear WebView Cache preference
                        add(new ActionPreference(
                                MyChartPreference.ClearWebViewCache,
                                R.string.wp_preferences_clear_webview_cache_title,
                                R.string.wp_preferences_clear_webview_cache_description));

                        // Clear RAM WebView Cache preference
                        add(new ActionPreference(
                                MyChartPreference.ClearRamWebViewCache,
                                R.string.wp_preferences_clear_ram_webview_cache_title,
                                R.string.wp_preferences_clear_ram_webview_cache_description));

                        // Clear Disc WebView Cache preference
                        add(new ActionPreference(
                                MyChartPreference.ClearDiscWebViewCache,
                                R.string.wp_preferences_clear_disc_webview_cache_title,
                                R.string.wp_preferences_clear_disc_webview_cache_description));
                    }
                }));

        // App mode section, built with the same arguments as its basic counterpart but as new
        // objects, so the two catalogues share no preference instances.
        preferenceSections.add(new PreferenceSection(
                R.string.wp_preferences_app_mode_settings_section_title,
                new ArrayList<BasePreference>() {
                    {
                        // App Review Mode preference
                        add(new FeatureTogglePreference(
                                MyChartPreference.AppReviewMode,
                                R.string.wp_preferences_app_review_mode_switch_title,
                                null,
                                false,
                                false,
                                false));

                        // Demo Mode preference
                        add(new FeatureTogglePreference(
                                MyChartPreference.DemoMode,
                                R.string.wp_preferences_demo_mode_switch_title,
                                null,
                                false,
                                false,
                                false));
                    }
                }));

        // Each DatePreference receives a getter and a setter as method references, so its value is
        // never stored in this class. Reads and writes go through the static methods below, which
        // look up the onboarding component API on every call. The EULA and privacy policy each get
        // a consent instant and an update instant override, four entries in all.
        preferenceSections.add(new PreferenceSection(
                R.string.wp_preferences_document_update_group_title,
                new ArrayList<BasePreference>() {
                    {
                        // Last End User License Agreement consent instant
                        add(new DatePreference(
                                MyChartPreference.DocumentUpdateLastEulaConsentInstant,
                                R.string.wp_preferences_last_eula_consent_instant_title,
                                R.string.wp_preferences_last_eula_consent_instant_description,
                                false,
                                false,
                                false,
                                PreferenceDefinitions::getLastEulaConsentInstant,
                                PreferenceDefinitions::setLastEulaConsentInstant
                        ));

                        // End User License Agreement Update Override
                        add(new DatePreference(
                                MyChartPreference.DocumentUpdateLastEulaUpdateInstantOverride,
                                R.string.wp_preferences_last_eula_update_instant_override_title,
                                R.string.wp_preferences_last_eula_update_instant_override_description,
                                false,
                                false,
                                false,
                                PreferenceDefinitions::getLastEulaUpdateInstantOverride,
                                PreferenceDefinitions::setLastEulaUpdateInstantOverride
                        ));

                        // Last Privacy Policy consent instant
                        add(new DatePreference(
                                MyChartPreference.DocumentUpdateLastPrivacyPolicyConsentInstant,
                                R.string.wp_preferences_last_privacy_policy_consent_instant_title,
                                R.string.wp_preferences_last_privacy_policy_consent_instant_description,
                                false,
                                false,
                                false,
                                PreferenceDefinitions::getLastPrivacyPolicyConsentInstant,
                                PreferenceDefinitions::setLastPrivacyPolicyConsentInstant
                        ));

                        // Privacy Policy Update Override
                        add(new DatePreference(
                                MyChartPreference.DocumentUpdateLastPrivacyPolicyUpdateInstantOverride,
                                R.string.wp_preferences_last_privacy_policy_update_instant_override_title,
                                R.string.wp_preferences_last_privacy_policy_update_instant_override_description,
                                false,
                                false,
                                false,
                                PreferenceDefinitions::getLastPrivacyPolicyUpdateInstantOverride,
                                PreferenceDefinitions::setLastPrivacyPolicyUpdateInstantOverride
                        ));
                    }
                }));
        // With this assignment the full catalogue holds five sections, giving twenty-four
        // preferences: general nine, testing five, WebView cache four, app mode two and document
        // update four.
        allSections = preferenceSections;
    }

    /**
     * Fetches the onboarding API anew on each call rather than caching it, so a component that
     * becomes available after class load is still found. When no API is available the preference
     * receives null, so it cannot tell an absent API from an unset instant.
     */
    private static @Nullable ZonedDateTime getLastEulaConsentInstant() {
        IOnboardingComponentAPI onboardingComponentAPI = ComponentAPIGlobalsKt.getOnboardingApi();
        if (onboardingComponentAPI != null)
            return onboardingComponentAPI.getLastEulaConsentInstant();
        return null;
    }

    /**
     * Follows the consent getter's pattern: null comes back both when the API is absent and when
     * the API itself returns null for the override.
     */
    private static @Nullable ZonedDateTime getLastEulaUpdateInstantOverride() {
        IOnboardingComponentAPI onboardingComponentAPI = ComponentAPIGlobalsKt.getOnboardingApi();
        if (onboardingComponentAPI != null)
            return onboardingComponentAPI.getLastEulaUpdateInstantOverride();
        return null;
    }

    /**
     * Same lookup-then-delegate pattern, here for the privacy policy consent instant.
     */
    private static @Nullable ZonedDateTime getLastPrivacyPolicyConsentInstant() {
        IOnboardingComponentAPI onboardingComponentAPI = ComponentAPIGlobalsKt.getOnboardingApi();
        if (onboardingComponentAPI != null)
            return onboardingComponentAPI.getLastPrivacyPolicyConsentInstant();
        return null;
    }

    /**
     * Same lookup-then-delegate pattern, here for the privacy policy update override; null when
     * the API is absent.
     */
    private static @Nullable ZonedDateTime getLastPrivacyPolicyUpdateInstantOverride() {
        IOnboardingComponentAPI onboardingComponentAPI = ComponentAPIGlobalsKt.getOnboardingApi();
        if (onboardingComponentAPI != null)
            return onboardingComponentAPI.getLastPrivacyPolicyUpdateInstantOverride();
        return null;
    }

    /**
     * Forwards the value, null included, unchanged to the onboarding API. When the API is absent
     * the new value is dropped without any error, and a later read through the matching getter
     * also returns null. Returning Kotlin's Unit.INSTANCE gives the method the shape of a function
     * returning Unit, which the setter reference passed to DatePreference above relies on.
     */
    private static Unit setLastEulaConsentInstant(@Nullable ZonedDateTime zonedDateTime) {
        IOnboardingComponentAPI onboardingComponentAPI = ComponentAPIGlobalsKt.getOnboardingApi();
        if (onboardingComponentAPI != null)
            onboardingComponentAPI.setLastEulaConsentInstant(zonedDateTime);
        return Unit.INSTANCE;
    }

    /**
     * Follows the same forward-or-drop pattern as the consent setter; only the onboarding API
     * method called differs.
     */
    private static Unit setLastEulaUpdateInstantOverride(@Nullable ZonedDateTime zonedDateTime) {
        IOnboardingComponentAPI onboardingComponentAPI = ComponentAPIGlobalsKt.getOnboardingApi();
        if (onboardingComponentAPI != null)
            onboardingComponentAPI.setLastEulaUpdateInstantOverride(zonedDateTime);
        return Unit.INSTANCE;
    }

    /**
     * Forward-or-drop setter for the privacy policy consent instant; still returns Unit when
     * nothing is written.
     */
    private static Unit setLastPrivacyPolicyConsentInstant(@Nullable ZonedDateTime zonedDateTime) {
        IOnboardingComponentAPI onboardingComponentAPI = ComponentAPIGlobalsKt.getOnboardingApi();
        if (onboardingComponentAPI != null)
            onboardingComponentAPI.setLastPrivacyPolicyConsentInstant(zonedDateTime);
        return Unit.INSTANCE;
    }

    /**
     * Forward-or-drop setter for the privacy policy update override, matching the other three
     * setters.
     */
    private static Unit setLastPrivacyPolicyUpdateInstantOverride(@Nullable ZonedDateTime zonedDateTime) {
        IOnboardingComponentAPI onboardingComponentAPI = ComponentAPIGlobalsKt.getOnboardingApi();
        if (onboardingComponentAPI != null)
            onboardingComponentAPI.setLastPrivacyPolicyUpdateInstantOverride(zonedDateTime);
        return Unit.INSTANCE;
    }

    /**
     * Returns the three-section, seven-preference list built at class load, the same instance on
     * every call.
     */
    public static List<PreferenceSection> getBasicSections() {
        return basicSections;
    }

    /**
     * Returns the five-section, twenty-four-preference list, also the same instance on every call.
     */
    public static List<PreferenceSection> getAllSections() {
        return allSections;
    }

}
