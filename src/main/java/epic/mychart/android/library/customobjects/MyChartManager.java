package epic.mychart.android.library.customobjects;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.brivitra.patientengagement.authentication.AuthenticationComponentAPI;
import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.login.activities.LoginActivity;
import com.brivitra.patientengagement.authentication.login.utilities.ObjectUtils;
import com.brivitra.patientengagement.careteam.CareTeamComponentAPI;
import com.brivitra.patientengagement.checklist.ChecklistComponentAPI;
import com.brivitra.patientengagement.continuingcare.ContinuingCareComponentAPI;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.mychartweb.NonNullListBuilder;
import com.brivitra.patientengagement.core.mychartweb.cache.WebCachableResource;
import com.brivitra.patientengagement.core.mychartweb.cache.WebViewDeepCache;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.utilities.serverdebug.ServerDebugProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.education.EducationComponentAPI;
import com.brivitra.patientengagement.friendsandfamily.FriendsAndFamilyComponentAPI;
import com.brivitra.patientengagement.happeningsoon.HappeningSoonComponentAPI;
import com.brivitra.patientengagement.homepage.HomePageComponentAPI;
import com.brivitra.patientengagement.infectioncontrol.InfectionControlComponentAPI;
import com.brivitra.patientengagement.medications.MedicationsComponentAPI;
import com.brivitra.patientengagement.messaging.MessagingComponentAPI;
import com.brivitra.patientengagement.mychartnow.MyChartNowComponentAPI;
import com.brivitra.patientengagement.mydocuments.MyDocumentsComponentAPI;
import com.brivitra.patientengagement.onboarding.OnboardingComponentAPI;
import com.brivitra.patientengagement.preventivecare.PreventiveCareComponentAPI;
import com.brivitra.patientengagement.problemlist.ProblemListComponentAPI;
import com.brivitra.patientengagement.questionnaires.QuestionnairesComponentAPI;
import com.brivitra.patientengagement.requests.RequestsComponentAPI;
import com.brivitra.patientengagement.shareeverywhere.ShareEverywhereComponentAPI;
import com.brivitra.patientengagement.testresults.TestResultsComponentAPI;
import com.brivitra.patientengagement.todo.component.ToDoComponentAPI;
import com.brivitra.patientengagement.upcomingorders.UpcomingOrdersComponentAPI;
import com.brivitra.patientengagement.visits.VisitsComponentAPI;
import com.brivitra.patientengagement.workflowstep.WorkflowStepComponentAPI;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.classes.WPAPIApplication;
import epic.mychart.android.library.api.classes.WPAPIUserManager;
import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.interfaces.listeners.IWPMonitoredAppointmentArrivalListener;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnIdleTimeoutListener;
import epic.mychart.android.library.community.CommunityUpdateStatus;
import epic.mychart.android.library.community.CommunityUpdateStatusManager;
import epic.mychart.android.library.community.GetCommunityUpdateStatusResponse;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.deeplink.DeepLinkComponentApi;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.WebPortalDeepLink;
import epic.mychart.android.library.general.WpPatient;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.prelogin.phonebook.PhonebookManager;
import epic.mychart.android.library.springboard.DeepLinkHomeActivity;
import epic.mychart.android.library.springboard.MainActivity;
import epic.mychart.android.library.springboard.SpringboardBroadcastReceiver;
import epic.mychart.android.library.timer.IdleTimer;
import epic.mychart.android.library.timer.SessionTimer;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.MyChartRefComponentAPI;
import epic.mychart.android.library.utilities.TestLibraryInfo;
import epic.mychart.android.library.utilities.LocaleHelper;
import epic.mychart.android.library.utilities.NotificationUtil;
import epic.mychart.android.library.utilities.ObjectStorage;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Class to hold information about and allow initialization of the MyChart Android API.
 */
@SuppressWarnings({"rawtypes", "unused"})
public class MyChartManager {
    //region Member variable declarations
    protected static MyChartManager sMyChartManager;
    public static Application application;
    public static Context applicationContext;
    public static final String EPIC_APP_REVIEW_SERVER_URL = "https://app-review.example/MyChartMobile.svc/rest";
    public static final String EPIC_APP_REVIEW_WEBSITE_NAME = "MOBILECUR";

    public static final String EPIC_PRIVACY_POLICY_URL = "https://privacy.example/mobile-policy-patient";
    public static final String EPIC_MYCHART_APPID = "APP_ID_PLACEHOLDER";
    private static final List internalUniversalLinkDomains = TripleListFactory.listOf("links.example", "f.links.example", "d.links.example");
    private static final List productionUniversalLinkDomains = SingleListFactory.listOf("short.example");

    private static String appId = "";
    private static String applicationKey = "";
    private static String serverUrl = "";
    private static String redirectToHomeUrl = "";
    private static boolean logoutOnResumePending = false;
    private static boolean startupComplete = false;
    private static WebServer organization;
    private static boolean selfSubmittedApp = false;

    private boolean lifecycleCallbacksRegistered = false;

    //Preference keys: these are initialized in MyChartManager.init()
    public static String sPrefKeyCustomServerSwitch;
    public static String sPrefKeySaveUsernameDisabledSwitch;
    public static String sPrefKeyCustomServerUrl;
    public static String sPrefKeyPhoneBook;
    public static String sPrefKeyHealthDataSyncingLogs;
    public static String sPrefKeyHealthConnect;
    public static String sPrefKeyAllowAllLocales;
    public static String sPrefKeyEnableWebViewCacheKey;
    public static String sPrefKeyEnableSearch;
    public static String sPrefKeyAppReviewMode;
    public static String sPrefKeyDemoMode;
    public static String sPrefKeyUseLegacyAuthentication;
    public static String sPrefKeyDisableLoggingOfMismatchedResponses;

    private boolean customServerEnabled;
    private boolean screenshotInitialized;
    private boolean screenshotEnabled;

    private final BroadcastReceiver springboardReceiver = new SpringboardBroadcastReceiver();
    //endregion

    //region MyChartManager logic
    public MyChartManager() {
    }

    /**
     * Returns the launch intent for this application's package.
     */
    public static Intent getLaunchIntent(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /**
     * Returns the activity to show when an idle timeout occurs
     */
    public Class getIdleTimeoutActivityClass() {
        return LoginActivity.class;
    }

    /**
     * If the client has modified the desired idle timeout activity, this method will return
     * the modified activity's class name. Conversely, if the client has not modified the
     * desired IdleTimeoutActivity, this method will return ours.
     */
    public static Class<? extends Activity> getIdleTimeoutActivityClassInternal() {
        try {
            return getMyChartManager().getIdleTimeoutActivityClass();
        }
        catch (Exception e) {
            e.printStackTrace();
            return LoginActivity.class;
        }
    }

    /**
     * Returns the name of the application being displayed
     */
    public static String getApplicationName(Context context) {
        return context.getString(context.getApplicationInfo().labelRes);
    }

    public static WebServer getOrganization() {
        return organization;
    }

    /**
     * General initializer.  Must be run before anything can be done with the api.
     * This also initializes the AppPreferences class.
     * @param application reference to the current application.
     */
    public static void initialize(final Application application) throws Exception {
        // A second call throws and leaves the existing instance and its state as they are.
        if (sMyChartManager != null) {
            throw new Exception("The MyChart Library is already initialized");
        }

        sMyChartManager = new MyChartManager();
        sMyChartManager.init(application);
    }

    /**
     * Returns an instance of MyChartManager
     */
    public static MyChartManager getMyChartManager() throws Exception {
        if (sMyChartManager != null) {
            return sMyChartManager;
        }

        throw new Exception("You must initialize the MyChart Library.");
    }

    /**
     * Returns an intent to launch MyChart.
     * @param context The context.
     * @param shouldShowHome True if launched intent should be directed to home page if there are
     *                       no registered features, false otherwise.
     * @param person The proxy the user selected to show the home page for (if applicable).
     */
    public Intent getMainActivityIntent(Context context, boolean shouldShowHome, IPEPerson person) {
        return getMainActivityIntent(context, shouldShowHome, IHomePageComponentAPI.HomepageOverlayType.USE_DEFAULT_LOGIC, person, null);
    }

    public Intent getMainActivityIntent(Context context, boolean shouldShowHome, IHomePageComponentAPI.HomepageOverlayType homepageOverlayType, @Nullable IPEPerson person, @Nullable IDeepLink launchDeepLink) {
        // A deep link always wins and bypasses the home page and feature checks.
        if (launchDeepLink != null) {
            Intent intent = new Intent(context, DeepLinkHomeActivity.class);
            intent.putExtra(DeepLinkHomeActivity.LAUNCH_DEEP_LINK_EXTRA, launchDeepLink);
            return intent;
        }

        IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        UserContext userContext = ContextProvider.get().getContext(WebServer.currentServer, ProxyUser.getCurrentUserOrNull());

        // The MyChart Central home page needs both feature flags and takes priority over
        // shouldShowHome. The standard home page is used only when shouldShowHome is true and
        // access is allowed.
        if (homePageComponentAPI != null && userContext != null && userContext.getOrganization() != null
                && userContext.getOrganization().isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL)
                && userContext.getOrganization().isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL_V1)) {
            return ComponentActivity.newIntent(context, homePageComponentAPI.getMyChartCentralHomePageFragment(userContext, person));
        } else if (shouldShowHome && homePageComponentAPI != null && userContext != null && (homePageComponentAPI.hasAccessForHomePage(userContext) == ComponentAccessResult.ACCESS_ALLOWED)) {
            return ComponentActivity.newIntent(context, homePageComponentAPI.getHomePageFragment(userContext, homepageOverlayType, person));
        }

        return new Intent(context, MainActivity.class);
    }

    /**
     * If the client has modified the desired main activity, this method will return the modified
     * intent. Conversely, if the client has not modified the desired main activity, this
     * method will return the default MainActivity intent.
     * @param context context.
     * @return intent to the desired main activity.
     */
    public static Intent getMainActivityIntentInternal(Context context) {
        return getMainActivityIntentInternal(context, true, IHomePageComponentAPI.HomepageOverlayType.USE_DEFAULT_LOGIC, null, null);
    }


    /**
     * If the client has modified the desired main activity, this method will return the modified
     * intent. Conversely, if the client has not modified the desired main activity, this
     * method will return the default MainActivity intent.
     * @param context context.
     * @param homepageOverlayType the overlay type to use for the home page.
     * @param person The proxy the user selected to show the home page for (if applicable).
     * @return intent to the desired main activity.
     */
    public static Intent getMainActivityIntentInternal(Context context, IHomePageComponentAPI.HomepageOverlayType homepageOverlayType, @Nullable IPEPerson person) {
        return getMainActivityIntentInternal(context, true, homepageOverlayType, person, null);
    }

    /**
     * If the client has modified the desired main activity, this method will return the modified
     * intent. Conversely, if the client has not modified the desired main activity, this
     * method will return the default MainActivity intent.
     * @param context context.
     * @param shouldShowHome True if launched intent should be directed to home page if there are
     *                       no registered features, false otherwise.
     * @param person The proxy the user selected to show the home page for (if applicable).
     * @return intent to the desired main activity.
     */
    public static Intent getMainActivityIntentInternal(Context context, boolean shouldShowHome, IHomePageComponentAPI.HomepageOverlayType homepageOverlayType,
                                                       @Nullable IPEPerson person, @Nullable IDeepLink launchDeepLink) {
        try {
            MyChartManager myChartManager = getMyChartManager();
            return myChartManager.getMainActivityIntent(context, shouldShowHome, homepageOverlayType, person, launchDeepLink);
        }
        catch (Exception e) {
            e.printStackTrace();
            return new Intent(context, MainActivity.class);
        }
    }

    public static Intent getMainActivityIntentInternal(Context context, IWPDeepLink launchDeepLink) {
        return getMainActivityIntentInternal(context, true, IHomePageComponentAPI.HomepageOverlayType.USE_DEFAULT_LOGIC, null, WebPortalDeepLink.fromWPLinkOrNull(launchDeepLink));
    }

    /**
     * If the client has modified the desired main activity, this method will return the modified
     * intent. Conversely, if the client has not modified the desired main activity, this
     * method will return the default MainActivity intent.
     * @param context context.
     * @param launchDeepLink optional deeplink to launch on first activity
     * @return intent to the desired main activity.
     */
    public static Intent getMainActivityIntentInternal(Context context, IDeepLink launchDeepLink) {
        return getMainActivityIntentInternal(context, true, IHomePageComponentAPI.HomepageOverlayType.USE_DEFAULT_LOGIC, null, launchDeepLink);
    }

    public static void broadcastDemoModeChanged(@Nullable Context context) {
        if (context == null) return;
        BroadcastManager.sendLocalBroadcast(context, "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_DEMO_MODE_CHANGED");
    }
    public static void broadcastCustomServerStatusChanged(@Nullable Context context) {
        if (context == null) return;
        BroadcastManager.sendLocalBroadcast(context, "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_CUSTOM_SERVER_STATUS_CHANGED");
    }
    public static void broadcastAppReviewModeChanged(@Nullable Context context) {
        if (context == null) return;
        BroadcastManager.sendLocalBroadcast(context, "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_APP_REVIEW_MODE_CHANGED");
    }

    public static void broadcastInternalPhonebookChanged(@Nullable Context context) {
        // A null context is skipped without error, in the same way as the other broadcast helpers.
        Optional.ofNullable(context).ifPresent(context1 -> sendInternalPhonebookChangedBroadcast(context1));
    }
    private static void sendInternalPhonebookChangedBroadcast(Context context) {
        BroadcastManager.sendLocalBroadcast(context, "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_INTERNAL_PHONEBOOK_CHANGED");
    }

    /**
     * In app review mode, returns the app review server URL. Otherwise returns the redirect
     * home URL if one is set, else the server URL.
     * @return the URL of the web server to use
     */
    public static String getUrlForWebServices() {
        // App review mode takes priority over any redirect or login server. A redirect URL in turn
        // takes priority over the login server.
        if (isAppReviewModeEnabled()) {
            return EPIC_APP_REVIEW_SERVER_URL;
        }
        else if (!TextUtil.isEmpty(redirectToHomeUrl)) {
            return redirectToHomeUrl;
        }
        else {
            return serverUrl;
        }
    }


    //endregion

    //region Custom Server
    /**
     * Returns the value of the "Custom Server" preference defined in the settings menu.
     * The "Custom Server" preference contains a url that might or might not be "MyChart IQ".
     * Also see:
     * MyChartManager.CustomServerUrlValue property;
     * WebServer.CustomServerTypeFor() method;
     * Settings#usesCustomServer() method;
     */
     public String getCustomServerUrlValue() {
            //Return the value of the custom server set in settings.
            return AppPreferences.getDefaultString(sPrefKeyCustomServerUrl);
     }

    /**
     * Sets or clears the value of the "Custom Server" preference defined in the settings menu.
     * The "Custom Server" preference contains a url that might or might not be "MyChart IQ".
     * Also see:
     * MyChartManager.getCustomServerUrlValue() method;
     * WebServer.CustomServerTypeFor() method;
     * Settings#usesCustomServer() method;
     * @return String The newly set value.
     */
    public String setCustomServerUrlValue(String newValueOrEmptyString) {
        return  AppPreferences.putDefaultString(sPrefKeyCustomServerUrl, newValueOrEmptyString);
    }

    /**
     * Get the list of universal link domains based on whether the app is branded, whether it is
     * an internal build, and the branding string array "Branding_Universal_Link_Domain"
     * */
    static public List<String> getUniversalLinkDomains() {
        if (isBrandedApp()) {
            // Before init there is no context, so branded apps get an empty list here.
            if (applicationContext == null) {
                return Collections.EMPTY_LIST;
            }

            return NonNullListBuilder.copyOfNonNull(applicationContext.getResources().getStringArray(R.array.Branding_Universal_Link_Domain));
        }

        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);

        if (applicationComponentAPI != null && applicationComponentAPI.isInternalBuild()) {
            return internalUniversalLinkDomains;
        }

        return productionUniversalLinkDomains;
    }
    /**
     * @return the web server from which users logged in.
     */
    @SuppressWarnings("WeakerAccess")
    public static String getServerUrl() {
        return serverUrl;
    }
    /**
     * Sets the URL to use when the user came from another organization using a redirect.
     */
    public static void setRedirectToHomeUrl(String url) {
        redirectToHomeUrl = (String) ObjectUtils.firstNonNullOrDefault(url, "");
    }
    /**
     * Sets the web server from which users logged in..
     * Warning do not set the server value to a null or empty string. Only the login controller
     * should call this method when setting the server value to a valid MyChart EHR server url.
     * When changing between valid MyChart EHR servers make sure this function is called
     * before trying to use the new server value. This method should not be called when changing between branded servers.
     */
    @SuppressWarnings("WeakerAccess")
    public static void setServerUrl(String url) {
        serverUrl = (String) ObjectUtils.firstNonNullOrDefault(url, "");
        // Changing the server always drops any redirect, so getUrlForWebServices returns the new
        // server.
        clearRedirectToHomeUrl();
    }
    private static void clearRedirectToHomeUrl() {
        redirectToHomeUrl = "";
    }
    //endregion



    //region Static method and property retrieval/setting
    public static boolean isLogoutOnResumePending() {
        return logoutOnResumePending;
    }

    @SuppressWarnings("unused")
    public static void logoutOnResume() {
        setLogoutOnResumePending(true);
    }

    @SuppressWarnings("SameParameterValue")
    public static void setLogoutOnResumePending(boolean value) {
        logoutOnResumePending = value;
    }

    public static BroadcastReceiver getAppointmentArrivalReceiver() {
        return appointmentArrivalReceiver;
    }

    public static boolean isAppInForeground() {
        Lifecycle.State state = ProcessLifecycleOwner.get().getLifecycle().getCurrentState();
        // Only the STARTED and RESUMED states count as foreground. CREATED does not.
        return state == Lifecycle.State.STARTED || state == Lifecycle.State.RESUMED;
    }

    /**
     * @return The ID of this application, derived from the package name.
     */
    public static String getAppId() {
        // App review mode, or the test library's setting, makes every app report the default
        // app id.
        return TestLibraryInfo.shouldUseDefaultAppId() || isAppReviewModeEnabled() ? EPIC_MYCHART_APPID : appId;
    }

    /**
     * @return The application key provided for this integration.
     */
    public static  String getApplicationKey() {
        return applicationKey;
    }

    /**
     * Whether this application is a branded MyChart app or not. Checking this value opens the
     *     application to changes in branding in the future.
     * @return true if this application is for branded MyChart servers, false if it is for
            non-branded MyChart servers.
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean isBrandedApp() {
        // An appId that is empty because setApplicationVariables has not run counts as branded.
        return !EPIC_MYCHART_APPID.equals(appId);
    }

    /**
     * For a self-submitted app, the Branding_Enable_Logout_Button resource decides whether a
     * logout is possible.
     * @return true if the logout button should be there, false otherwise.
     */
    public static boolean shouldEnableLogoutButton() {
        // This and the other branding getters dereference applicationContext, so they need init to
        // have run first.
        return !isSelfSubmittedApp() || applicationContext.getResources().getBoolean(R.bool.Branding_Enable_Logout_Button);
    }

    /**
     * isSelfSubmittedApp is set to true for apps that subclass this library.
     * Note: Because it is a static call it is not @Keep'ed.
     */
    public static boolean isSelfSubmittedApp()
    {
        return selfSubmittedApp;
    }

    /**
     * True for any branded app that did not subclass the MyChart library.
     */
    @Keep
    public static boolean isEpicSubmittedApp() {
        return !isSelfSubmittedApp() && isBrandedApp();
    }
    /**
     * If this is a self-submitted app and the branding logo resource flag is off, then the
     * toolbar should not be displayed.
     * @return true if the action bar should be hidden, false otherwise.
     */
    public static boolean shouldHideToolBar() {
        return isSelfSubmittedApp() && !applicationContext.getResources().getBoolean(R.bool.Branding_ShowEpicLogo);
    }

    /**
     * Returns whether the demo mode switch is enabled in settings.
     * @return True if the demo mode switch is turned on, false otherwise.
     */
    public static boolean isDemoModeEnabled() {
        return AppPreferences.getDefaultBoolean(sPrefKeyDemoMode);
    }

    /**
     * Whether the app is in App Review Mode or not.
     *
     * App review mode is used to show a demo build site to app reviewers. Enabling this mode
     * makes the site that you might have selected, where supported/applicable, to be bypassed for
     * the demo build site.
     *
     * @return true if app review mode is on and therefore the site selection has been bypassed for the demo build.
     */
    public static boolean isAppReviewModeEnabled() {
        return AppPreferences.getDefaultBoolean(sPrefKeyAppReviewMode);
    }

    public static String getPrivacyPolicyURL() {
        // Self-submitted apps get null. Apps submitted for a branded build use the branding
        // resource, and the unbranded app uses the fixed policy URL.
        return isSelfSubmittedApp() ? null : (isEpicSubmittedApp() ? applicationContext.getResources().getString(R.string.Branding_Privacy_Policy_URL) : EPIC_PRIVACY_POLICY_URL);
    }

    public static boolean isSaveUsernameDisabled() {
        return AppPreferences.getDefaultBoolean(sPrefKeySaveUsernameDisabledSwitch);
    }
    /**
     * Returns whether the startup flow to download organization data has finished.
     * @return True if the app has completed its organization download flow, false otherwise.
     */
    public static boolean isStartupComplete() {
        // Self-submitted apps always report startup as complete, whatever the flag says.
        return (startupComplete || isSelfSubmittedApp());
    }

    /**
     * Mark that startup flow to download organization data has completed
     */
    public static void markStartupComplete() {
        startupComplete = true;
    }

    public static void setOrganization(WebServer value)
    {
        organization = value;
    }

    /**
     * Sets appId and applicationKey for this particular instance.
     * @param context
     */
    public static void setApplicationVariables(Context context){
        String packageName = context.getPackageName();
        // Only the exact package "epic.mychart.android" gets the default id. Any other package
        // gets "<package>-Android", for example "com.example.app-Android".
        if (packageName.equals("epic.mychart.android")){
            appId = EPIC_MYCHART_APPID;
        }
        else {
            appId = packageName + "-Android";
        }

        String applicationKey = context.getResources().getString(R.string.Branding_MenuApplicationKey);
        // Record the application key if it exists, but don't fail if it doesn't.
        if (!StringUtils.isNullOrWhiteSpace(applicationKey)) {
            MyChartManager.applicationKey = applicationKey.toUpperCase();
        }
    }

    public static String getUrlForWebServices(WpPatient proxy) {
        if (isAppReviewModeEnabled()) {
            return EPIC_APP_REVIEW_SERVER_URL;
        }
        else if (proxy != null && !StringUtils.isNullOrWhiteSpace(proxy.getHomeUrl())) {
            return proxy.getHomeUrl();
        }
        else if (!TextUtil.isEmpty(redirectToHomeUrl)) {
            return redirectToHomeUrl;
        }
        else {
            return serverUrl;
        }
    }
    //endregion

    //region Initializor

    /**
     * Initializes MyChartManager
     * @param application the application context of the client utilizing MyChartManager
     * @throws Exception
     */
    public void init(final Application application) throws Exception {
        MyChartManager.application = application;
        applicationContext  = application.getApplicationContext();

        // A failure inside the block stops the registrations that follow it, and init then carries
        // on. Keys that were never registered later resolve to null from the provider.
        try {
            // Register component apis
            MyChartRefComponentAPI api = new MyChartRefComponentAPI();
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.MyChartRef, api);
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.ShareEverywhere, new ShareEverywhereComponentAPI());
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.TestResults, new TestResultsComponentAPI());
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.ToDo, new ToDoComponentAPI());
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.MyChartNow, new MyChartNowComponentAPI());
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.HomePage, new HomePageComponentAPI());
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.CareTeam, new CareTeamComponentAPI());
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.ContinuingCare, new ContinuingCareComponentAPI());
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.Medications, new MedicationsComponentAPI());
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.MedicationsBridging, api);
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.QuestionnairesBridging, api);
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.Appointment, api);
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.TrackMyHealth, api);
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.TestResultDetail, api);
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.ProblemList, new ProblemListComponentAPI());
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.Education, new EducationComponentAPI());
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.Authentication, new AuthenticationComponentAPI());
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.HappeningSoon, new HappeningSoonComponentAPI());
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.HappyTogether, api);
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.HealthSummaryBridging, api);
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.PreventiveCare, new PreventiveCareComponentAPI());
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.MyDocuments, new MyDocumentsComponentAPI());
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.Questionnaires, new QuestionnairesComponentAPI());
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.Requests, new RequestsComponentAPI());
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.Application, api);
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.DeepLinkManager, new DeepLinkComponentApi());
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.HappyTogetherOrgPopup, api);
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.UpcomingOrders, new UpcomingOrdersComponentAPI());
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.Messages, new MessagingComponentAPI());
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.InfectionControl, new InfectionControlComponentAPI());
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.NativeMessages, api);
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.Billing, api);
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.Onboarding, new OnboardingComponentAPI());
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.Visits, new VisitsComponentAPI());
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.WorkflowStep, new WorkflowStepComponentAPI());
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.Checklist, new ChecklistComponentAPI());
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.FriendsAndFamily, new FriendsAndFamilyComponentAPI());
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.PersistentStorage, new ObjectStorage());
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Initialize the PhonebookManager
        PhonebookManager.initialize(application);

        // This turns off HTTP keep-alive for the whole process, not only for this library.
        System.setProperty("http.keepAlive", "false");

        // This must be set before any isSelfSubmittedApp check in the rest of init. Only a
        // WPAPIApplication subclass counts as self-submitted here.
        selfSubmittedApp = this instanceof WPAPIApplication; // in an app that self submitted, this will be an instance of WPAPIApplication.

        // appId must be set before UserAgentProvider reads getAppId below. getAppId also reads the
        // app review preference, so AppPreferences must be initialized first.
        setApplicationVariables(application);
        AppPreferences.init(application);
        IdleTimer.init(application);
        WebServer.getBrandedServer(application);
        LocaleHelper.syncSystemLocale(application);

        // The preference keys stay null until these lines run. Any getter that reads a preference
        // before init reaches this point passes a null key.
        sPrefKeyCustomServerSwitch = application.getString(R.string.wp_key_preferences_custom_server_switch);
        sPrefKeySaveUsernameDisabledSwitch = application.getString(R.string.wp_key_preferences_save_username_disabled_switch);
        sPrefKeyCustomServerUrl = application.getString(R.string.wp_key_preferences_custom_server);
        sPrefKeyPhoneBook = application.getString(R.string.wp_key_preferences_custom_phone_book);
        sPrefKeyHealthDataSyncingLogs = application.getString(R.string.wp_key_preferences_health_data_debug_switch);
        sPrefKeyHealthConnect = application.getString(R.string.wp_key_preferences_health_connect_switch);
        sPrefKeyAllowAllLocales = (application.getString(R.string.wp_key_preferences_allow_all_locales));
        sPrefKeyEnableSearch = application.getString(R.string.wp_key_preferences_enable_search);

        sPrefKeyAppReviewMode = application.getString(R.string.wp_key_preferences_app_review_mode_switch);
        sPrefKeyDemoMode = application.getString(R.string.wp_key_preferences_demo_mode_switch);
        sPrefKeyUseLegacyAuthentication = application.getString(R.string.wp_preferences_use_legacy_authentication);
        sPrefKeyDisableLoggingOfMismatchedResponses = application.getString(R.string.wp_preferences_disable_logging_mismatched_responses);

        // Ensure that app review mode and demo mode do not exist between application restarts
        AppPreferences.putDefaultBoolean(sPrefKeyAppReviewMode, false);
        AppPreferences.putDefaultBoolean(sPrefKeyDemoMode, false);

        AppointmentLocationManager.setArrivalHandler(createAppointmentArrivalCallback());

        BroadcastManager.registerLocalReceiver(application, springboardReceiver, SpringboardBroadcastReceiver.createIntentFilter());
        BroadcastManager.registerLocalReceiver(application, communityUpdateReceiver, "epic.mychart.android.library.broadcast.CommunityUtil#ACTION_COMMUNITY_DATA_UPDATING");

        UserAgentProvider.getInstance().setUserAgentPrefix(getAppId());
        ServerDebugProvider.initialize(applicationContext);

        // This guard works per instance only. A second MyChartManager that calls init would
        // register its callbacks a second time.
        if (!lifecycleCallbacksRegistered) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    // The stored screenshot setting is loaded once, on the first activity created.
                    // After that, the in-memory value is applied on each resume.
                    if (!isScreenshotInitialized(MyChartManager.this)) {
                        setScreenshotEnabledInternal(activity, AppPreferences.getBoolean(getScreenshotKey(MyChartManager.this, activity), false));
                        setScreenshotInitialized(MyChartManager.this, true);
                    }
                    // The custom server preference is re-read on every activity creation.
                    // setCustomServerEnabled returns early when the value has not changed, so no
                    // broadcast is sent in that case.
                    MyChartManager.this.setCustomServerEnabled(activity.getBaseContext(), AppPreferences.getBoolean(sPrefKeyCustomServerSwitch, false));
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    registerIdleTimeout(activity);
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    TextViewUtil.applyScreenshotSetting(activity, isScreenshotEnabledInternal());

                    registerIdleTimeout(activity);

                    // Register local broadcast for appointment arrivals so dialogs will be shown
                    // with the current/active app context when arrivals happen while the app is in
                    // the foreground.
                    BroadcastManager.registerLocalReceiver(activity, getAppointmentArrivalReceiver(), "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_LOCAL_ARRIVAL");

                    // The flag is cleared before logout runs, so a logout that triggers another
                    // resume does not repeat it.
                    if (MyChartManager.isLogoutOnResumePending()) {
                        MyChartManager.setLogoutOnResumePending(false);
                        TextViewUtil.logout(activity);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    // The idle listener is dropped on pause, and the next started or resumed
                    // activity registers its own. As a result, the timeout always logs out from
                    // the activity that is currently visible.
                    IdleTimer.clearIdleListener();

                    // Remove the local broadcast receiver when the app goes into the background
                    // to ensure that we don't listen for broadcasts that we can't take action on
                    // (auto-checkin).
                    // It is possible to trigger a `IllegalArgumentException: Receiver not registered`
                    try {
                        BroadcastManager.unregisterReceiver(activity, getAppointmentArrivalReceiver());
                    } catch (IllegalArgumentException e) {
                        // The receiver was already unregistered, so there is nothing to log.
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                    //Mandatory callback - not implemented.
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    //Mandatory callback - not implemented.
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    //Mandatory callback - not implemented.
                }

                private void registerIdleTimeout(final Activity activity){
                    IWPOnIdleTimeoutListener idleTimeoutListener = new IWPOnIdleTimeoutListener() {
                        @Override
                        public void onIdleTimeout() {
                            TextViewUtil.logout(activity, true);
                            // The idle timeout screen the host application set (or the library's own).
                            Class<? extends Activity> idleTimeoutActivityClass = getIdleTimeoutActivityClassInternal();
                            if (idleTimeoutActivityClass != null) {
                                Intent intent = new Intent(activity, idleTimeoutActivityClass);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.startActivity(intent);
                            }
                        }

                        @Override
                        public void onIdleTimeoutComplete() {

                        }
                    };
                    IdleTimer.setIdleTimeoutListener(idleTimeoutListener);
                    // When an expired timeout is pending, expiring it takes the place of the idle
                    // check, so checkIdle does not run a second time.
                    if (!IdleTimer.expireIfPending()) {
                        SessionTimer.checkIdle(idleTimeoutListener);
                    }
                }
            });
            lifecycleCallbacksRegistered = true;
        }

        //Cache settings
        sPrefKeyEnableWebViewCacheKey = application.getString(R.string.wp_key_preferences_enable_webview_cache);
        boolean isCacheEnabled = true;
        // The Application API was registered above; it resolves to null only if that registration
        // threw. In that case the cache stays enabled and the configuration check below throws.
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI != null && applicationComponentAPI.isInternalBuild()) {
            isCacheEnabled = AppPreferences.getBoolean(sPrefKeyEnableWebViewCacheKey, true);
        }
        // Passing 100 * 1000 * 1000 bytes gives a 100 MB cache in decimal units, not 100 MiB.
        WebViewDeepCache.initCache(
                Arrays.asList(WebCachableResource.Javascript, WebCachableResource.CSS, WebCachableResource.Bundle),
                100 * 1000 * 1000, // 100 MB
                isCacheEnabled);

        /**
         *  Validates core components to ensure they are set up correctly.
         */
        IAuthenticationComponentHostingApplication authenticationComponentHostingApplication = IAuthenticationComponentHostingApplication.getInstance();
        if(applicationComponentAPI == null || authenticationComponentHostingApplication == null) {
            throw new Exception("Invalid MyChart Configuration. Unable to get core components.");
        }
        boolean isSelfSubmittedApp = applicationComponentAPI.isSelfSubmittedApp();
        // A bad launch scheme throws an Error instead of an Exception, so callers that catch
        // Exception will not suppress it.
        if(isSelfSubmittedApp) {
            /**
             * Validates the app launch scheme.
             * Crash the app if it fails.
             */
            String launchScheme = applicationComponentAPI.getAppLaunchScheme(application);
            if(launchScheme == null || launchScheme.isBlank())
                throw new Error("Invalid MyChart Configuration. Unable to get launch scheme.");
            if (launchScheme.endsWith("://"))
                throw new Error("Invalid MyChart Configuration. Launch scheme can not end with ://");
            if (launchScheme.contains("epicmychart") || launchScheme.contains("epichttp"))
                throw new Error("Invalid MyChart Configuration. Launch scheme can not contain epicmychart or epichttp");
        }
    }
     /**
     * Returns whether a custom server is enabled.
     */
     public boolean isCustomServerEnabled() {
         return customServerEnabled;
     }

    public boolean isScreenshotEnabledInternal() {
        return screenshotEnabled;
    }
    public void setCustomServerEnabled(Context context, boolean customServerEnabled) {

        // An unchanged value returns early and sends no broadcast.
        if (customServerEnabled == this.customServerEnabled) {
            return;
        }

        this.customServerEnabled = customServerEnabled;
        AppPreferences.putBoolean(sPrefKeyCustomServerSwitch, customServerEnabled);
        // The broadcast is chosen from the stored custom URL: phonebook URLs send the phonebook
        // event, and all other URLs send the custom-server event.
        if (WebServer.getCustomServerTypeFor(AppPreferences.getDefaultString(sPrefKeyCustomServerUrl)) == WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
            broadcastInternalPhonebookChanged(context);
        } else {
            broadcastCustomServerStatusChanged(context);
        }
    }
    public void setScreenshotEnabledInternal(@NonNull Activity activity, boolean enableScreenshot) {
        screenshotEnabled = enableScreenshot;
        AppPreferences.putBoolean(getScreenshotPreferenceKey(activity), enableScreenshot);
        TextViewUtil.applyScreenshotSetting(activity, enableScreenshot);
    }

    //endregion

    //region Private static methods
    private AppointmentLocationManager.ArrivalHandler createAppointmentArrivalCallback() {
        // The base class returns a null listener, so no arrival handler is installed unless a
        // subclass overrides getAppointmentArrivalListener.
        if (getAppointmentArrivalListener() == null) {
            return null;
        }

        return this::notifyAppointmentArrival;
    }

    private void notifyAppointmentArrival(Context context, MonitoredForArrivalAppointment appointment) {
        if (appointment == null) {
            return;
        }

        // The listener is fetched again on each arrival, and it must not become null after init.
        getAppointmentArrivalListener().didArriveForMonitoredAppointment(context, appointment);
    }

    /**
     * Returns the appointment arrival listener to notify
     */
    public IWPMonitoredAppointmentArrivalListener getAppointmentArrivalListener() {
        return null;
    }
    //endregion

    /**
     * isScreenshotInitialized is a non thread safe local cache for when the screenshot is
     * initialized per the shared preference.
     * @return true if this has been initialized, else false
     */
    public static boolean isScreenshotInitialized(MyChartManager myChartManager)
    {
        return myChartManager.screenshotInitialized;
    }

    public static void setScreenshotInitialized(MyChartManager myChartManager, boolean screenshotInitialized)
    {
        myChartManager.screenshotInitialized = screenshotInitialized;
    }

    private String getScreenshotPreferenceKey(Context context)
    {
        // The key is specific to the package, for example "com.example.app#screenshot".
        return context.getPackageName() + "#screenshot";
    }

    public static String getScreenshotKey(MyChartManager myChartManager, Context context)
    {
        return myChartManager.getScreenshotPreferenceKey(context);
    }

    private final static BroadcastReceiver appointmentArrivalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Arrivals are ignored while no user is authenticated, and also when the broadcast
            // carries no action.
            if (WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.NOT_AUTHENTICATED
                    || TextUtil.isEmpty(intent.getAction())) {
                return;
            }

            String encryptedAppointment = intent.getStringExtra("AppointmentLocationManager#EXTRA_APPOINTMENT_ARRIVAL_ENCRYPTED_APPOINTMENT");

            if (TextUtil.isEmpty(encryptedAppointment)) {
                return;
            }

            MonitoredForArrivalAppointment appointment = new MonitoredForArrivalAppointment(encryptedAppointment);
            WPAPIAppointmentSelfArrivalMechanism arrivalMechanism = appointment.getSelfArrivalMechanism();
            // Derived flags: BLUETOOTH_BEACONS gives (nearby=true, windowOpen=false), GEOLOCATION
            // gives (false, false), and any other mechanism gives (false, true).
            boolean isBluetoothDevicesNearby = arrivalMechanism == WPAPIAppointmentSelfArrivalMechanism.BLUETOOTH_BEACONS;
            boolean isArrivalTimeWindowOpen = arrivalMechanism != WPAPIAppointmentSelfArrivalMechanism.GEOLOCATION
                                            && !isBluetoothDevicesNearby;

            Intent checkInIntent = AppointmentLocationManager.buildCheckInIntentForAppointment(context, appointment.getCsn(), appointment.getDisplayTime(), appointment.getPatient(), isBluetoothDevicesNearby, isArrivalTimeWindowOpen, true, appointment);
            if (checkInIntent != null) {
                // NEW_TASK is added because the context given to a receiver may not be an
                // Activity.
                checkInIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(checkInIntent);
            }
        }
    };

    private final BroadcastReceiver communityUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //check if user is logged in
            if (WebServer.currentServer == null || ProxyUser.getCurrentUserOrNull() == null) return;

            Bundle bundle = intent.getBundleExtra("CommunityUtil#EXTRA_COMMUNITY_DATA_UPDATE_RESULT");

            //check if its completed
            if (bundle == null || bundle.getBoolean("CommunityUtil#BUNDLE_EXTRA_COMMUNITY_UPDATE_STATUS")) {
                String firstSelectedOrgLoginName = "";
                String firstSelectedOrgToken = "";
                GetCommunityUpdateStatusResponse updateStatusResponse = null;

                if (bundle != null) {
                    updateStatusResponse = (GetCommunityUpdateStatusResponse) bundle.getSerializable("CommunityUtil#BUNDLE_EXTRA_COMMUNITY_UPDATE_RESPONSE");
                }
                String preferenceName = CommunityUtil.getCommunityUpdatingPrefsName();

                if (preferenceName != null) { //if preferences are cleared return
                    SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);

                    int newDataCount = 0;
                    int refreshCount = 0;
                    int reloginCount = 0;
                    StringBuilder relinkedAccounts = new StringBuilder();
                    StringBuilder deletableOrgs = new StringBuilder();
                    boolean hasMultiAccountOrg = false;
                    List<String> deletedOrgIds = CommunityUtil.getCommunityUpdatingAccounts(context);
                    List<String> relinkedOrgIds = new ArrayList<>();

                    String newDataOrgName = "";
                    String reloginOrgName = "";
                    String refreshOrgName = "";

                    // Only procceed if response exists
                    if (updateStatusResponse != null) {
                        for (CommunityUpdateStatus updateStatus : (List<CommunityUpdateStatus>) updateStatusResponse.getCommunityUpdateStatuses()) {
                            // Status 1 and status -1 entries are counted only for organizations
                            // not yet in the accessible set. Status 0 entries are always counted,
                            // so repeated broadcasts can count the same refresh again.
                            if (updateStatus.getSuccess() == 1) {
                                if (!CommunityUpdateStatusManager.getInstance().isOrganizationAccessible(updateStatus.getDxoId())) {
                                    newDataCount++;
                                    newDataOrgName = updateStatus.getOrgName();
                                    // When several organizations report new data, the name, token
                                    // and login name all come from the last matching entry in the
                                    // loop, not the first.
                                    firstSelectedOrgToken = preferences.getString(updateStatus.getDxoId(), "");
                                    firstSelectedOrgLoginName = updateStatus.getLoginName();
                                    CommunityUtil.setCommunityPreference(context, false, updateStatus.getDxoId(), "");
                                    relinkedAccounts.append(newDataOrgName).append(",");
                                    relinkedOrgIds.add(updateStatus.getDxoId());
                                }
                            }
                            else if (updateStatus.getSuccess() == -1) {
                                if (!CommunityUpdateStatusManager.getInstance().isOrganizationAccessible(updateStatus.getDxoId())) {
                                    reloginCount++;
                                    reloginOrgName = updateStatus.getOrgName();
                                    // A re-login organization that is missing from the
                                    // updating-accounts list marks the update as multi-account.
                                    // That case skips the notification and later discards every
                                    // relinked id.
                                    if (!deletedOrgIds.contains(updateStatus.getDxoId())) {
                                        hasMultiAccountOrg = true;
                                    }
                                    CommunityUtil.setCommunityPreference(context, false, updateStatus.getDxoId(), "");
                                    deletableOrgs.append(reloginOrgName).append(",");
                                    relinkedOrgIds.add(updateStatus.getDxoId());
                                }
                            }
                            else if (updateStatus.getSuccess() == 0) {
                                refreshCount++;
                                refreshOrgName = updateStatus.getOrgName();
                                if (!deletedOrgIds.contains(updateStatus.getDxoId())) {
                                    CommunityUtil.setCommunityPreference(context, true, updateStatus.getDxoId(), "");
                                }
                            }
                        }
                    }

                    //remove the trailing ","
                    if (relinkedAccounts.length() > 0) {
                        // Each name is appended with a trailing comma. Dropping the last character
                        // turns "A,B," into "A,B", and an empty builder is left as it is.
                        relinkedAccounts.deleteCharAt(relinkedAccounts.length() - 1);
                    }
                    if (deletableOrgs.length() > 0) {
                        deletableOrgs.deleteCharAt(deletableOrgs.length() - 1);
                    }

                    //update the status banner
                    CommunityUtil.sendRefreshBannerBroadcast(context, new CommunityDataSourceRefreshView.CommunityDataRefreshInfo(
                            newDataCount, newDataOrgName, reloginCount, reloginOrgName, refreshCount, refreshOrgName, CommunityUtil.isH2GWorkflowUpdateAvailable()));

                    if (!hasMultiAccountOrg) {
                        if (isAppInForeground()) {
                            CommunityUtil.showCommunityUpdateNotification(context, relinkedAccounts.toString(), deletableOrgs.toString());
                        }
                        else
                            NotificationUtil.showCommunityUpdateNotification(context, WebServer.getCurrent().getMyChartBrandName(), relinkedAccounts.toString(), deletableOrgs.toString(),
                                    ProxyUser.getCurrentUserOrNull().getNickname(), firstSelectedOrgLoginName, firstSelectedOrgToken);
                    }
                    else {
                        // Clearing this list means addAccessibleOrganizations below receives an
                        // empty list in the multi-account case. The accessible set then stays as
                        // it was.
                        relinkedOrgIds.clear();
                    }

                    // The updating accounts are read again here, not reused from deletedOrgIds,
                    // because the setCommunityPreference calls above may have changed them.
                    List<String> orgsUpdating = CommunityUtil.getCommunityUpdatingAccounts(context);

                    CommunityUpdateStatusManager.getInstance().addAccessibleOrganizations(relinkedOrgIds);

                    if (orgsUpdating.size() > 0) {
                        //if updating is still in progress, then we can clear the state after 5 seconds
                        Handler handler = new Handler();
                        // The delayed reset runs on the thread that built the Handler, which for a
                        // local broadcast is the main thread. Only one reset is posted for each
                        // completed update broadcast that still finds accounts updating.
                        handler.postDelayed(() -> resetStateAndRefresh(context), 5000L);
                    } else {
                        CommunityUpdateStatusManager.getInstance().setState(context, -1);
                        CommunityUpdateStatusManager.getInstance().setFeature("-1");
                        CommunityUpdateStatusManager.getInstance().clearAccessibleOrganizations();
                    }

                }
            }
            else { //update failed, clear all selected orgs
                // A failed update turns off the preference for every account still marked as
                // updating. It then clears the state, the feature and the accessible
                // organizations.
                List<String> accounts = CommunityUtil.getCommunityUpdatingAccounts(context);
                //clear prefs
                for (String id : accounts) {
                    CommunityUtil.setCommunityPreference(context, false, id, "");
                }
                CommunityUpdateStatusManager.getInstance().setState(context, -1);
                CommunityUpdateStatusManager.getInstance().setFeature("-1");
                CommunityUpdateStatusManager.getInstance().clearAccessibleOrganizations();
            }
        }

        private void resetStateAndRefresh(Context context) {
            CommunityUpdateStatusManager.getInstance().setState(context, 0);
            CommunityUpdateStatusManager.refreshIfNeeded(context);
        }
    };
}
