/*
 * Implements the home page component interface. It builds a feed view bound to a shared live model
 * and returns home page fragments only when access checks pass. It records onboarding completion
 * in shared preferences, builds the shortcut-personalization web fragment and its title, and sends
 * local broadcasts that ask the feed or the menu to reload. The access checks all return
 * NOT_AUTHENTICATED when there is no organization and MISSING_SERVER_UPDATE when a required
 * feature is off. A static menu map is shared process-wide through a getter and setter.
 */
package com.brivitra.patientengagement.homepage;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.homepage.itemfeed.FeedView;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.HomePageFeedLiveModel;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class HomePageComponentAPI implements IHomePageComponentAPI {

    /**
     * Shared preferences file and key under which the version that completed onboarding is stored.
     */
    public static final String KEY_ONBOARDING_COMPLETE_VERSION_KEY = "isOnboardingComplete";
    public static final String ACTION_SHOULD_FORCE_MYCC_MO_LOAD_FAILURE = "com.brivitra.patientengagement.homepage.broadcast.HomePageComponentAPI#ACTION_SHOULD_FORCE_MYCC_MO_LOAD_FAILURE";
    public static final String ACTION_SHOULD_LAUNCH_WELCOME_WIZARD_FOR_UNLINKED = "com.brivitra.patientengagement.homepage.broadcast.HomePageComponentAPI#ACTION_SHOULD_LAUNCH_WELCOME_WIZARD_FOR_UNLINKED";
    public static final String ACTION_MYCC_H2G_LINK_CREATED = "com.brivitra.patientengagement.homepage.broadcast.HomePageComponentAPI#ACTION_MYCC_H2G_LINK_CREATED";

    private static final String FEATURE_ONBOARDING_HOW_TO_VIDEO = "OnboardingHowToVideo";
    private static final String SHORTCUT_PERSONALIZATION_MODE = "changeshortcuts";
    /**
     * Process-wide state that starts as an empty map. setStaticMenus replaces the reference rather
     * than copying entries, so callers share whatever map they pass in.
     */
    private static Map<String, MenuGroup[]> sMenus = new HashMap<>();

    /**
     * The live model is scoped to the fragment through ViewModelProvider, so repeated calls for
     * the same fragment share one model, and it survives configuration changes. If there is no
     * default person, the first person in the list is used, so the person list must not be empty
     * or get(0) throws. The model gets its person before observeFeed and bind, so the feed loads
     * for that person.
     */
    @SuppressWarnings("deprecation")
    @Override
    public View getHomePageFeed(Context context,
                                Fragment fragment, UserContext userContext) {
        FeedView feedView = new FeedView(context);
        HomePageFeedLiveModel liveModel = new ViewModelProvider(fragment).get(HomePageFeedLiveModel.class);
        IPEPerson person = HomePersonUtils.getDefaultPerson(userContext);
        liveModel.updatePerson(person != null ? person : userContext.getPersonList().get(0), userContext.getPersonList());
        liveModel.observeFeed(context, userContext);
        feedView.bind(fragment, userContext, 0, 0, liveModel,
                new FeedView.DefaultFeedListener());

        feedView.setReadyForDisplay(true);

        return feedView;
    }

    /**
     * Same steps as the fragment overload, but the model is scoped to the activity, so feeds
     * created for any fragment of that activity share one model.
     */
    @Override
    public View getHomePageFeed(Context context, FragmentActivity activity, UserContext userContext) {
        FeedView feedView = new FeedView(context);
        HomePageFeedLiveModel liveModel = new ViewModelProvider(activity).get(HomePageFeedLiveModel.class);
        IPEPerson person = HomePersonUtils.getDefaultPerson(userContext);
        liveModel.updatePerson(person != null ? person : userContext.getPersonList().get(0), userContext.getPersonList());
        liveModel.observeFeed(context, userContext);
        feedView.bind(activity, userContext, 0, 0, liveModel,
                new FeedView.DefaultFeedListener());
        feedView.setReadyForDisplay(true);
        return feedView;
    }

    public static Map<String, MenuGroup[]> getStaticMenus(){
        return sMenus;
    }

    public static void setStaticMenus(Map<String, MenuGroup[]> menus){
        sMenus = menus;
    }

    /**
     * Returns null whenever hasAccessForHomePage is anything other than ACCESS_ALLOWED, so callers
     * must handle a null fragment.
     */
    @Override
    public Fragment getHomePageFragment(UserContext userContext, HomepageOverlayType overlayType, IPEPerson selectedPerson) {
        if (hasAccessForHomePage(userContext) == ComponentAccessResult.ACCESS_ALLOWED) {
            return HomePageFragment.newInstance(userContext, overlayType, selectedPerson);
        }
        else {
            return null;
        }
    }
    /**
     * Both MYCHART_CENTRAL and MYCHART_CENTRAL_V1 must be available. If either is off, or the
     * context or its organization is null, the result is null.
     */
    @Override
    public Fragment getMyChartCentralHomePageFragment(UserContext userContext, IPEPerson person) {
        if (userContext != null && userContext.getOrganization() != null
                && userContext.getOrganization().isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL)
                && userContext.getOrganization().isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL_V1)) {
            return HomePageFragment2.newInstance(userContext, person);
        }
        return null;
    }

    /**
     * Organization-level suppression is checked first and reports completion without reading
     * preferences. Otherwise an empty stored version means onboarding was never completed. The
     * video only counts when the feature, the security point and the locale all allow it. For
     * example, a server locale of es-US makes localeSupported false, and the method returns true.
     */
    @Override
    public boolean getOnboardingCompleteStatus(Context context, UserContext userContext) {
        IPEOrganization org = userContext.getOrganization();
        if (org != null && org.shouldSuppressHomepageOnboarding(context)) {
            return true;
        }

        // Reads through the application context. setOnboardingComplete writes through the given
        // context, but both use the same preferences name within one app, so they reach the same
        // file.
        SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences(
                KEY_ONBOARDING_COMPLETE_VERSION_KEY, Context.MODE_PRIVATE);
        String onboardingCompletedVersion = sharedPref.getString(KEY_ONBOARDING_COMPLETE_VERSION_KEY, "");

        ArrayList<String> onboardingVideoSupportedLocales = new ArrayList<>(Arrays.asList("en-US", "es-US"));

        // A null organization means the video feature is not available.
        boolean isOrgAvailable = org != null && org.isFeatureAvailable(SupportedFeature.HOW_TO_VIDEOS);

        boolean canUserSeeHomePageOnboardingVideo = true;

        // A null user keeps the video allowed; only an existing user who lacks the security point
        // blocks it.
        if (userContext.getUser() != null && !userContext.getUser().hasSecurityPoint(FEATURE_ONBOARDING_HOW_TO_VIDEO)) {
            canUserSeeHomePageOnboardingVideo = false;
        }

        boolean localeSupported = true;
        // The server locale must be exactly en-US, and the current app locale must be en-US or
        // es-US.
        if (!LocaleUtil.serverLocale().toString().equals("en-US") ||
                !onboardingVideoSupportedLocales.contains(LocaleUtil.currentPELocale().toString())) {
            localeSupported = false;
        }

        if (isOrgAvailable && canUserSeeHomePageOnboardingVideo && localeSupported) {
            // Any non-empty stored value counts as complete; the stored version is not compared
            // with anything.
            return (!onboardingCompletedVersion.equals(""));
        } else {
            // The video is suppressed, so onboarding counts as complete.
            // An existing completion record is rewritten with the current version.
            if (!onboardingCompletedVersion.equals("")) {
                // Only an existing record is rewritten; an empty record stays empty while the
                // method still reports completion.
                setOnboardingComplete(context);
            }

            return true;
        }
    }

    /**
     * Overwrites the stored value with a fixed version string. apply() writes asynchronously, but
     * a read made afterwards in the same process already sees the new value.
     */
    @Override
    public void setOnboardingComplete(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                KEY_ONBOARDING_COMPLETE_VERSION_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(KEY_ONBOARDING_COMPLETE_VERSION_KEY, "11.5.1");
        editor.apply();

    }

    /**
     * The proxied patient's nickname is used only when the context is a proxy and the nickname is
     * non-blank. A null context, a null patient, a blank nickname or a non-proxy context all give
     * the self title.
     */
    @Override
    public String getPersonalizeShortcutsActivityTitle(PatientContext patientContext, Context activityContext) {
        if (patientContext == null) {
            // Title for the signed-in user's own shortcuts
            return activityContext.getString(R.string.wp_shortcut_personalization_title_self);
        }

        IPEPerson selectedPerson = patientContext.getPatient();
        String patientNickName = "";
        if(selectedPerson != null) {
            patientNickName = selectedPerson.getNickname();
        }

        if (StringUtils.isNullOrWhiteSpace(patientNickName) || !patientContext.isPatientProxy()) {
            // Title for the signed-in user's own shortcuts
            return activityContext.getString(R.string.wp_shortcut_personalization_title_self);
        }
        else {
            // Title naming the proxied patient
            return activityContext.getString(R.string.wp_shortcut_personalization_title_proxy, patientNickName);
        }
    }

    /**
     * Builds web arguments in the changeshortcuts mode, creates a fresh web view manager on each
     * call and reuses the title logic above. The fragment shows the FINISH_LATER button style.
     */
    @Override
    public MyChartWebViewFragment getPersonalizeShortcutsFragment(UserContext userContext, PatientContext patientContext,
                                                                  Context activityContext) {
        MyChartWebArgs shortcutPersonalizationWebArgs = new MyChartWebArgs(userContext, patientContext, SHORTCUT_PERSONALIZATION_MODE, null);
        HomePageWebViewManager homePageWebViewManager = new HomePageWebViewManager();
        String title = getPersonalizeShortcutsActivityTitle(patientContext, activityContext);

        return MyChartWebViewFragment.newInstance(
                shortcutPersonalizationWebArgs, homePageWebViewManager, title, MyChartWebViewFragment.ButtonStyle.FINISH_LATER);
    }

    @Override
    public ComponentAccessResult hasAccessForHomePage(UserContext userContext) {
        // A null context or organization is checked before any feature, so it yields
        // NOT_AUTHENTICATED rather than MISSING_SERVER_UPDATE.
        if (userContext == null || userContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        if (!userContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Requires both HOME_PAGE and HOME_PAGE_MENU_AUDIT; either one missing yields the same
     * MISSING_SERVER_UPDATE.
     */
    @Override
    public ComponentAccessResult hasAccessForHomePageMenuAudit(UserContext userContext) {
        if (userContext == null || userContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        if (!userContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        if (!userContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE_MENU_AUDIT)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public ComponentAccessResult hasAccessForPersonalizeShortcuts(UserContext userContext) {
        // Unlike the other access checks, userContext must be non-null here; a null throws
        // NullPointerException.
        IPEOrganization organization = userContext.getOrganization();
        if (organization == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        if (!organization.isFeatureAvailable(SupportedFeature.MO_SHORTCUT_PERSONALIZATION)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public void notifyFeedInvalidated(Context context) {
        // Receivers must register for exactly this action string to hear the invalidation.
        BroadcastManager.sendLocalBroadcast(context,
                "com.brivitra.patientengagement.homepage.broadcast.FeedLiveModel#ACTION_HOME_PAGE_FEED_INVALIDATED");
    }

    @Override
    public void notifyReloadMenu(Context context) {
        BroadcastManager.sendLocalBroadcast(context,
                "com.brivitra.patientengagement.homepage.broadcast.MenusLiveModel#ACTION_RELOAD_HOME_PAGE_MENU");
    }

    /**
     * Only a FeedView is updated; any other view is ignored without error. The context's full
     * person list is passed along with the selected person.
     */
    @Override
    public void setItemFeedContext(View feedView, UserContext context, IPEPerson person) {
        if (feedView instanceof FeedView) {
            ((FeedView) feedView).getLiveModel().updatePerson(person, context.getPersonList());
        }
    }
}
