package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This is the class that should be used to interact with MyChart Now.
 */
public interface IMyChartNowComponentAPI extends IComponentAPI {
    /**
     * Broadcast action strings; receivers match on the exact text, so renaming one breaks every
     * listener.
     */
    String ACTION_PATIENT_ALERT_INVALIDATED = "com.brivitra.patientengagement.mychartnow.broadcast.IMyChartNowComponentAPI#ACTION_PATIENT_ALERT_INVALIDATED";
    String ACTION_BADGE_INVALIDATED = "com.brivitra.patientengagement.mychartnow.broadcast.IMyChartNowComponentAPI#ACTION_BADGE_INVALIDATED";
    /**
     * Intent extra keys that go with the actions above.
     */
    String EXTRA_PATIENT_INDEX = "IMyChartNowComponentAPI#EXTRA_PATIENT_INDEX";
    String EXTRA_BADGE_INVALIDATED_ACTIVITY = "IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ACTIVITY";
    String EXTRA_BADGE_INVALIDATED_ENCOUNTER_CONTEXT = "IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ENCOUNTER_CONTEXT";
    /**
     * Prefix for MyChart Now broadcast actions.
     */
    public String BROADCAST_NAMESPACE = "com.brivitra.patientengagement.mychartnow.broadcast.";
    /**
     * Gets the list of MyChart Now activities the current user can perform in this patient context.
     */
    void getMyChartNowActivities(PatientContext targetPatientContext, OnMyChartNowActivitiesLoaded onMyChartNowActivitiesLoaded);

    /**
     * Gets the list of contexts that are available.
     */
    List<String> getMyChartNowAvailableContexts();

    /**
     * MyChart Now is available for a patient who is currently in an encounter.
     */
    ComponentAccessResult hasAccessForMyChartNow(PatientContext patientContext);

    /**
     * Unlike the fullscreen and widget getters, this one is not marked nullable.
     */
    Fragment getMyChartNowClassicFragment(PatientContext patientContext);

    @Nullable
    Fragment getMyChartNowFullscreenFragment(PatientContext patientContext);

    /**
     * Opens straight to the given activity; showHeader controls whether the header is drawn.
     */
    @Nullable
    Fragment getMyChartNowFullscreenFragment(PatientContext patientContext, String mychartNowActivity, boolean showHeader);

    /**
     * Gets a MyChart Now home screen widget for the given patient context.
     */
    @Nullable
    Fragment getMyChartNowWidgetFragment(PatientContext patientContext);

    /**
     * Gets a switcher between MyChart now views based on context, this allows you to switch to encounter or patient context
     *
     * @return IMyChartNowComponentAPI.IMyChartNowSwitcher object or null.
     */
    @Nullable
    IMyChartNowSwitcher getMyChartNowSwitcherFragment(EncounterContext encounterContext, String activityId);

    /**
     * Invalidates the feature badge for the given encounter and activity.
     */
    void invalidateFeatureBadge(Context context, EncounterContext targetEncounter, String activity);

    /**
     * Gets the intent associated with the specified deep link, if one exists
     *
     * @param context Context to pass to intent
     * @param deepLink Name-Value pairs for deep link
     * @return Non-null Intent if there is a valid deep link with parameters provided
     */
    @Nullable
    Intent getMyChartNowDeepLinkIntent(@Nullable Context context, @Nullable Map<String, String> deepLink);

    /**
     * This method returns the deep link portion of the URL for the given parameters provided
     *
     * @return Deep link portion of URL
     */
    @Nullable String getMyChartNowDeepLinkURL(@Nullable Map<String, String> deepLink);

    /**
     * Loads the title for the specified activity and passes it to the listener.
     */
    void getTitleForMyChartNowActivity(Context context, PatientContext targetContext, String mychartNowActivity, OnWebServiceCompleteListener<String> listener);

    /**
     * Gets the icon for the specified activity.
     */
    @DrawableRes
    int getMyChartNowIcon(String mychartNowActivity);

    /**
     * Returns the colors, icons and images used by this activity's item feed card.
     */
    public IMyChartNowItemFeedTheme getMyChartNowItemFeedTheme(String mychartNowActivity);

    /**
     * Lists the problems recorded on the given encounter.
     */
    public ArrayList<String> getListOfProblems(IPEEncounter ipeEncounter);

    /**
     * Call this whenever the selected patient changes, so per-patient state such as the has-shown
     * flag can be reset.
     */
    void onPatientContextChanged();

    String getMyChartNowOnboardingURL();

    void setMyChartNowOnboardingURL(String url);

    /**
     * Flag for the current patient only; it is set through the matching setter.
     */
    boolean getMyChartNowHasShownForCurrPatient();

    void setMyChartNowHasShownForCurrPatient(boolean hasShown);

    /**
     * Retrieves the title for a MyChart Now item in localized "Other Actvities"/"Remaining Activities" contexts.
     */
    CharSequence getMyChartNowOtherActivityListTitle(Context context, String mychartNowActivity);

    /**
     * Which view the switcher is showing: the patient view or the encounter view.
     */
    enum MyChartNowSwitcherContext {
        Patient,
        Encounter,
    }

    /**
     * Gets a compound fragment that handles requesting the required page.
     */
    interface IMyChartNowSwitcher {
        /**
         * Gets either the PatientContext or EncounterContext Fragment for the compound fragment.
         *
         * @return Fragment
         */
        Fragment getFragment();

        /**
         * Gets the current context for the compound fragment.
         *
         * @return IMyChartNowComponentAPI.MyChartNowSwitcherContext representing the current context for the compound fragment.
         */
        MyChartNowSwitcherContext getCurrentContext();
    }

    interface OnMyChartNowContextSwitchListener {
        /**
         * Called when the MyChart now fragment switcher is asked to switch context contexts.
         *
         * @param destinationContext the context to switch to, which can be an <code>IMyChartNowComponentAPI.MyChartNowSwitcherContext</code>
         */
        void onSwitchContext(MyChartNowSwitcherContext destinationContext);
    }

    /**
     * Exactly one of these callbacks reports the result of getMyChartNowActivities.
     */
    interface OnMyChartNowActivitiesLoaded {
        /**
         * Called when either the list of MyChart Now activities has been loaded or an error occurred.
         */
        void myChartNowActivitiesLoaded(List<String> activityNames);

        void myChartNowActivitiesError(int errorCode);
    }

    /**
     * A widget that refreshes itself when its owner triggers it.
     */
    interface AutoRefreshWidgette {
        void performAutoRefresh();
    }

    /**
     * The owner keeps subscribed widgets and calls performAutoRefresh on them.
     */
    interface AutoRefreshOwner {
        void subscribeToAutoRefresh(AutoRefreshWidgette fragment);
    }


    public interface IMyChartNowItemFeedTheme {
        @ColorInt
        int getHeaderTextColor(Context context);

        /**
         * The context may be null here, unlike for the header text color.
         */
        @ColorInt
        int getHeaderBackgroundColor(@Nullable Context context);

        @DrawableRes
        int getStartDateIcon();

        @DrawableRes
        int getEndDateIcon();

        @DrawableRes
        int getLocationIcon();

        @DrawableRes
        int getStartBackgroundImage();

        @DrawableRes
        int getEndBackgroundImage();

        /**
         * May return null when there is no header background image.
         */
        @Nullable
        Drawable getHeaderBackgroundImage(@Nullable Context context);
    }
}
