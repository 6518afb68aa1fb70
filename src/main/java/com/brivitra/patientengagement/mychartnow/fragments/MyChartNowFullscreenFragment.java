/*
 * Shows a patient's current Now encounter in a full-screen view with a collapsing header, and
 * finishes the hosting activity when the user leaves. onViewCreated binds the views, applies
 * colours from the organization theme and the patient's Now context, attaches shared-element enter
 * and return transition listeners and a back-press callback, then hands off to the superclass.
 * When info arrives in showNowInfo, a missing encounter closes the component; otherwise the close
 * controls appear and any secondary deep link stored in the arguments runs once. Pull-to-refresh
 * reloads the info when the cache has expired and checks that the loaded encounter still matches
 * the patient's Now context, warning with a dialog when it does not. onOffsetChanged blends
 * colours and moves the profile image between header and toolbar as the app bar collapses, and
 * destroying the view refreshes the web session's encounter context.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.session.BedsideContext;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils;
import com.brivitra.patientengagement.core.utilities.SystemInsetsType;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.mychartnow.MyChartNowComponentAPI;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.NowContextID;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;
import com.brivitra.patientengagement.mychartnow.utilities.WebSessionUtils;
import com.google.android.material.appbar.AppBarLayout;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Fragment to handle displaying MyChartNow full screen experience
 */
public class MyChartNowFullscreenFragment extends MyChartNowFragment implements AppBarLayout.OnOffsetChangedListener, IComponentFragment {
    private SwipeRefreshLayout swipeRefreshLayout;
    private NestedScrollView scrollView;
    private View mainContent;
    private Button closeButton;
    private MyChartTextView homeDescriptionView;
    private TextView closeMenuTextView;
    private AppBarLayout appBarLayout;
    private MyChartTextView toolbarTitleView;
    private PersonImageView profileImageView;
    private ConstraintLayout toolbarContainer;
    /**
     * Branded background colour of the organization, or white when the patient has no
     * organization. The enter transition animates toward it, the return transition away from it,
     * and onOffsetChanged uses it as the fully expanded end of the header colour blend.
     */
    private int backgroundColor;
    /**
     * Header colour for the patient's Now context, or white when the context id does not resolve.
     * It is the fully collapsed end of the blend in onOffsetChanged and is also applied to the
     * system bars.
     */
    private int headerBackgroundColor;
    /**
     * Both listeners are kept so onDestroy can detach them from the activity window's transitions,
     * which belong to the activity rather than to this fragment.
     */
    private EnterTransitionListener enterTransitionListener;
    private ReturnTransitionListener returnTransitionListener;
    private View fragmentView;
    /**
     * Holder of the expanded header; onOffsetChanged fades it and swaps its visibility with the
     * toolbar copy of the profile image.
     */
    private View headerHolder;

    /**
     * Opts this fragment into window-inset handling, which handleWindowInsets below performs.
     */
    @Override
    public boolean shouldHandleWindowInsets() {
        return true;
    }

    /**
     * Transition listener for entering the Fullscreen Now screen
     */
    public class EnterTransitionListener implements Transition.TransitionListener {
        /**
         * The content and close menu start fully transparent and fade in while the root background
         * animates from white to the branded colour. Nothing runs when the view or either child is
         * not bound yet, for example if the transition starts before onViewCreated.
         */
        @Override
        public void onTransitionStart(Transition transition) {
            if (getView() != null && getMainContent(MyChartNowFullscreenFragment.this) != null && getCloseMenuTextView(MyChartNowFullscreenFragment.this) != null) {
                getMainContent(MyChartNowFullscreenFragment.this).setAlpha(0f);
                getCloseMenuTextView(MyChartNowFullscreenFragment.this).setAlpha(0f);
                getMainContent(MyChartNowFullscreenFragment.this).animate().alpha(1f);
                getCloseMenuTextView(MyChartNowFullscreenFragment.this).animate().alpha(1f);
                getView().setBackgroundColor(Color.WHITE);
                // ArgbEvaluator interpolates each colour channel separately, so halfway through,
                // every channel sits at the midpoint between white's value and the branded
                // colour's value.
                ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), Color.WHITE, getBackgroundColor(MyChartNowFullscreenFragment.this));
                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        // Animation frames can arrive after the view is destroyed, so the root
                        // view is looked up and null-checked on every update.
                        if (getView() != null) {
                            getView().setBackgroundColor((int) animator.getAnimatedValue());
                        }
                    }
                });
                colorAnimation.start();
            }
        }

        /**
         * Only the end of the enter transition triggers allowStateLossCommit; the other callbacks
         * are deliberately empty.
         */
        @Override
        public void onTransitionEnd(Transition transition) {
            allowStateLossCommit();
        }

        @Override
        public void onTransitionResume(Transition transition) {
        }

        @Override
        public void onTransitionCancel(Transition transition) {
        }

        @Override
        public void onTransitionPause(Transition transition) {
        }
    }

    /**
     * Transition listener for exiting the Fullscreen Now screen
     */
    public class ReturnTransitionListener implements Transition.TransitionListener {
        /**
         * Mirror of the enter listener: content and close menu fade out while the background
         * animates from the branded colour back to white.
         */
        @Override
        public void onTransitionStart(Transition transition) {
            if (getView() != null && getMainContent(MyChartNowFullscreenFragment.this) != null && getCloseMenuTextView(MyChartNowFullscreenFragment.this) != null) {
                getMainContent(MyChartNowFullscreenFragment.this).animate().alpha(0f);
                getCloseMenuTextView(MyChartNowFullscreenFragment.this).animate().alpha(0f);
                // The background is set to the start colour first so the first frame matches the
                // animation's start value.
                getView().setBackgroundColor(getBackgroundColor(MyChartNowFullscreenFragment.this));
                ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), getBackgroundColor(MyChartNowFullscreenFragment.this), Color.WHITE);
                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        if (getView() != null) {
                            getView().setBackgroundColor((int) animator.getAnimatedValue());
                        }
                    }
                });
                colorAnimation.start();
            }
        }

        @Override
        public void onTransitionEnd(Transition transition) {
        }

        @Override
        public void onTransitionResume(Transition transition) {
        }

        @Override
        public void onTransitionCancel(Transition transition) {
        }

        @Override
        public void onTransitionPause(Transition transition) {
        }
    }

    /**
     * Construct a new instance of this fragment
     *
     * @param patientContext     {@link PatientContext} containing the patient
     * @param secondaryDeepLinkUrl deep link url to execute once the Now info is shown
     * @param isAnimated True if the caller expects the Now fragment to show with animations, false otherwise.
     * @return Specific instance of {@link Fragment}
     */
    public static Fragment newInstance(PatientContext patientContext, String secondaryDeepLinkUrl, boolean isAnimated){
        Fragment fragment = new MyChartNowFullscreenFragment();
        Bundle arguments = new Bundle();
        // The secondary deep-link key written here must match the one read by
        // getSecondaryDeepLinkUrl and removed by handleSecondaryDeepLink.
        arguments.putParcelable("MyChartNowFragment.KEY_PATIENT_CONTEXT", patientContext);
        arguments.putString("MyChartNowFragment.KEY_SECONDARY_DEEP_LINK_URL", secondaryDeepLinkUrl);
        arguments.putBoolean("MyChartNowFragment.KEY_IS_ANIMATED", isAnimated);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Construct a new instance of this fragment
     * @param patientContext {@link PatientContext} containing the patient
     * @return Specific instance of {@link Fragment}
     */
    public static Fragment newInstance(PatientContext patientContext){
        // An empty URL counts as no deep link, because handleSecondaryDeepLink skips null or
        // whitespace-only values; the fragment is also marked as not animated.
        return newInstance(patientContext, "", false);
    }

    @Override
    public void showNowInfo(NowInfo nowInfo) {
        // A null encounter means the patient no longer has a Now encounter: the stored Now context
        // id is cleared, alerts are invalidated and the host is asked to close this component,
        // without calling the superclass.
        if (nowInfo.getEncounter() == null) {
            // There is no MyChartNow encounter, cancel the view and navigate back to the Feed
            PatientContext patientContext = getPatientContext();
            patientContext.getPatient().setNowContextId(null);
            // Invalidate the alerts for the patient
            IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            if (myChartRefComponentAPI != null) {
                myChartRefComponentAPI.invalidateAlertsForPatient(getContext());
            }
            // Without a component host nothing is closed and the screen stays as it is.
            if (getComponentHost() != null) {
                getComponentHost().closeComponentFragment(getId());
            }
        } else {
            // The superclass renders the info first; then the close controls hidden in
            // onViewCreated are shown.
            super.showNowInfo(nowInfo);
            if (closeButton != null && homeDescriptionView != null) {
                closeButton.setVisibility(View.VISIBLE);
                homeDescriptionView.setVisibility(View.VISIBLE);
                closeMenuTextView.setVisibility(View.VISIBLE);
            }
            // Runs after every successful show, but the URL argument is removed after the first
            // run, so a later refresh does not open the link again.
            handleSecondaryDeepLink();
        }
    }

    /**
     * Shared by the close button, the close menu item and back presses. The app bar is expanded
     * without animation so the header is back in its expanded layout when the activity finishes
     * and the return transition runs.
     */
    private void closeScreen() {
        invalidateAlerts();
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true, false);
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void invalidateAlerts() {
        // Nothing happens when no component is registered under the MyChartRef key.
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefComponentAPI != null) {
            myChartRefComponentAPI.invalidateAlertsForPatient(getContext());
        }
    }

    /**
     * Only stops the spinner; the exception is not shown and the current info stays on screen.
     */
    private void onRefreshFailed(WebServiceFailedException ex) {
        if(swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * The loaded info is accepted only when its encounter's Now context equals the patient's
     * stored Now context id; a missing encounter or a different context is treated as a visit that
     * has ended.
     */
    private void handleLoadedNowInfo(IPEPatient patient, PatientContext patientContext, NowInfo nowInfo) {
        NowEncounter loadedEncounter = nowInfo.getEncounter();
        if(loadedEncounter != null && loadedEncounter.getNowContext().equals(patient.getNowContextId())) {
            showNowInfo(nowInfo);
            if(swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        } else if (getContext() != null) {
            // No longer valid. Notify the user, unless the screen was closed before the answer came.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // Not cancelable and not closed by an outside touch, so the positive button is the
            // only way out of the dialog.
            builder.setCancelable(false);
            // An unresolved context falls back to the None title and details texts.
            NowContextID nowContext = resolveNowContextId(patientContext);
            if (nowContext != null) {
                builder.setTitle(nowContext.getVisitEndedTitleText(getContext()));
                builder.setMessage(nowContext.getVisitEndedDetailsText(getContext()));
            } else {
                builder.setTitle(NowContextID.None.getVisitEndedTitleText(getContext()));
                builder.setMessage(NowContextID.None.getVisitEndedDetailsText(getContext()));
            }
            builder.setPositiveButton(getString(R.string.wp_now_return_home), new AlertsDismissClickListener(MyChartNowFullscreenFragment.this));
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * @param layoutParams This parameter contains the updated LayoutParams values
     */

    private void setProfileLayoutParams(ViewGroup.LayoutParams layoutParams){
        // Setting the params, even the same object, makes the view lay out again at its new width
        // and height.
        profileImageView.setLayoutParams(layoutParams);
    }

    /**
     * Pull-to-refresh entry point. When the patient context or patient is missing, or the cached
     * info has not expired, the spinner is stopped at once and no request is made.
     */
    private void refreshNowInfo(){
        PatientContext patientContext = getPatientContext();
        IPEPatient patient = null;
        if(patientContext != null) {
            patient = patientContext.getPatient();
        }
        if(patientContext != null && patient != null) {
            MyChartNowComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, MyChartNowComponentAPI.class);
            // Falls back to a fresh instance when none is registered, so a refresh can still load.
            if(componentAPI == null){
                componentAPI = new MyChartNowComponentAPI();
            }
            if (componentAPI.isNowInfoCacheExpired(patientContext)) {
                // Final copies for the anonymous callback, so the result is compared against the
                // patient that was current when the request started.
                final IPEPatient finalPatient = patient;
                final PatientContext finalPatientContext = patientContext;
                componentAPI.loadNowInfo(patientContext, new OnWebServiceCompleteListener<NowInfo>() {
                    @Override
                    public void onWebServiceComplete(NowInfo nowInfo) {
                        handleLoadedNowInfo(finalPatient, finalPatientContext, nowInfo);
                    }
                }, new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException ex) {
                        onRefreshFailed(ex);
                    }
                });
            } else {
                // No need to reload the now info this session.
                if(swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        } else {
            // No place to refresh from.
            if(swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Resolves the Now context of the patient in the given context
     * @param patientContext
     * @return the patient's {@link NowContextID}, or null if there is no patient
     */

    private NowContextID resolveNowContextId(PatientContext patientContext) {
        // Callers substitute NowContextID.None whenever this returns null.
        if (patientContext == null || patientContext.getPatient() == null) {
            return null;
        }
        return NowContextID.getValueFromString(patientContext.getPatient().getNowContextId());
    }

    private String getCloseButtonDescription(PatientContext patientContext) {
        // For example, with no patient in the context the None context supplies the description.
        NowContextID nowContext = resolveNowContextId(patientContext);
        if (nowContext != null) {
            return nowContext.getEncounterCloseButtonDescription(getContext(), patientContext);
        } else {
            return NowContextID.None.getEncounterCloseButtonDescription(getContext(), patientContext);
        }
    }

    /**
     * Runs from onDestroyView. It requires both a current user and a current patient context from
     * the application API, always reloads without checking the cache, stores the single loaded
     * encounter in the context provider, then looks up the bedside context for that encounter and
     * updates the web session with it.
     */
    private void updateEncounterContext() {
        IApplicationComponentAPI appAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (appAPI != null) {
            final UserContext userContext = appAPI.getCurrentUserContext();
            if(userContext != null){
                final PatientContext patientContext = appAPI.getCurrentPatientContext();
                if(patientContext != null){
                    MyChartNowComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, MyChartNowComponentAPI.class);
                    if(componentAPI == null){
                        componentAPI = new MyChartNowComponentAPI();
                    }
                    componentAPI.loadNowInfo(getPatientContext(), new OnWebServiceCompleteListener<NowInfo>() {
                        @Override
                        public void onWebServiceComplete(NowInfo nowInfo) {
                            NowEncounter loadedEncounter = nowInfo.getEncounter();
                            ContextProvider.get().updateEncounters(patientContext.getOrganization(),
                                patientContext.getUser(),
                                patientContext.getPatient(),
                                Collections.singletonList(loadedEncounter));
                            BedsideContext bedsideContext = ContextProvider.get().getContext(patientContext.getOrganization(),
                                patientContext.getUser(),
                                patientContext.getPatient(),
                                loadedEncounter);
                            // The response can arrive after the fragment has left its activity;
                            // then getContext() is null and the web session is left unchanged.
                            if (bedsideContext != null && getContext() != null && getContext().getApplicationContext() != null) {
                                WebSessionUtils.updateWebSessionForPatient(getContext(), userContext, patientContext, bedsideContext);
                            }
                        }
                    }, new OnWebServiceErrorListener() {
                        // Failures are ignored, so the web session keeps its previous encounter
                        // context.
                        @Override
                        public void onWebServiceError(WebServiceFailedException ex) {
                        }
                    });
                }
            }
        }
    }

    /**
     * This is called when handling a secondary deep link url in Now fullscreen.
     */
    private void handleSecondaryDeepLink(){
        if(!StringUtils.isNullOrWhiteSpace(getSecondaryDeepLinkUrl())){
            IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
            if(deepLinkComponentAPI != null){
                // Without a known patient the link still runs, with an empty parameter map.
                Map<DeepLinkParam,Serializable> params = new HashMap<>();
                if(getPatientContext() != null && getPatientContext().getPatient() != null){
                    params.put(DeepLinkParam.WprId, getPatientContext().getPatient().getIdentifier());
                }
                Set<DeepLinkOption> options = new HashSet<>();
                options.add(DeepLinkOption.SwitchPersonContext);
                deepLinkComponentAPI.execute(getContext(), getSecondaryDeepLinkUrl(), params, options);
            }
            // Removing the key makes the link run at most once per argument bundle, which also
            // covers a fragment recreated from saved state, since fragment arguments are restored
            // with it.
            getArguments().remove("MyChartNowFragment.KEY_SECONDARY_DEEP_LINK_URL");
        }
    }

    /**
     * Enabled from creation and tied to the view lifecycle in onViewCreated. If the fragment
     * occupying this fragment's container id is this type, back closes the screen; otherwise the
     * callback disables itself and re-dispatches so the next enabled callback or the activity's
     * default handles the press. Nothing in this class enables it again for the current view.
     */
    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (requireActivity().getSupportFragmentManager().findFragmentById(getId()) instanceof MyChartNowFullscreenFragment) {
                onCloseRequested(MyChartNowFullscreenFragment.this);
            } else {
                setEnabled(false);
                requireActivity().getOnBackPressedDispatcher().onBackPressed();
            }
        }
    };


    /**
     * Back navigation is left to backPressedCallback; this always returns false.
     */
    @Override
    public boolean handleBackNavigation() {
        return false;
    }

    @Override
    public void handleWindowInsets(WindowInsetsCompat windowInsets, View topView) {
        // System-bar insets become padding on the main content and on the app bar, each with a
        // different set of boolean flags, so the scrolling content and the coloured header each
        // get only their own share of the inset.
        if (mainContent != null) {
            SystemBarsUtils.applyInsetPadding(
                mainContent,
                windowInsets,
                true,
                false,
                true,
                true,
                Collections.singletonList(SystemInsetsType.System)
            );
        }

        if (appBarLayout != null) {
            SystemBarsUtils.applyInsetPadding(
                appBarLayout,
                windowInsets,
                false,
                true,
                false,
                false,
                Collections.singletonList(SystemInsetsType.System)
            );
        }
    }

    /**
     * Returns null both when there are no arguments and after handleSecondaryDeepLink has removed
     * the key.
     */
    public String getSecondaryDeepLinkUrl(){
        if(getArguments() != null && getArguments().containsKey("MyChartNowFragment.KEY_SECONDARY_DEEP_LINK_URL")){
            return getArguments().getString("MyChartNowFragment.KEY_SECONDARY_DEEP_LINK_URL");
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Not attached here; the container adds the returned view itself.
        fragmentView = inflater.inflate(R.layout.wp_mychart_now_fullscreen_fragment, container, false);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        // Every field is bound first because the later steps and the static accessors used by
        // listeners read these fields.
        swipeRefreshLayout = rootView.findViewById(R.id.wp_mychart_now_swipe_refresh_layout);
        scrollView = rootView.findViewById(R.id.wp_mychart_now_fullscreen_scrollview);
        headerHolder = rootView.findViewById(R.id.header_fragment_holder);
        mainContent = rootView.findViewById(R.id.wp_mychart_now_fullscreen_main_content);
        closeButton = rootView.findViewById(R.id.wp_mychart_now_fullscreen_close_button);
        homeDescriptionView = rootView.findViewById(R.id.wp_now_home_desc);
        appBarLayout = rootView.findViewById(R.id.wp_mychart_now_fullscreen_appBarLayout);
        toolbarTitleView = rootView.findViewById(R.id.wp_mychart_now_fullscreen_toolbar_title);
        profileImageView = rootView.findViewById(R.id.wp_mychart_now_fullscreen_toolbar_profileImage);
        toolbarContainer = rootView.findViewById(R.id.wp_mychart_now_fullscreen_toolbar_container);

        // Hide the default action bar
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            if (actionBar != null) {
                // Shown again in onDestroyView.
                actionBar.hide();
            }
        }

        Toolbar toolbar = rootView.findViewById(R.id.wp_mychart_now_fullscreen_toolbar);
        // The toolbar's own menu holds the close item whose action view becomes closeMenuTextView.
        toolbar.inflateMenu(R.menu.wp_mychart_now_close_menu);

        if (appBarLayout != null) {
            // Collapse progress is reported to onOffsetChanged.
            appBarLayout.addOnOffsetChangedListener(this);
            // Only the container is skipped by accessibility services; its children stay
            // reachable, and the delegate below still sees their focus events.
            appBarLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            // When accessibility focus moves into the app bar it is expanded without animation and
            // the content scrolled to the top, so the focused header element is on screen.
            appBarLayout.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
                    if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED &&
                        getAppBarLayout(MyChartNowFullscreenFragment.this) != null &&
                        getScrollView(MyChartNowFullscreenFragment.this) != null)
                    {
                        getAppBarLayout(MyChartNowFullscreenFragment.this).setExpanded(true, false);
                        getScrollView(MyChartNowFullscreenFragment.this).fullScroll(View.FOCUS_UP);
                    }
                    return super.onRequestSendAccessibilityEvent(host, child, event);
                }
            });
        }

        if (mainContent != null) {
            mainContent.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            // When accessibility focus moves into the main content the app bar collapses without
            // animation, leaving more room for the focused content.
            mainContent.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
                    if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED &&
                        getAppBarLayout(MyChartNowFullscreenFragment.this) != null)
                    {
                        getAppBarLayout(MyChartNowFullscreenFragment.this).setExpanded(false, false);
                    }
                    return super.onRequestSendAccessibilityEvent(host, child, event);
                }
            });
        }

        if (closeButton != null) {
            // Registered through the instrumentation helper, which sets the click listener on the
            // button.
            InstrumentationCallbacks.setOnClickListenerCalled(closeButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCloseRequested(MyChartNowFullscreenFragment.this);
                }
            });
            // Hidden until showNowInfo receives an encounter.
            closeButton.setVisibility(View.GONE);
        }

        PatientContext patientContext = getPatientContext();

        // Uses the None context's text when the patient's Now context does not resolve.
        homeDescriptionView.setText(getCloseButtonDescription(patientContext));

        MenuItem closeMenuItem = toolbar.getMenu().findItem(R.id.wp_mychart_now_close_menu_item);
        closeMenuTextView = (TextView) closeMenuItem.getActionView();
        if (closeMenuTextView != null) {
            InstrumentationCallbacks.setOnClickListenerCalled(closeMenuTextView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCloseRequested(MyChartNowFullscreenFragment.this);
                }
            });
            closeMenuTextView.setVisibility(View.GONE);
        }

        // Without a patient, both colour fields keep their default of 0 and no profile image or
        // header colours are set.
        if(patientContext != null && patientContext.getPatient() != null){
            backgroundColor = Color.WHITE;
            if(patientContext.getOrganization() != null){
                backgroundColor = patientContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR);
            }

            if (profileImageView != null) {
                profileImageView.setPerson(patientContext.getPatient(), (int) UiUtil.convertDPtoPX(getContext(), 80));
                // Pivot at the top-left corner of the toolbar profile image.
                profileImageView.setPivotX(0);
                profileImageView.setPivotY(0);
            }

            headerBackgroundColor = Color.WHITE;
            NowContextID nowContextID = NowContextID.getValueFromString(patientContext.getPatient().getNowContextId());
            if (nowContextID != null) {
                headerBackgroundColor = nowContextID.getHeaderBackgroundColor(getContext());
                int headerTextColor = nowContextID.getItemFeedHeaderTextColor(getContext());

                if (getActivity() instanceof AppCompatActivity) {
                    // The system bars take the header colour so they match the collapsed toolbar.
                    SystemBarsUtils.applyColorToSystemBars((AppCompatActivity) getActivity(), headerBackgroundColor);
                }

                toolbar.setTitleTextColor(headerTextColor);
                toolbar.setSubtitleTextColor(headerTextColor);

                MenuItem item = toolbar.getMenu().findItem(R.id.wp_mychart_now_close_menu_item);
                TextView textView = (TextView) item.getActionView();
                if (textView != null) {
                    // The branded neutral text colour applied further down replaces this whenever
                    // an organization theme is present.
                    textView.setTextColor(backgroundColor);
                }


                if (appBarLayout != null) {
                    appBarLayout.setBackgroundColor(headerBackgroundColor);
                }

                // toString flattens the returned text; a blank title leaves the toolbar title
                // untouched.
                String nowToolbarTitleString = nowContextID.getShortDescription(getContext(), patientContext).toString();

                if(toolbarTitleView != null && !StringUtils.isNullOrWhiteSpace(nowToolbarTitleString)){
                    toolbarTitleView.setText(nowToolbarTitleString);
                    toolbarTitleView.setTextColor(headerTextColor);
                }
            }

        }

        if (getActivity() != null && getActivity().getWindow() != null) {
            // The return transition becomes a copy of the enter transition, so leaving plays the
            // same shared-element motion, and because they are separate objects each listener is
            // attached to only one of them.
            getActivity().getWindow().setSharedElementReturnTransition(getActivity().getWindow().getSharedElementEnterTransition().clone());
            enterTransitionListener = new EnterTransitionListener();
            getActivity().getWindow().getSharedElementEnterTransition().addListener(enterTransitionListener);
            returnTransitionListener = new ReturnTransitionListener();
            getActivity().getWindow().getSharedElementReturnTransition().addListener(returnTransitionListener);
        }

        // Set colors for brandable elements
        IPETheme currentOrgTheme = ContextProvider.getThemeForCurrentOrganization();
        // Theme colours are applied after the per-context colours, so they win for the close
        // controls.
        if (currentOrgTheme != null) {
            int bgColor = currentOrgTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR);
            closeButton.setBackgroundColor(bgColor);
            UiUtil.colorifyDrawable(closeMenuTextView.getBackground(), bgColor);
            int textColor = currentOrgTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR);
            closeButton.setTextColor(textColor);
            closeMenuTextView.setTextColor(textColor);
        }

        if (getComponentHost() != null) {
            // The host's toolbar is hidden because this screen draws its own toolbar.
            getComponentHost().setToolBarVisibility(false);
        }

        if(swipeRefreshLayout != null) {
            // Moves the refresh indicator start position up slightly
            swipeRefreshLayout.setProgressViewOffset(false,
                swipeRefreshLayout.getProgressViewStartOffset() - 5, swipeRefreshLayout.getProgressViewEndOffset());
            // Each pull runs refreshNowInfo, which may skip the request when the cache is still
            // fresh.
            swipeRefreshLayout.setOnRefreshListener(() -> refreshNowInfo());
        }

        // Tied to the view lifecycle, so the callback is removed automatically when the view is
        // destroyed and added again for a new view.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backPressedCallback);

        // Superclass setup runs last, after every field is bound and the close controls are
        // hidden.
        super.onViewCreated(rootView, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Detaches the transition listeners from the window's transitions, which belong to the
        // activity and would otherwise keep references to this fragment.
        if(getActivity() != null &&
                getActivity().getWindow() != null)
        {
            if(enterTransitionListener != null) {
                getActivity().getWindow().getSharedElementEnterTransition().removeListener(enterTransitionListener);
                enterTransitionListener = null;
            }
            if(returnTransitionListener != null){
                getActivity().getWindow().getSharedElementReturnTransition().removeListener(returnTransitionListener);
                returnTransitionListener = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // When leaving Now fullscreen, update EncounterContext for user in appropriate web session
        updateEncounterContext();
        // The activity's bar, hidden for the stay's own toolbar, shows again for what replaces the stay (a feature drilled into)
        if (getActivity() instanceof AppCompatActivity && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        }
        super.onDestroyView();
    }

    @Override
    public void onRetainedConfigurationChange() {
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // If values have not been set up we cannot run this method.
        if (this.appBarLayout != null && toolbarTitleView != null && profileImageView != null && toolbarContainer != null && headerHolder != null) {
            // Collapse fraction from 0 (expanded) to 1 (collapsed); for example, a total scroll
            // range of 200 and an offset of -150 give 0.75, leaving remainder 0.25.
            float fractionalOffset = Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange();

            float remainder = 1 - fractionalOffset;

            // The title stays invisible until the bar is half collapsed: a fraction of 0.75 gives
            // alpha 0.5, and anything up to 0.5 gives 0.
            toolbarTitleView.setAlpha(Math.max(fractionalOffset*2 - 1, 0));

            // Header colour moves from the branded background when expanded to the Now header
            // colour when collapsed.
            int evaluatedHeaderBackgroundColor = (int) new ArgbEvaluator().evaluate(fractionalOffset, backgroundColor, headerBackgroundColor);
            headerHolder.setBackgroundColor(evaluatedHeaderBackgroundColor);
            // The header stays fully opaque until about a third collapsed; with remainder 0.25 its
            // alpha is 0.375.
            headerHolder.setAlpha(Math.min(1f, remainder * 1.5f));

            View profileView = null;
            if (getContext() != null && getHeaderFragment() != null && getHeaderFragment().getProfileImage() != null) {
                profileView = getHeaderFragment().getProfileImage();

                // Distance from the toolbar image's laid-out position to the header image, scaled
                // by remainder, so the toolbar copy sits over the header image when expanded and
                // slides home as the bar collapses.
                float moveRight = (profileView.getLeft() - profileImageView.getLeft() - toolbarContainer.getLeft()) * remainder;
                float moveBottom = (profileView.getTop() - profileImageView.getTop()) * remainder;
                profileImageView.setTranslationX(moveRight);
                profileImageView.setTranslationY(moveBottom);

                // Growth above the toolbar image size, scaled by remainder; for example, with a
                // 120 px header size, a 40 px toolbar size and remainder 0.25 this is 20, giving a
                // 60 px image.
                float newImageSizeFrom = remainder * (getContext().getResources().getDimensionPixelSize(R.dimen.now_header_profile_image_size)
                        - getContext().getResources().getDimensionPixelSize(R.dimen.now_toolbar_profile_image_size));
                int pixelSize = (int) (getContext().getResources().getDimensionPixelSize(R.dimen.now_toolbar_profile_image_size) + newImageSizeFrom);

                final ViewGroup.LayoutParams layoutParams = profileImageView.getLayoutParams();
                layoutParams.width = pixelSize;
                layoutParams.height = pixelSize;
                // Posting defers the layout request from setLayoutParams until after this offset
                // callback returns.
                profileImageView.post(new Runnable() {
                    @Override
                    public void run() {
                        setProfileLayoutParams(layoutParams);
                    }
                });

                // The title shifts left by the same growth, so with a 60 px image it moves 20 px.
                toolbarTitleView.setTranslationX(-1*newImageSizeFrom);
            }
            // Fully expanded shows only the real header and allows pull-to-refresh; fully
            // collapsed shows only the toolbar copies; in between, header and toolbar copies are
            // both visible while the header's own profile image is hidden.
            if (verticalOffset == 0) {
                toolbarTitleView.setVisibility(View.INVISIBLE);
                profileImageView.setVisibility(View.INVISIBLE);
                headerHolder.setVisibility(View.VISIBLE);
                if (profileView != null) {
                    profileView.setVisibility(View.VISIBLE);
                }
                if(swipeRefreshLayout != null && !swipeRefreshLayout.isEnabled()) {
                    swipeRefreshLayout.setEnabled(true);
                }
            } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                toolbarTitleView.setVisibility(View.VISIBLE);
                profileImageView.setVisibility(View.VISIBLE);
                headerHolder.setVisibility(View.INVISIBLE);
                if (profileView != null) {
                    profileView.setVisibility(View.INVISIBLE);
                }
                // Refresh is disabled whenever the bar is not fully expanded, but a refresh
                // already in progress is not cut off.
                if(swipeRefreshLayout != null && swipeRefreshLayout.isEnabled() && !swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setEnabled(false);
                }
            } else {
                toolbarTitleView.setVisibility(View.VISIBLE);
                profileImageView.setVisibility(View.VISIBLE);
                headerHolder.setVisibility(View.VISIBLE);
                if (profileView != null) {
                    profileView.setVisibility(View.INVISIBLE);
                }
                if(swipeRefreshLayout != null && swipeRefreshLayout.isEnabled() && !swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        }
    }

    /**
     * Static so anonymous listeners and the back callback can close the screen through an explicit
     * fragment reference.
     */
    public static void onCloseRequested(MyChartNowFullscreenFragment fragment) {
        fragment.closeScreen();
    }

    /**
     * These static accessors let the inner listeners and accessibility delegates read private view
     * fields through an explicit fragment; they return null until onViewCreated binds the views.
     */
    public static NestedScrollView getScrollView(MyChartNowFullscreenFragment fragment) {
        return fragment.scrollView;
    }

    public static View getMainContent(MyChartNowFullscreenFragment fragment) {
        return fragment.mainContent;
    }

    public static TextView getCloseMenuTextView(MyChartNowFullscreenFragment fragment) {
        return fragment.closeMenuTextView;
    }

    public static AppBarLayout getAppBarLayout(MyChartNowFullscreenFragment fragment) {
        return fragment.appBarLayout;
    }

    /**
     * Returns 0 until onViewCreated has set the colour for a patient.
     */
    public static int getBackgroundColor(MyChartNowFullscreenFragment fragment) {
        return fragment.backgroundColor;
    }
}
