package epic.mychart.android.library.springboard;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.campaigns.CampaignsService;
import epic.mychart.android.library.campaigns.PatientCampaignsFragment;
import epic.mychart.android.library.clinical.ClinicalInfo;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.WpPatient;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.AppConfig;
import epic.mychart.android.library.utilities.TextUtil;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.List;

/**
 * A fragment that shows a patient's MyChart Now content, goals, care team, activities and campaigns.
 */
public class WPPatientFragment extends MyChartFragment implements PatientCampaignsFragment.CampaignsDismissedListener {

    /**
     * Read in onCreate from the patient index that newInstance puts in the arguments; without one,
     * the current proxy user's active patient is used.
     */
    private WpPatient patient;

    // region Views
    private LinearLayout contentLayout;
    private View loadingContainer;
    private ViewGroup rootView;
    private GoalsFragment goalsFragment;
    private PatientCareTeamFragment careTeamFragment;
    private PatientActivityFragment activitiesFragment;
    private PatientCampaignsFragment campaignsFragment;
    private ScrollView scrollView;
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;
    private Fragment myChartNowFragment;
    // endregion

    /**
     * A callback implementation that doesn't prevent the fragment from being garbage collected
     * before any api result has come through.
     */
    public static class ActivitiesCallback implements IMyChartNowComponentAPI.OnMyChartNowActivitiesLoaded {

        /**
         * Weak so a slow API result never keeps a destroyed fragment alive; the result is dropped
         * when the fragment is gone or detached.
         */
        private final WeakReference fragmentRef;

        public ActivitiesCallback(WPPatientFragment fragment) {
            fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void myChartNowActivitiesLoaded(List myChartNowActivities) {
            WPPatientFragment fragment = (WPPatientFragment)fragmentRef.get();
            // isAdded guards against touching the child fragment manager after the fragment has
            // left its activity.
            if (fragment != null && fragment.isAdded()) {
                showActivitiesLoaded(fragment, myChartNowActivities);
            }
        }

        @Override
        public void myChartNowActivitiesError(int errorCode) {
            WPPatientFragment fragment = (WPPatientFragment)fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                showActivitiesError(fragment, errorCode);
            }
        }
    }

    /**
     * A data load callback implementation that doesn't prevent the fragment from being garbage collected before load.
     */
    public static class PatientDataLoadListener implements SpringboardDataCache.DataReadyListener {
        private final WeakReference fragmentRef;
        /**
         * Activities fetched earlier are carried through so the final layout can show them next to
         * the cached data.
         */
        private final List pendingList;

        public PatientDataLoadListener(WPPatientFragment fragment, List activities) {
            fragmentRef = new WeakReference<>(fragment);
            this.pendingList = activities;
        }

        @Override
        public void onDataReady(List myGoals,
                                List myCareTeam,
                                List myCampaigns,
                                List myHealthIssues,
                                boolean didReadThrough) {
            WPPatientFragment fragment = (WPPatientFragment)fragmentRef.get();
            // Like the activities callback, this checks isAdded so updateContent never runs on a
            // detached fragment.
            if (fragment != null && fragment.isAdded()) {
                fragment.updateContent(myGoals, myCareTeam, myCampaigns, myHealthIssues, pendingList, didReadThrough);
            }
        }
    }

    /**
     * Creates a new instance of the fragment with all the bundle arguments set.
     * @param patient The patient to show.
     * @return A new instance of the fragment.
     */
    public static WPPatientFragment newInstance(WpPatient patient) {
        WPPatientFragment fragment = new WPPatientFragment();

        // Wrap in the bundle args
        Bundle args = new Bundle();
        // Only the patient's index goes in the bundle, so a recreated fragment keeps its patient.
        if (patient != null) {
            args.putInt(".springboard.WPPatientFragment#_patient", patient.getPatientIndex());
        }
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Load activities for MyChart Now if this feature is available.
     */
    private void loadMyChartNowActivities(LinearLayout content) {
        IMyChartNowComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        // Without the MyChart Now component the load goes straight to the cached content with no
        // pending activities.
        if (componentAPI  == null) {
            loadContent(content, null);
        } else {
            showLoadingIndicator();
            // The spinner stays up until ActivitiesCallback reports success or an error, both of
            // which lead back to loadContent.
            componentAPI.getMyChartNowActivities(ContextProvider.get().getContext(WebServer.currentServer,
                    ProxyUser.getCurrentUserOrNull(), patient), new ActivitiesCallback(this));
        }
    }

    /**
     * Completes the fragment transaction required to load the contents of the layout.
     */
    private void updateFragments(List myGoals,
                                    List myCareTeam,
                                    List myCampaigns,
                                    List healthIssues,
                                    FragmentManager fragmentManager,
                                    FragmentTransaction fragmentTransaction,
                                    LinearLayout content,
                                    List pendingActivities,
                                    boolean isRefresh) {

        // Runs on every update, so the warning is shown again after each refresh; it needs the
        // view to exist.
        AuthenticateResponse loginResponse = AppConfig.getAuthenticateResponse();
        if (loginResponse != null && loginResponse.isShowNonProductionWarning()) {
            showNonPrdWarning();
        }

        if (!TextUtil.isEmpty(patient.getNowContextId())) {
            addMyChartNowFragment(fragmentManager, fragmentTransaction);
        }
        // Goals and care team are only touched when both lists arrived; either being null skips
        // both.
        if (myGoals != null && myCareTeam != null) {
            updateGoalsFragment(myGoals, content, fragmentManager, fragmentTransaction);
            updateCareTeamFragment(myCareTeam, healthIssues, content, fragmentManager, fragmentTransaction, isRefresh);
        }

        addActivitiesFragment(content, fragmentManager, fragmentTransaction, pendingActivities);
        if (myCampaigns != null) {
            addCampaignsFragment(myCampaigns, content, fragmentManager, fragmentTransaction, isRefresh);
        }

        // Committing an empty transaction would be wasted work, so the commit only happens when
        // some fragment was added, replaced or removed.
        if (!fragmentTransaction.isEmpty()) {
            // State loss is allowed because data can arrive after onSaveInstanceState; executing
            // pending transactions right away makes isAdded true for the next update.
            fragmentTransaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Loads the contents of the layout.
     */
    private void loadContent(LinearLayout content, List pendingActivities) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // With no clinical access and no campaigns there is nothing to fetch, so only the
        // activities section is shown and any spinner is hidden.
        if (!ClinicalInfo.canViewClinicalInfo() && !CampaignsService.isCampaignsAvailable()) {
            showContentLayout();
            // Just load activities.
            addActivitiesFragment(content, fragmentManager, fragmentTransaction, pendingActivities);

            // State loss is allowed here too, as on the data path, because activities can arrive
            // after the state was saved.
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            showLoadingIndicator();

            // Load the rest of the content dynamically through the API.
            SpringboardDataCache.requestData(patient.getPatientIndex(), pendingActivities,
                    new PatientDataLoadListener(this, pendingActivities));
        }
    }

    /**
     * Reattaches the root view to its parent view in case the root view has become detached in a previous screen.
     * @param container The parent view
     */
    private void reattachRootView(final ViewGroup container) {
        // Captured now so the delayed task re-adds the view created by this call even if rootView
        // changes later.
        final View view = rootView;

        // Re-add the root view after a short delay if it is not already a child of the container.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // The 100 ms delay lets the framework finish its own attach first, so the view is
                // only added when it is still missing, never twice.
                if (container != null && container.indexOfChild(view) < 0) {
                    container.addView(view);
                }
            }
        }, 100);
    }

    /**
     * Adds the My Chart Now fragment into the view.
     */
    private void addMyChartNowFragment(FragmentManager fragmentManager, FragmentTransaction fragmentTransaction) {
        if (myChartNowFragment == null) {
            // Tags include the patient index so fragments for different patients in the same pager
            // do not find each other's children.
            myChartNowFragment = fragmentManager.findFragmentByTag(".springboard.WPPatientFragment#_myChartNowFragment" + patient.getPatientIndex());
        }

        if (myChartNowFragment == null) {
            IMyChartNowComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider()
                    .get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if (componentAPI != null) {
                myChartNowFragment = componentAPI.getMyChartNowClassicFragment(ContextProvider.get().getContext(
                        WebServer.currentServer, ProxyUser.getCurrentUserOrNull(), patient));
            }
        }
        // If the component API is absent and nothing was found by tag, there is nothing to add.
        if (myChartNowFragment != null && !myChartNowFragment.isAdded()) {
            fragmentTransaction.add(R.id.wp_fragment_mychart_now, myChartNowFragment, ".springboard.WPPatientFragment#_myChartNowFragment" + patient.getPatientIndex());
        }
    }

    /**
     * Adds the patient's Goals fragment into the view.
     */
    private void updateGoalsFragment(
            Collection goals,
            LinearLayout content,
            FragmentManager fragmentManager,
            FragmentTransaction fragmentTransaction) {
        // An empty goal list adds nothing and leaves any already-added goals fragment in place.
        if (goals.size() > 0) {
            if (goalsFragment == null) {
                goalsFragment = (GoalsFragment)fragmentManager.findFragmentByTag(".springboard.WPPatientFragment#_goalsFragment" + patient.getPatientIndex());
            }

            if (goalsFragment == null) {
                goalsFragment = GoalsFragment.newInstance(goals);
            }

            if (!goalsFragment.isAdded()) {
                fragmentTransaction.add(R.id.wp_fragment_pt_goals, goalsFragment, ".springboard.WPPatientFragment#_goalsFragment" + patient.getPatientIndex());
            }
        }
    }

    /**
     * Adds the patient's Care Team fragment into the view.
     */
    private void updateCareTeamFragment(Collection careTeamMembers,
                                        List healthIssues,
                                        LinearLayout content,
                                        FragmentManager fragmentManager,
                                        FragmentTransaction fragmentTransaction, boolean isRefresh) {
        // Looked up by tag first so a fragment restored by the framework is reused instead of
        // duplicated.
        if (careTeamFragment == null) {
            careTeamFragment = (PatientCareTeamFragment)fragmentManager.findFragmentByTag(".springboard.WPPatientFragment#_careTeamFragment" + patient.getPatientIndex());
        }
        if (careTeamMembers.size() > 0) {
            // Replace the fragment if it already exists and we want to update it
            if (careTeamFragment != null && isRefresh) {
                careTeamFragment = PatientCareTeamFragment.newInstance(careTeamMembers, healthIssues);
                fragmentTransaction.replace(R.id.wp_fragment_pt_careteam, careTeamFragment, ".springboard.WPPatientFragment#_careTeamFragment" + patient.getPatientIndex());
            } else {
                if (careTeamFragment == null) {
                    careTeamFragment = PatientCareTeamFragment.newInstance(careTeamMembers, healthIssues);
                }
                if (!careTeamFragment.isAdded()) {
                    fragmentTransaction.add(R.id.wp_fragment_pt_careteam, careTeamFragment, ".springboard.WPPatientFragment#_careTeamFragment" + patient.getPatientIndex());
                }
            }
        } else if (careTeamFragment != null){
            // Remove the fragment if there is no care team
            fragmentTransaction.remove(careTeamFragment);
        }
    }

    /**
     * Adds the patient's Activities fragment into the view.
     */
    private void addActivitiesFragment(LinearLayout content, FragmentManager fragmentManager,
                                       FragmentTransaction fragmentTransaction, List pendingActivities) {
        if (activitiesFragment == null) {
            activitiesFragment = (PatientActivityFragment) fragmentManager.findFragmentByTag(".springboard.WPPatientFragment#_activitiesFragment" + patient.getPatientIndex());
        }

        if (activitiesFragment == null) {
            // Pending activities are passed only at creation; a reused fragment keeps the list it
            // was built with.
            activitiesFragment = PatientActivityFragment.newInstance(patient, pendingActivities);
        }

        if (!activitiesFragment.isAdded()) {
            fragmentTransaction.add(R.id.wp_fragment_pt_activities, activitiesFragment, ".springboard.WPPatientFragment#_activitiesFragment" + patient.getPatientIndex());
        }
    }

    /**
     * Adds the patient's Campaigns fragment into the view.
     */
    private void addCampaignsFragment(
            List campaigns,
            LinearLayout content,
            FragmentManager fragmentManager,
            FragmentTransaction fragmentTransaction,
            boolean isRefresh) {
        if (!campaigns.isEmpty()) {
            String campaignsFragmentTag = ".springboard.WPPatientFragment#_campaignsFragment" + patient.getPatientIndex();
            if (campaignsFragment == null) {
                campaignsFragment = (PatientCampaignsFragment)fragmentManager.findFragmentByTag(campaignsFragmentTag);
                // A restored campaigns fragment loses its listener, so it is registered again to
                // keep dismissals reaching this fragment.
                if (campaignsFragment != null) {
                    campaignsFragment.setDismissedListener(this);
                }
            }

            // On refresh the old instance is removed and a new one is added in its place.
            if (campaignsFragment == null || isRefresh) {
                if (campaignsFragment != null && campaignsFragment.isAdded()) {
                    fragmentTransaction.remove(campaignsFragment);
                }
                campaignsFragment = PatientCampaignsFragment.newInstance(patient, campaigns);
                campaignsFragment.setDismissedListener(this);
            }

            if (!campaignsFragment.isAdded()) {
                fragmentTransaction.add(R.id.wp_fragment_pt_campaigns, campaignsFragment, campaignsFragmentTag);
            }
        }
    }

    /**
     * Updates the content for the fragment with the given parameters.
     */
    public void updateContent(List myGoals, List myCareTeam,
                                 List myCampaigns,
                                 List healthIssues,
                                 List pendingActivities, boolean didReadThrough) {
        // Hides the spinner raised by loadContent or loadMyChartNowActivities.
        showContentLayout();

        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();

        // didReadThrough is used as the refresh flag, so only server-fresh data forces care team
        // and campaigns to be rebuilt.
        updateFragments(myGoals, myCareTeam, myCampaigns, healthIssues, manager, fragmentTransaction, contentLayout, pendingActivities, didReadThrough);
    }

    /**
     * Loads the given activities into the fragment.
     * @param activities The activities to be loaded.
     */
    private void showActivities(List activities) {
        loadContent(contentLayout, activities);
    }

    /**
     * Shows the error using a toast message, and take the alternate code path to complete the load.
     * @param errorCode The code of the error.
     */
    private void showError(int errorCode) {
        Context context = getContext();
        if (context != null) {
            ToastUtil.makeErrorText(context, errorCode, Toast.LENGTH_SHORT).show();
        }
        // On error the page still loads its other content, just without MyChart Now activities.
        loadContent(contentLayout, null);
    }

    /**
     * To be called when loading activities results in an error.
     * @param errorCode The code of the error.
     */
    public static void showActivitiesError(WPPatientFragment fragment, int errorCode) {
        fragment.showError(errorCode);
    }

    /**
     * To be called when activities are retrieved successfully.
     * @param myChartNowActivities The activities that were retrieved.
     */
    public static void showActivitiesLoaded(WPPatientFragment fragment, List myChartNowActivities) {
        fragment.showActivities(myChartNowActivities);
    }

    /**
     * Marks all campaigns as viewed when the user scrolls in the main screen.
     * @param fragment The patient fragment to refresh the campaigns on.
     */
    public static void refreshOnScroll(WPPatientFragment fragment) {
        fragment.refreshCampaigns();
    }

    /**
     * Marks all campaigns as viewed when the user scrolls in the main screen.
     */
    private void refreshCampaigns() {
        // Scroll events fire often; this only acts once the campaigns fragment is actually
        // attached.
        if (campaignsFragment != null && campaignsFragment.isAdded()) {
            campaignsFragment.markCampaignsViewed();
        }
    }

    /**
     * Shows the content on the page and hides the loading indicator
     */
    private void showContentLayout() {
        contentLayout.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
    }

    /**
     * Refreshes the layout, and reloads any necessary data.
     */
    private void refreshLayout() {
        // Null before onCreateView, so a visibility change before the view exists does nothing.
        if (contentLayout != null) {
            // Whitespace-only context ids count as absent here, while updateFragments only checks
            // emptiness, so the two checks can disagree.
            if (!StringUtils.isNullOrWhiteSpace(patient.getNowContextId())) {
                loadMyChartNowActivities(contentLayout);
            } else {
                loadContent(contentLayout, null);
            }
        }
    }

    /**
     * Shows the loading indicator on the page and hides the rest of the content
     */
    private void showLoadingIndicator() {
        contentLayout.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
    }

    public void showNonPrdWarning() {
        if (getView() != null) {
            View nonPrdWarning = getView().findViewById(R.id.wp_spr_non_prd_warning);
            if (nonPrdWarning != null) {
                nonPrdWarning.setVisibility(View.VISIBLE);
                IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
                if (theme != null) {
                    nonPrdWarning.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEGATIVE_BACKGROUND_COLOR));
                }
            }
        }
    }

    // region Lifecycle methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null && args.containsKey(".springboard.WPPatientFragment#_patient")) {
            patient = AppConfig.getPatient(args.getInt(".springboard.WPPatientFragment#_patient"));
        }
        if (patient == null) {
            patient = ProxyUser.getActivePatient();
        }

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup)inflater.inflate(R.layout.wp_spr_patient_fragment, container, false);

        contentLayout = (LinearLayout)rootView.findViewById(R.id.wp_fragment_pt_linearlayout);
        loadingContainer = rootView.findViewById(R.id.Loading_Container);
        scrollView = (ScrollView)rootView.findViewById(R.id.wp_fragment_pt_scrollview);
        scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                refreshOnScroll(WPPatientFragment.this);
            }
        };

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        showContentLayout();

        reattachRootView(container);

        return rootView;
    }

    /**
     * The scroll listener is added on start and removed on stop, while the view is still attached:
     * by onDestroyView the view has left its window, whose observer would keep the listener.
     */
    @Override
    public void onStart() {
        super.onStart();
        scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
    }

    @Override
    public void onStop() {
        scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // In a pager only the visible page reloads on resume; hidden pages wait for
        // setUserVisibleHint.
        if (getUserVisibleHint()) {
            refreshLayout();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Becoming visible before resume does nothing here; onResume then performs the load.
        if (isVisibleToUser && isResumed()) {
            refreshLayout();
        }
    }
    // endregion

    @Override
    public void onAllCampaignsDismissed() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // Assumes campaignsFragment is set, which holds because only that fragment calls back
        // here.
        fragmentTransaction.remove(campaignsFragment);
        fragmentTransaction.commit();
    }
}
