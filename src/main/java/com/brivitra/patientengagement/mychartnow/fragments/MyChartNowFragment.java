/*
 * Hosts the MyChart Now screen. onCreate commits the header child fragment. onViewCreated shows a
 * loading view and requests NowInfo through the component API. The result passes through
 * loadOnboardingVideoAndShow, which may fetch an onboarding video URL, and then reaches
 * showNowInfo. showNowInfo sorts the encounter's features into widgets, header button-plus items
 * and an activity list, and rebuilds the child fragments in one transaction; that transaction is
 * held back while animated until allowStateLossCommit runs. The class also acts as component host
 * for its children by forwarding to its own host, and runs a timed refresh for subscribed
 * widgettes while resumed.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.model.VideoResponseViewModel;
import com.brivitra.patientengagement.core.session.BedsideContext;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.mychartnow.MyChartNowComponentAPI;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.Feature;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeatureType;
import com.brivitra.patientengagement.mychartnow.models.NowContextID;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;
import com.brivitra.patientengagement.mychartnow.utilities.WebSessionUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The myChart Now fragment.
 */
public class MyChartNowFragment extends Fragment implements IComponentHost, IMyChartNowComponentAPI.AutoRefreshOwner {

    /**
     * Request code given to the welcome popup; onActivityResult matches it and passes any other
     * code to the superclass.
     */
    private static final int WELCOME_MESSAGE_REQUEST_CODE = 1;
    /**
     * Saved-state key so that a popup already on screen is not launched a second time after the
     * view is recreated, since maybeShowWelcomeMessage returns early while the restored flag is
     * true.
     */
    private static final String BUNDLE_KEY_IS_SHOWING_WELCOME_MESSAGE = ".mychartnow.fragments.MyChartNowFragment._isShowingWelcomeMessage";

    private static final String KEY_PATIENT_CONTEXT = "MyChartNowFragment.KEY_PATIENT_CONTEXT";
    /**
     * Read only by isAnimated; when the key is absent, the fragment commits child transactions
     * immediately.
     */
    private static final String KEY_IS_ANIMATED = "MyChartNowFragment.KEY_IS_ANIMATED";

    private static final String PREFERENCES_NAME = "MyChartNow";
    /**
     * The full dismissal key is this prefix plus contextID.uniqueIdentifier(), "_" and the
     * encounter identifier; the read and the write build it the same way, so the two formulas must
     * stay in step.
     */
    private static final String WELCOME_MESSAGE_DISMISSED_KEY_PREFIX = "com.brivitra.patientengagement.mychartnow.welcomeMessageDismissed_";

    // five minutes between auto refreshes
    private static final long AUTO_REFRESH_INTERVAL_MS = 300000L;

    /**
     * Creates a MyChartNowFragment.
     *
     * @param patientContext The PatientContext for this Fragment.
     * @return The created MyChartNowFragment.
     */
    @NonNull
    public static Fragment newInstance(PatientContext patientContext) {
        MyChartNowFragment myFragment = new MyChartNowFragment();
        Bundle args = new Bundle();
        // The patient context travels in the arguments bundle so it survives fragment recreation;
        // getPatientContext reads it back.
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        myFragment.setArguments(args);

        return myFragment;
    }

    private HeaderFragment headerFragment;
    /**
     * Holds only the latest transaction parked by showNowInfo; allowStateLossCommit commits it and
     * clears it.
     */
    private FragmentTransaction pendingTransaction;
    private NowInfo nowInfo;

    /**
     * Set to true by allowStateLossCommit and never reset here, so every later showNowInfo commits
     * directly.
     */
    private boolean stateLossAllowed = false;

    private View loadingView;
    private boolean showingWelcomeMessage;

    /**
     * A single runnable instance, so removeCallbacks in clearAutoRefresh cancels exactly what was
     * posted; the Handler runs it on the looper of the thread that built the fragment.
     */
    private final Runnable autoRefreshRunnable = () -> autoRefresh();
    private final Handler refreshHandler = new Handler();
    /**
     * Duplicates are not filtered, so a widgette subscribed twice is refreshed twice in each
     * cycle.
     */
    private final ArrayList<IMyChartNowComponentAPI.AutoRefreshWidgette> autoRefreshWidgets = new ArrayList<>();
    private boolean refreshPending = false; // will be set to true when we miss a refresh so that we can try after we come back onscreen.

    @Override
    public void setComponentTitle(String title) {

    }

    /**
     * Sets pending transaction
     * @param transaction The transaction to set
     */
    private void setPendingTransaction(FragmentTransaction transaction) {
        pendingTransaction = transaction;
    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType navigationType) {
        // With no host the launch request is dropped without notice.
        if (getComponentHost() != null) {
            getComponentHost().launchComponentFragment(fragment, navigationType);
        }
    }

    @Override
    public void setAllowPopUpInterruptions(boolean allow) {
    }

    /**
     * Gets the HeaderFragment for this Fragment.
     *
     * @return The HeaderFragment for this Fragment.
     */
    public HeaderFragment getHeaderFragment() {
        return headerFragment;
    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType navigationType, Pair<View, String>[] transitionedViews) {
        if (getComponentHost() != null) {
            getComponentHost().launchComponentFragment(fragment, navigationType, transitionedViews);
        }
    }

    private MyChartNowComponentAPI getMyChartNowApi() {
        MyChartNowComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, MyChartNowComponentAPI.class);
        // Falls back to a fresh instance when none is registered, so callers never receive null.
        if (api != null) {
            return api;
        } else {
            return new MyChartNowComponentAPI();
        }
    }

    /**
     * Loads onboarding video and show the Now info fragment after loading video
     * @param org current organization
     * @param myChartNowApi myChart Now api
     * @param nowInfo now information to be shown
     */
    private void loadOnboardingVideoAndShow(IPEOrganization org, MyChartNowComponentAPI myChartNowApi, NowInfo nowInfo) {
        // Returns if the activity or view is gone by the time the now info arrives, because
        // ViewModelProvider needs the activity and observing needs the view lifecycle owner.
        if (getActivity() == null || getView() == null) {
            return;
        }

        // Without the how-to video feature the video lookup is skipped and the info is shown at
        // once.
        if (org == null || !org.isFeatureAvailable(SupportedFeature.HOW_TO_VIDEOS)) {
            showNowInfo(nowInfo);
            return;
        }

        LiveData<VideoResponse> ld = new ViewModelProvider(getActivity()).get(VideoResponseViewModel.class).loadVideoLink(getPatientContext(), nowInfo.getContextId().getOnboardingVideoKey());
        Observer<VideoResponse> findSmartLinkObserver = vr -> onVideoLoaded(myChartNowApi, nowInfo, vr);

        // A URL already stored on the API, for example by onVideoLoaded on an earlier visit, lets
        // the screen show right away. Otherwise the observer waits for the video response, tied to
        // the view lifecycle so it stops when the view is destroyed.
        if (StringUtils.isNullOrWhiteSpace(myChartNowApi.getMyChartNowOnboardingURL())) {
            ld.observe(getViewLifecycleOwner(), findSmartLinkObserver);
        } else {
            showNowInfo(nowInfo);
        }
    }

    /**
     * Called after loading video is complete
     * @param myChartNowApi myChart Now api
     * @param nowInfo now info to be shown when video is loaded
     * @param vr video information loaded
     */
    private void onVideoLoaded(MyChartNowComponentAPI myChartNowApi, NowInfo nowInfo, VideoResponse vr) {
        // The URL is stored only when the response has a non-blank one and none was set meanwhile,
        // so the first URL wins. The info is shown in every case, including a null response.
        if (vr != null && !StringUtils.isNullOrWhiteSpace(vr.getVideoURL()) && StringUtils.isNullOrWhiteSpace(myChartNowApi.getMyChartNowOnboardingURL())) {
            myChartNowApi.setMyChartNowOnboardingURL(vr.getVideoURL());
        }
        showNowInfo(nowInfo);
    }

    private void onWebServiceFailed(WebServiceFailedException wsf) {
        // The spinner is hidden first so it never keeps spinning. The host gets the first chance
        // to handle the failure, and a short generic server-error toast is the fallback.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        if (getComponentHost() != null && getComponentHost().handleWebServiceTaskFailed(wsf)) {
            return;
        }
        Toast.makeText(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the Now Information provided in the corresponding Fragment.
     *
     * @param nowInfo The Now info to display.
     */
    public void showNowInfo(NowInfo nowInfo) {
        // The spinner is hidden even when the method returns early below.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        PatientContext pc = getPatientContext();
        if (pc == null || getView() == null) {
            return;
        }

        NowEncounter encounter = nowInfo.getEncounter();
        // The encounter is pushed into ContextProvider before being looked up as a BedsideContext.
        // If that lookup, the application API or the current user is null, the method ends with no
        // child fragments built.
        ContextProvider.get().updateEncounters(pc.getOrganization(), pc.getUser(), pc.getPatient(), Collections.singletonList(encounter));
        BedsideContext bc = ContextProvider.get().getContext(pc.getOrganization(), pc.getUser(), pc.getPatient(), encounter);
        if (bc != null) {
            IApplicationComponentAPI appAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (appAPI != null) {
                UserContext uc = appAPI.getCurrentUserContext();
                if (uc != null) {

                    if (getContext() != null && getContext().getApplicationContext() != null) {
                        // Update the web session for the current user, patient and encounter
                        WebSessionUtils.updateWebSessionContext(getContext(), uc, pc, bc);
                    }

                    // Set only on this path; addActivityFragment and the welcome-message methods
                    // read this field, so it must be assigned before they run.
                    this.nowInfo = nowInfo;

                    final ArrayList<Feature> features = new ArrayList<>();
                    final ArrayList<Feature> widgets = new ArrayList<>();
                    final ArrayList<Feature> buttonPlus = new ArrayList<>();
                    // Each feature lands in one list, tested in this order: widget, button-plus,
                    // After Visit Summary (inserted at index 0), then the rest in encounter order.
                    // For example, [A, AVS, W] with W a widget gives widgets [W] and features
                    // [AVS, A].
                    for (Feature f : encounter.getFeatures()) {
                        if (f.getActivity().isWidget()) {
                            widgets.add(f);
                        } else if (f.getActivity().isButtonPlus()) {
                            buttonPlus.add(f);
                        } else if (f.getActivity() == MyChartNowFeatureType.AfterVisitSummary) {
                            features.add(0, f);
                        } else {
                            features.add(f);
                        }
                    }
                    if (headerFragment != null) {
                        // Button-plus features go to the header rather than to the activity list.
                        headerFragment.updateHeader(nowInfo, buttonPlus);
                    }

                    // One transaction both removes the old widget fragments and adds the new ones,
                    // so a repeat call replaces widgets rather than duplicating them.
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();

                    // Remove Existing widgets if needed.
                    for (Fragment f : getChildFragmentManager().getFragments()) {
                        if (f instanceof MyChartNowWidgetFragment) {
                            ft.remove(f);
                        }
                    }

                    for (Feature f : widgets) {
                        // Widgets the encounter has no security for are left out without notice.
                        if (f.getActivity().hasSecurityForEncounter(bc)) {
                            addWidgetFragment(ft, pc, bc, f);
                        }
                    }

                    addActivityFragment(ft, pc, bc, features);

                    // While animated and before allowStateLossCommit, the transaction is parked
                    // rather than committed, and a later call overwrites an earlier parked one.
                    // Otherwise it commits allowing state loss, so a call after state is saved
                    // does not throw.
                    if (isAnimated() && !stateLossAllowed) {
                        setPendingTransaction(ft);
                    } else {
                        ft.commitAllowingStateLoss();
                    }
                    // The welcome popup is only considered after the fragments have been built.
                    maybeShowWelcomeMessage();
                }
            }
        }
    }

    private boolean isAnimated() {
        // Returns false when the arguments or the key are missing.
        return getArguments() != null && getArguments().containsKey(KEY_IS_ANIMATED) && getArguments().getBoolean(KEY_IS_ANIMATED);
    }

    private void autoRefresh() {
        // if we're not resumed, we'll wait for onResume.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            refreshPending = true;
            return;
        }

        // refresh any widgettes that want it, and reschedule the next refresh.
        if (!autoRefreshWidgets.isEmpty()) {


            for (IMyChartNowComponentAPI.AutoRefreshWidgette autoRefreshWidgette : autoRefreshWidgets) {
                autoRefreshWidgette.performAutoRefresh();
            }

            refreshHandler.postDelayed(autoRefreshRunnable, AUTO_REFRESH_INTERVAL_MS);
        }
    }

    private void addHeaderFragment(FragmentTransaction ft) {
        HeaderFragment hf = (HeaderFragment) HeaderFragment.newInstance(getPatientContext());
        // A reference is kept so showNowInfo can push header updates; replace swaps out any header
        // already in the holder.
        ft.replace(R.id.header_fragment_holder, hf);
        headerFragment = hf;
    }

    private void addWidgetFragment(FragmentTransaction ft, PatientContext pc, EncounterContext ectx, Feature feature) {
        Fragment widgetsFragment = MyChartNowWidgetFragment.newInstance(pc, ectx, feature);
        // Uses add rather than replace so that several widget fragments stack in the same
        // container.
        ft.add(R.id.widget_fragments, widgetsFragment);
    }

    private void addActivityFragment(FragmentTransaction ft, PatientContext pc, EncounterContext ectx, ArrayList<Feature> features) {
        // The header stays null unless nowInfo, its encounter and its context ID are all present;
        // showNowInfo sets nowInfo before calling this.
        CharSequence activityHeader = null;
        if (nowInfo != null) {
            NowEncounter encounter = nowInfo.getEncounter();
            if (encounter != null) {
                NowContextID contextID = encounter.getNowContextId();
                if (contextID != null) {
                    activityHeader = contextID.getActivityHeader(getContext(), pc);
                }
            }
        }

        Fragment featuresFragment = MyChartNowActivitiesFragment.newInstance(pc, ectx, features, activityHeader);
        // Uses replace so that each render swaps the activity list rather than stacking a second
        // one.
        ft.replace(R.id.activity_fragment_holder, featuresFragment);
    }

    /**
     * Determines whether or not to show the Welcome message that will pop over MyChart Now.
     *
     * @return True if the welcome message should be shown.  False otherwise.
     */
    private boolean shouldShowWelcomeMessage(NowContextID contextID) {
        // Returns true when dismissal can't be checked because the Android context, context ID,
        // now info or encounter is missing, so the popup is shown in that case.
        if (getContext() == null || contextID == null || nowInfo == null || nowInfo.getEncounter() == null) {
            return true;
        }

        // Once dismissed for this context ID + enc ID it is not shown again.
        return !getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(
                WELCOME_MESSAGE_DISMISSED_KEY_PREFIX + contextID.uniqueIdentifier() + "_" + nowInfo.getEncounter().getIdentifier(), false);
    }

    /**
     * Tries to retrieve the component host in the following order of preference:
     * 1) Parent Fragment.
     * 2) Context.
     *
     * @return The component host if available.  Null otherwise.
     */
    public IComponentHost getComponentHost() {
        // A parent fragment that is a host wins over the activity context, so a nested instance
        // reports to its parent.
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        } else if (getContext() instanceof IComponentHost) {
            return (IComponentHost) getContext();
        } else {
            return null;
        }
    }

    @Override
    public void subscribeToAutoRefresh(IMyChartNowComponentAPI.AutoRefreshWidgette widgette) {
        autoRefreshWidgets.add(widgette);
        // Only the first subscriber starts the timer, and later ones join the running cycle. A
        // widgette added four minutes into a cycle is refreshed one minute later.
        if (autoRefreshWidgets.size() == 1) {
            // schedule next refresh
            refreshHandler.postDelayed(autoRefreshRunnable, AUTO_REFRESH_INTERVAL_MS);
        }
    }

    /**
     * Dismisses the welcome message so that we do not show it again for this MyChart Now context and encounter.
     */
    private void dismissWelcomeMessage() {
        // Returns without recording anything if any link from the Android context to the
        // encounter's context ID is missing.
        if (getContext() == null || nowInfo == null || nowInfo.getEncounter() == null || nowInfo.getEncounter().getNowContextId() == null) {
            return;
        }

        NowContextID contextID = nowInfo.getEncounter().getNowContextId();
        SharedPreferences prefs = getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = prefs.edit();
        edits.putBoolean(WELCOME_MESSAGE_DISMISSED_KEY_PREFIX + contextID.uniqueIdentifier() + "_" + nowInfo.getEncounter().getIdentifier(), true);
        // apply writes to disk in the background, but the in-memory preferences hold the flag at
        // once, so shouldShowWelcomeMessage sees it right away.
        edits.apply();
    }

    /**
     * The runnable cleanup for the auto refresh mechanism.
     */
    private void clearAutoRefresh() {
        // Called from onDestroy; because the list is emptied, a later subscribe would start a
        // fresh cycle.
        autoRefreshWidgets.clear();
        refreshHandler.removeCallbacks(autoRefreshRunnable);
    }

    /**
     * Shows the welcome message if:
     * 1) The welcome message is not currently being shown.
     * 2) It has not been dismissed for this context and encounter.
     */
    private void maybeShowWelcomeMessage() {
        if (showingWelcomeMessage || nowInfo == null || !shouldShowWelcomeMessage(nowInfo.getContextId())) {
            return;
        }

        // The flag is set before launching so that repeat renders don't open a second popup;
        // onActivityResult clears it.
        showingWelcomeMessage = true;
        WelcomeMessageLauncher.launchWelcomePopup(this, getPatientContext(), nowInfo, WELCOME_MESSAGE_REQUEST_CODE);
    }

    @Override
    public void closeComponentFragment(int closingFragId) {
        // Looks only among this fragment's children, and ignores unknown or detached ids. Plain
        // commit throws if it is called after state is saved.
        Fragment f = getChildFragmentManager().findFragmentById(closingFragId);
        if (f != null && f.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(f).commit();
        }
    }

    /**
     * Gets the Patient Context for this Fragment.
     *
     * @return The Patient Context for this Fragment.
     */
    public PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            // Returns null when no patient context was supplied; showNowInfo then returns without
            // rendering.
            return getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        } else {
            return null;
        }
    }

    /**
     * Allows the state loss to be committed
     */
    public void allowStateLossCommit() {
        stateLossAllowed = true;
        // Commits any parked transaction and flips the flag so later renders commit directly.
        if (pendingTransaction != null) {
            pendingTransaction.commitAllowingStateLoss();
        }

        pendingTransaction = null;
    }

    @Override
    public boolean handleWebServiceTaskFailed(@NonNull WebServiceFailedException wsf) {
        return getComponentHost() != null && getComponentHost().handleWebServiceTaskFailed(wsf);
    }

    @Override
    public boolean handleWebServiceTaskFailedAndClose(@NonNull WebServiceFailedException wsf) {
        return getComponentHost() != null && getComponentHost().handleWebServiceTaskFailedAndClose(wsf);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WELCOME_MESSAGE_REQUEST_CODE) {
            // Result code 1 or 2 records the dismissal; any other result leaves it unrecorded, so
            // the popup can appear again on a later render. The showing flag is cleared for every
            // result.
            if (resultCode == 1 || resultCode == 2) {
                dismissWelcomeMessage();
            }
            showingWelcomeMessage = false;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header is added at creation, so headerFragment is set before showNowInfo first reads
        // it.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        addHeaderFragment(ft);
        ft.commit();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_mychart_now_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        // Stops the refresh cycle so that widgettes are no longer driven after the fragment is
        // destroyed.
        clearAutoRefresh();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Lifecycle events are reported to the AppDynamics agent before the superclass call.
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        // A refresh missed while paused runs once on resume. Posting, rather than calling, defers
        // it until the lifecycle has reached RESUMED; a direct call here would find the fragment
        // not yet resumed and just set the flag again.
        if (refreshPending) {
            refreshPending = false;
            refreshHandler.post(autoRefreshRunnable);
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the popup flag so onViewCreated can restore it after recreation.
        outState.putBoolean(BUNDLE_KEY_IS_SHOWING_WELCOME_MESSAGE, showingWelcomeMessage);
    }

    @Override
    public void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            showingWelcomeMessage = savedInstanceState.getBoolean(BUNDLE_KEY_IS_SHOWING_WELCOME_MESSAGE);
        }

        PatientContext patientContext = getPatientContext();
        IPEOrganization org = null;
        if (patientContext != null) {
            org = patientContext.getOrganization();
        }
        // The branded background is applied only when an organization is present.
        if (org != null) {
            view.setBackgroundColor(patientContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        loadingView = view.findViewById(R.id.mychart_now_loading_view);
        // The spinner stays visible until showNowInfo or onWebServiceFailed hides it; the layout
        // must contain this view.
        loadingView.setVisibility(View.VISIBLE);

        final MyChartNowComponentAPI api = getMyChartNowApi();
        final IPEOrganization finalOrg = org;
        // Success flows through loadOnboardingVideoAndShow to showNowInfo, and failure goes to
        // onWebServiceFailed. finalOrg exists because lambdas capture only effectively final
        // locals.
        api.loadNowInfoWithCache(true, patientContext, res -> loadOnboardingVideoAndShow(finalOrg, api, res), this::onWebServiceFailed);
        // The has-shown flag is set as soon as the load starts, before any data arrives.
        api.setMyChartNowHasShownForCurrPatient(true);
    }
}
