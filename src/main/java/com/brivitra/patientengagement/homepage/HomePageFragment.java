/*
 * Drives a patient home screen built from a header with a search bar, a quick-links strip, a
 * scrolling feed, a pop-up menu and a search overlay that hosts a web view. onCreate registers
 * local broadcast receivers, gets the feed and menu models from the activity's ViewModelProvider
 * and picks the first person. The layout itself is not built until the first window insets arrive.
 * After that, person switches, menu loads, feed updates and header callbacks all change shared
 * view state through a set of flags: menuOpen, overlayHandled, reopenMenuPending,
 * skipSearchRestore, and the searchFragment and loadingOverlay pair that marks whether search is
 * open. A first-run onboarding screen or a proxy splash screen may cover the page until
 * onAnimationsFinished reveals it and lets queued pop-ups run.
 */
package com.brivitra.patientengagement.homepage;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.transition.Transition;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.onboarding.IOnboardingListener;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PEThemeProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEvent;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEventUtils;
import com.brivitra.patientengagement.homepage.auxiliary.WelcomeWizardLauncher;
import com.brivitra.patientengagement.homepage.header.BlurOverlayView;
import com.brivitra.patientengagement.homepage.header.HeaderListener;
import com.brivitra.patientengagement.homepage.header.HeaderView;
import com.brivitra.patientengagement.homepage.header.HeaderWebController;
import com.brivitra.patientengagement.homepage.header.OverlayWindow;
import com.brivitra.patientengagement.homepage.header.SearchLoadingView;
import com.brivitra.patientengagement.homepage.itemfeed.FeedView;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.MyChartNowFeedCell;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.HomePageFeedLiveModel;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.Subject;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.MyChartNowFeedItem;
import com.brivitra.patientengagement.homepage.menu.HomePageMenuView;
import com.brivitra.patientengagement.homepage.menu.MenuActionListener;
import com.brivitra.patientengagement.homepage.menu.IMenuItem;
import com.brivitra.patientengagement.homepage.menu.quicklink.QuickLinkListener;
import com.brivitra.patientengagement.homepage.menu.quicklink.QuickLinksView;
import com.brivitra.patientengagement.homepage.menu.webservice.MenusLiveModel;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;
import com.brivitra.patientengagement.homepage.onboarding.HomePageOnboardingIntermediateView;
import com.brivitra.patientengagement.homepage.splashscreen.ProxySplashScreenView;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public class HomePageFragment extends Fragment implements FeedView.FeedListener,
        HeaderListener,
        HeaderWebController, HomeSearchView, QuickLinkListener, MenuActionListener,
        IComponentFragment, ProxySplashScreenView.SelectionListener, IOnboardingListener,
        AccessibilityManager.AccessibilityStateChangeListener {

    /**
     * Argument keys for the Bundle built in newInstance and read back by getUserContext,
     * getOverlayType and getPresetPerson.
     */
    private static final String FRAGMENT_ARG_USER_CONTEXT = "HomePageFragment_UserContext";
    private static final String FRAGMENT_ARG_OVERLAY = "HomePageFragment_Overlay";
    private static final String FRAGMENT_ARG_PRESET_PERSON_ID = "HomePageFragment_PRESET_PERSON_ID";

    /**
     * Saved-state keys written in onSaveInstanceState and read in onCreate. STATE_HANDLED is
     * always written, so its presence also tells onCreate that a saved person id may be there.
     */
    private static final String STATE_HANDLED = "HomePageFragment_Overlay_Handle";
    private static final String STATE_SAVED_PERSON = "HomePageFragment_Saved_Person";

    private FrameLayout rootLayout, contentLayout, menuContent, blurHolder;
    private QuickLinksView quickLinksView;
    private FrameLayout quickLinkContainer;
    private FeedView feedView;
    private HeaderView headerView;
    private OverlayWindow overlayWindow;

    private HomePageMenuView menuPopup;
    private BlurOverlayView blurOverlay;
    private SearchLoadingView loadingOverlay;
    private ProxySplashScreenView proxySplashView;
    private HomePageOnboardingIntermediateView onboardingView;

    private MyChartWebViewFragment searchFragment;
    private IComponentHost componentHost;

    private HomePageFeedLiveModel feedModel;
    private MenusLiveModel menusModel;

    /**
     * The person whose feed, menus and search are shown. switchPerson sets it, and
     * isFeatureLoaded, openMenu and reloadWebView read it without a null check, so they rely on
     * one having been chosen in onCreate.
     */
    private IPEPerson selectedPerson;
    /**
     * Tracks which page the search web view should be on. RESULTS means a query was submitted,
     * SAYT means it was sent back to the search-as-you-type page, and NONE means no pending
     * action. handleSearchResult consumes it.
     */
    private SearchMode searchState = SearchMode.NONE;

    /**
     * Set by openMenu and cleared by closeMenu. While true, onCollapseProgress may freeze the
     * header, and quick links stay hidden when menus reload.
     */
    private boolean menuOpen;
    /**
     * Makes handleWindowInsets run setupLayout only once, on the first insets; later insets only
     * adjust padding and margins.
     */
    private boolean insetsHandled;
    /**
     * True once any onboarding or splash overlay is finished or none was needed. It is saved
     * across recreation so the overlay is not shown again, and it gates feed readiness and
     * MyChartNow launching.
     */
    private boolean overlayHandled;
    /**
     * Set when isSelectionVisible closes the menu for the person selector, so onSelectorClosed
     * reopens it. While set, handleFeedItems does not auto-launch MyChartNow.
     */
    private boolean reopenMenuPending;
    /**
     * Asks the search overlay to close as soon as its fade-in ends. It is set when opening must be
     * abandoned (openSearch, or a failed feature load) and cleared when reloadWebView starts a new
     * overlay.
     */
    private boolean skipSearchRestore = false;
    /**
     * Set before the welcome-wizard deep link runs, so repeated broadcasts launch it at most once
     * per fragment instance.
     */
    private boolean welcomeWizardLaunched;
    /**
     * Last collapse progress applied to the header and quick links. updateHeaderLayout replays it
     * after a relayout, and onCollapseProgress freezes it when it equals 1.0 while the menu is
     * open.
     */
    private float scrollOffset;

    /**
     * Handles the personal-preferences-updated broadcast. It reselects the current person from the
     * refreshed person list so header and menus use the new instance, reloads an open search page,
     * and marks the feed as stale through the home-page component.
     */
    private final BroadcastReceiver personalizationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null &&
                    action.equals("com.brivitra.patientengagement.personalization.broadcast.IPersonalizationComponentAPI#ACTION_PERSONAL_PREFERENCES_UPDATED")) {
                if (selectedPerson != null) {
                    // findMatchingPerson returns the list entry with the same identifier, or the
                    // old object if it is gone, so selectPerson always gets a non-null person
                    // here.
                    selectPerson(findMatchingPerson(selectedPerson));
                }
                if (searchFragment != null) {
                    searchFragment.reload();
                }
                IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                        .get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
                if (homePageComponentAPI != null) {
                    homePageComponentAPI.notifyFeedInvalidated(context);
                }
            }
        }
    };

    /**
     * When person access changes, checkSelectedPersonAccess checks that the selected person is
     * still available and may show the lost-access dialog.
     */
    private final BroadcastReceiver patientAccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("patientAccessesUpdated")) {
                checkSelectedPersonAccess();
            }
        }
    };

    /**
     * Launches the welcome wizard once, through the deep-link component, with launchForUnlinked=1
     * and the signed-in user's identifier as WprId. An empty WprId is used when there is no user
     * context, and the person context is switched for the launch.
     */
    private final BroadcastReceiver welcomeWizardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && !welcomeWizardLaunched && action.equals(
                    "com.brivitra.patientengagement.homepage.broadcast.HomePageComponentAPI#ACTION_SHOULD_LAUNCH_WELCOME_WIZARD_FOR_UNLINKED")) {
                IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                        .get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
                if (deepLinkComponentAPI != null) {
                    welcomeWizardLaunched = true;
                    HashMap<String, String> searchTerms = new HashMap<>();
                    searchTerms.put("launchForUnlinked", "1");
                    IDeepLink deepLink = deepLinkComponentAPI.constructEpicHttpDeepLink(
                            DeepLinkFeatureIdentifier.WELCOME_WIZARD, searchTerms);
                    Map<DeepLinkParam, Serializable> params = deepLink.getParams();
                    if (getUserContext() != null && getUserContext().getUser() != null) {
                        params.put(DeepLinkParam.WprId, getUserContext().getUser().getIdentifier());
                    } else {
                        params.put(DeepLinkParam.WprId, "");
                    }
                    Set<DeepLinkOption> options = new HashSet<>();
                    options.add(DeepLinkOption.SwitchPersonContext);
                    deepLinkComponentAPI.execute(getContext(), deepLink.getUrl(), params, options);
                }
            }
        }
    };

    /**
     * Only the preselected person's identifier is stored. getPresetPerson resolves it later
     * against the user context's person list and returns null if no entry matches.
     */
    public static Fragment newInstance(@NonNull UserContext userContext,
                                       @NonNull IHomePageComponentAPI.HomepageOverlayType overlay,
                                       @Nullable IPEPerson preselectedPerson) {
        Fragment home = new HomePageFragment();
        Bundle args = new Bundle();
        args.putParcelable(FRAGMENT_ARG_USER_CONTEXT, userContext);
        args.putInt(FRAGMENT_ARG_OVERLAY, overlay.getId());
        if (preselectedPerson != null) {
            args.putString(FRAGMENT_ARG_PRESET_PERSON_ID, preselectedPerson.getIdentifier());
        }
        home.setArguments(args);
        return home;
    }

    private UserContext getUserContext() {
        if (getArguments() != null && getArguments().containsKey(FRAGMENT_ARG_USER_CONTEXT)) {
            return getArguments().getParcelable(FRAGMENT_ARG_USER_CONTEXT);
        }
        return null;
    }

    /**
     * Falls back to NONE when the argument is missing, which setupLayout treats as "no overlay,
     * show pop-ups immediately".
     */
    private IHomePageComponentAPI.HomepageOverlayType getOverlayType() {
        if (getArguments() != null && getArguments().containsKey(FRAGMENT_ARG_OVERLAY)) {
            return IHomePageComponentAPI.HomepageOverlayType.fromId(
                    getArguments().getInt(FRAGMENT_ARG_OVERLAY));
        }
        return IHomePageComponentAPI.HomepageOverlayType.NONE;
    }

    private IPEPerson getPresetPerson() {
        UserContext userContext = getUserContext();
        if (userContext != null && userContext.getPersonList() != null &&
                getArguments() != null &&
                getArguments().containsKey(FRAGMENT_ARG_PRESET_PERSON_ID)) {
            String presetPersonId = getArguments().getString(FRAGMENT_ARG_PRESET_PERSON_ID);
            for (IPEPerson person : userContext.getPersonList()) {
                if (person.getIdentifier().equals(presetPersonId)) {
                    return person;
                }
            }
        }
        return null;
    }

    /**
     * Moves the page to another person. The application component is asked to switch its current
     * person only when an existing selection is being replaced, when a proxy-restricted user has
     * no selection yet, or when forceSwitch is set. The fragment's own selection and both models
     * are updated only when the application component and user context are both present.
     */
    public void switchPerson(IPEPerson person, boolean forceSwitch) {
        // True when a user restricted to proxy subject access is getting a first person. The
        // global switch must then happen even though nothing was selected before.
        boolean missingPerson = getUserContext() != null &&
                getUserContext().getUser() != null &&
                selectedPerson == null &&
                person != null &&
                getUserContext().getUser().isRestrictedToProxySubjectAccess();

        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI != null && getUserContext() != null) {
            if ((person != null && selectedPerson != null) || missingPerson || forceSwitch) {
                applicationComponentAPI.switchCurrentPerson(getContext(), person);
            }
            selectedPerson = person;
            List<IPEPerson> persons = getUserContext().getPersonList();
            feedModel.updatePerson(selectedPerson, persons);
            menusModel.setSelectedPerson(selectedPerson);
        }
    }

    @Override
    public void onPersonSelected(IPEPerson person) {
        switchPerson(person, false);
    }

    /**
     * Runs on the access-update broadcast. If the selected person's identifier is no longer in the
     * list, the lost-access dialog is shown; otherwise the header is refreshed with the current
     * person.
     */
    private void checkSelectedPersonAccess() {
        UserContext userContext = getUserContext();
        if (userContext != null && selectedPerson != null) {
            Collection<IPEPerson> persons = userContext.getPersonList();
            if (persons != null) {
                String personId = selectedPerson.getIdentifier();
                boolean hasMatchingPerson = persons.stream().anyMatch(
                        person -> matchesIdentifier(personId, person));
                if (!hasMatchingPerson) {
                    showProxyLostDialog();
                } else {
                    headerView.setPerson(selectedPerson);
                }
                // An open search overlay with no fragment means loadSearchWebView found features
                // still loading. It is retried here now that the access data has changed.
                if (isWebViewLoading() && searchFragment == null) {
                    loadSearchWebView();
                }
            }
        }
    }

    private static boolean matchesIdentifier(String personId, IPEPerson person) {
        return person.getIdentifier().equals(personId);
    }

    /**
     * Returns the instance with the same identifier from the current person list, so callers pick
     * up refreshed data. If the list is empty, missing, or has no match, the given reference is
     * returned unchanged.
     */
    private IPEPerson findMatchingPerson(IPEPerson reference) {
        UserContext orgContext = getUserContext();
        if (orgContext != null) {
            List<IPEPerson> persons = orgContext.getPersonList();
            if (persons != null && !persons.isEmpty()) {
                for (IPEPerson person : persons) {
                    if (Objects.equals(reference.getIdentifier(), person.getIdentifier())) {
                        return person;
                    }
                }
            }
        }
        return reference;
    }

    /**
     * Hides quick links and the feed behind a non-cancelable alert naming the lost person;
     * pressing OK continues in onProxyLostDismissed. With no context there is no dialog, and the
     * header's person menu is opened instead.
     */
    private void showProxyLostDialog() {
        Context context = getContext();
        if (context == null) {
            headerView.openMenu();
            return;
        }
        FragmentActivity activity = (FragmentActivity) context;
        AlertUtil.AlertDialogFragment alert = AlertUtil.makeAlertFragment(context, (IPETheme) null,
                getResources().getString(R.string.wp_home_remote_proxies_lost_access_popup_title),
                getResources().getString(R.string.wp_home_remote_proxies_lost_access_popup_content,
                        selectedPerson.getNickname()), false);
        alert.addOKButton(context, this::onProxyLostDismissed);
        quickLinksView.setVisibleAnimated(false, 300);
        feedView.setVisibility(View.INVISIBLE);
        alert.show(activity.getSupportFragmentManager(), null);
    }

    private void onProxyLostDismissed(DialogInterface dialog, int which) {
        // The ternary applies to the whole && condition. When menus are not loading and the feed
        // is ready, the code tries to open the header's person menu and stops if it opened.
        // Otherwise, or if it could not open, it falls back to the first person in the list.
        boolean shouldSwitch = menusModel.getLoadingStatus() != LiveModel.LoadingStatus.LOADING &&
                feedView.getReadyForDisplay() ? !headerView.openMenu() : true;

        if (!shouldSwitch) {
            return;
        }
        UserContext userContext = getUserContext();
        if (userContext != null) {
            List<IPEPerson> persons = userContext.getPersonList();
            if (persons != null && !persons.isEmpty()) {
                selectPerson(persons.get(0));
                onAnimationsFinished();
            }
        }
    }

    /**
     * Builds the page once the first window insets are known. Nothing happens unless the feed
     * model, user, and organization are all present. It wires the header, quick links and feed to
     * this fragment, sizes them from the display metrics, then chooses the first-run overlay.
     * Onboarding returns early, before updateReadyState and the toolbar calls, because
     * onAnimationsFinished does that work when onboarding ends.
     */
    private void setupLayout() {
        if (feedModel != null &&
                getUserContext() != null &&
                getUserContext().getUser() != null &&
                getUserContext().getOrganization() != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            HomePageDimens.setAspectRatio(displayMetrics);

            headerView.setHeaderListener(this);
            headerView.setSearchBarListener(this);
            headerView.setQuickLinksListener(this);
            headerView.setUserAndPerson(getUserContext(), selectedPerson);
            headerView.setMenu(menusModel);

            setHeaderHeight(headerView.getTopBarHeight());

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) quickLinksView.getLayoutParams();
            // Gives quick links twice the longer screen side, e.g. 2 × 2340 = 4680 px on a
            // 1080×2340 display, so the strip never runs out of height while it scrolls with the
            // feed.
            layoutParams.height = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels) * 2;
            quickLinksView.setLayoutParams(layoutParams);

            quickLinksView.bindModel(requireContext(), getUserContext(), menusModel);
            quickLinksView.setSelectedPerson(selectedPerson);
            quickLinksView.setQuickLinksListener(this);
            quickLinksView.setRecyclerView(feedView.getRecyclerView());

            if (selectedPerson != null && getQuickLinkMenusMap() != null) {
                quickLinksView.setVisibleAnimated(isFeatureLoaded(), 300);
            }

            // The quick links' maximum y is half the screen width plus a dimension offset, e.g.
            // 540 px plus the offset on a 1080 px wide screen.
            int yMax = displayMetrics.widthPixels / 2 + HomePageDimens.getQuickLinksOffset(requireContext());
            int spaceAboveQuickLinks = HomePageDimens.getQuickLinksTopSpacing(getContext());
            quickLinksView.setLayoutState(
                    headerView.getHeaderLabelBottom(),
                    yMax,
                    spaceAboveQuickLinks);

            feedView.bind(getActivity(), getUserContext(),
                    getTopOffset(), headerView.getExpandedHeight(),
                    feedModel, this);

            if (AccessibilityUtil.isTalkBackEnabled(requireActivity())) {
                rootLayout.announceForAccessibility(getResources().getString(
                        R.string.wp_homepage_accessibility_welcome,
                        getUserContext().getUser().getNickname(requireContext(), true),
                        getUserContext().getOrganization().getMyChartBrandName()));
            }

            IPETheme theme = getUserContext().getOrganization().getTheme();
            rootLayout.setBackgroundColor(
                    theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));

            // Overlay choice: with NONE, or an overlay already handled before recreation, the page
            // shows at once. ONBOARDING_SCREEN, or USE_DEFAULT_LOGIC while onboarding is
            // incomplete, shows onboarding. PROXY_SPLASH_SCREEN, or USE_DEFAULT_LOGIC with proxy
            // subjects and no default person, shows the person-picker splash. Any other case shows
            // the page.
            if (getOverlayType() == IHomePageComponentAPI.HomepageOverlayType.NONE || overlayHandled) {
                overlayHandled = true;
                showPopUps();
            } else if (getOverlayType() == IHomePageComponentAPI.HomepageOverlayType.ONBOARDING_SCREEN ||
                    (getOverlayType() == IHomePageComponentAPI.HomepageOverlayType.USE_DEFAULT_LOGIC &&
                            !isOnboardingComplete(getContext(), getUserContext()))) {
                // The onboarding view fills the root, and header, quick links and feed go
                // invisible until onboardingDismissed leads to onAnimationsFinished.
                onboardingView = (HomePageOnboardingIntermediateView)
                        LayoutInflater.from(getContext()).inflate(R.layout.wp_hmp_onboarding_intermediate, null);
                rootLayout.addView(onboardingView, new FrameLayout.LayoutParams(-1, -1));
                onboardingView.showOnboarding(getUserContext(), this);
                headerView.setVisibility(View.INVISIBLE);
                quickLinkContainer.setVisibility(View.INVISIBLE);
                feedView.setVisibility(View.INVISIBLE);
                return;
            } else if (getOverlayType() == IHomePageComponentAPI.HomepageOverlayType.PROXY_SPLASH_SCREEN ||
                    (getOverlayType() == IHomePageComponentAPI.HomepageOverlayType.USE_DEFAULT_LOGIC &&
                            getUserContext().hasProxySubjects() &&
                            HomePersonUtils.getDefaultPerson(getUserContext()) == null)) {
                // The splash view reports the choice through onPersonSelected and ends with
                // onAnimationsFinished, which restores the hidden header, quick links and feed.
                proxySplashView = (ProxySplashScreenView)
                        LayoutInflater.from(getContext()).inflate(R.layout.wp_hmp_proxy_splash_screen, null);
                rootLayout.addView(proxySplashView, new FrameLayout.LayoutParams(-1, -1));
                proxySplashView.initialize(getUserContext(), this);
                headerView.setHeaderHidden(true, false);
                headerView.setVisibility(View.INVISIBLE);
                quickLinkContainer.setVisibility(View.INVISIBLE);
                feedView.setVisibility(View.INVISIBLE);
            } else {
                overlayHandled = true;
                showPopUps();
            }

            updateReadyState();
            if (componentHost != null) {
                componentHost.setToolBarExpanded(false);
                componentHost.setToolBarVisibility(false);
            }
        }
    }

    /**
     * Treats every status other than LOADING and FAILED as loaded. It dereferences selectedPerson,
     * so callers need a person to be selected.
     */
    private boolean isFeatureLoaded() {
        return selectedPerson.getFeatureLoadStatus() != IAuthenticationComponentAPI.FeatureLoadStatus.LOADING &&
                selectedPerson.getFeatureLoadStatus() != IAuthenticationComponentAPI.FeatureLoadStatus.FAILED;
    }

    /**
     * The feed is shown only when a person is selected, the overlay has been handled, and either a
     * quick-link map is present or the menu load has failed. While menus are still loading and the
     * map is absent, the feed stays hidden.
     */
    private void updateReadyState() {
        boolean isMenuModelError = menusModel.getLoadingStatus() != LiveModel.LoadingStatus.FAILURE &&
                getQuickLinkMenusMap() == null;

        feedView.setReadyForDisplay(selectedPerson != null &&
                !isMenuModelError &&
                overlayHandled);

        headerView.setEpicLogoAltTextForFunFacts(isSelectorEnabled());
    }

    /**
     * A non-null loadingOverlay is the marker that the search overlay is open. reloadWebView sets
     * it, and setLoadingIndicator clears it when the slide-out ends.
     */
    @Override
    public boolean isWebViewLoading() {
        return loadingOverlay != null;
    }

    /**
     * Creates the search web view once the overlay is open. With features loaded, it builds a
     * patient context (only when the person is an IPEPatient) and passes the supported application
     * keys and the dynamic access list flag as page parameters. On FAILED it shows a toast and
     * closes the overlay without animation. While still LOADING it does nothing, and
     * checkSelectedPersonAccess retries later.
     */
    private void loadSearchWebView() {
        if (isWebViewLoading() && getUserContext() != null) {
            if (isFeatureLoaded()) {
                PatientContext patientContext = null;
                if (selectedPerson instanceof IPEPatient) {
                    patientContext = ContextProvider.get().getContext(getUserContext().getOrganization(),
                            getUserContext().getUser(),
                            (IPEPatient) selectedPerson);
                }

                String applicationKeyList = "";
                // Keys are comma-joined and form-encoded, e.g. ["a", "b c"] becomes "a,b c" and
                // then "a%2Cb+c". If the encoding is unsupported the parameter stays empty.
                try {
                    applicationKeyList = URLEncoder.encode(
                            String.join(",", menusModel.getApplicationKeys()), "UTF-8");
                } catch (UnsupportedEncodingException ignored) {
                }

                IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                        .get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);

                Context context = getContext();
                if (myChartRefComponentAPI != null && context != null) {
                    String hasDynamicPatientAccessList = myChartRefComponentAPI
                            .hasDynamicPatientAccessList(getContext())
                            .toString();

                    List<Parameter> args = new ArrayList<>();
                    args.add(new Parameter("supportedApplications", applicationKeyList));
                    args.add(new Parameter("isDynamicPatientAccessListActive", hasDynamicPatientAccessList));
                    searchFragment = MyChartWebViewFragment.newInstance(
                            new MyChartWebArgs(getUserContext(), patientContext, "search", args),
                            new HomePageWebViewFragmentManager(this), null,
                            MyChartWebViewFragment.ButtonStyle.NONE);

                    // replace, not add, so the container holds a single search fragment even when
                    // this runs again for a new person.
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.wp_search_webview_container, searchFragment)
                            .commit();
                }
            } else if (selectedPerson.getFeatureLoadStatus() == IAuthenticationComponentAPI.FeatureLoadStatus.FAILED) {
                String errorMessage = getResources().getString(
                        R.string.wp_home_remote_proxies_connection_error, selectedPerson.getNickname());
                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                // Set before closing so that, if the fade-in is still running and
                // setLoadingIndicator returns early, the fade-in end handler closes the overlay.
                skipSearchRestore = true;
                setLoadingIndicator(false);
            }
        }
    }

    /**
     * Feed observer. It reads the feed from the model rather than from the argument. While an
     * overlay is pending, or the menu waits to be reopened, MyChartNow is not launched. In the
     * menu case it is also marked as already shown for the current patient, so later feed updates
     * do not pop it up.
     */
    private void handleFeedItems(List<Subject> subjects) {
        if (getOverlayType() != IHomePageComponentAPI.HomepageOverlayType.NONE && !overlayHandled ||
                reopenMenuPending) {
            if (reopenMenuPending) {
                IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                        .get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
                if (myChartNowComponentAPI != null) {
                    myChartNowComponentAPI.setMyChartNowHasShownForCurrPatient(true);
                }
            }
            return;
        }
        openMyChartNowIfNeeded();
    }

    /**
     * Scans feed subjects whose person equals the selected patient for a MyChartNowFeedItem. It
     * takes the first one in each matching subject; if several subjects match, the last match
     * wins. The item's context id is stored on the patient, and the MyChartNow home deep link is
     * launched only if not yet shown for this patient. Returns true only when a launch was
     * started.
     */
    private boolean openMyChartNowIfNeeded() {
        if (selectedPerson instanceof IPEPatient) {
            IPEPatient patient = (IPEPatient) selectedPerson;
            List<Subject> subjects = feedModel.observeFeed(getActivity(), getUserContext()).getValue();
            if (subjects == null) {
                return false;
            }

            MyChartNowFeedItem myChartNowItem = null;
            for (Subject subject : subjects) {
                if (Objects.equals(subject.findPerson(getUserContext()), selectedPerson)) {
                    for (FeedItem item : subject.getFeedItems()) {
                        if (item instanceof MyChartNowFeedItem) {
                            myChartNowItem = (MyChartNowFeedItem) item;
                            break;
                        }
                    }
                }
            }
            if (myChartNowItem == null) {
                return false;
            }
            patient.setNowContextId(myChartNowItem.getNowContextId());

            IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                    .get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if (myChartNowComponentAPI != null && !myChartNowComponentAPI.getMyChartNowHasShownForCurrPatient()) {
                launchUri(getContext(), patient, "epichttp://MyChartNow/Home", null);
                return true;
            }
        }
        return false;
    }

    /**
     * onAttach turned pop-up interruptions off. This turns them back on and fires the pending ones
     * only if they were off before and MyChartNow did not just launch, so a MyChartNow launch is
     * not covered by other pop-ups.
     */
    private void showPopUps() {
        boolean allowPopUps = componentHost.allowPopUpInterruptions();
        componentHost.setAllowPopUpInterruptions(true);
        boolean loadMyChartNow = openMyChartNowIfNeeded();
        if (!loadMyChartNow && !allowPopUps) {
            componentHost.triggerPopUpInterruptions();
        }
    }

    /**
     * Besides switching, this syncs header and quick links. Quick links stay visible only if they
     * already were and features are loaded, and their visibility is left alone while the header
     * menu is open.
     */
    @Override
    public void selectPerson(IPEPerson person) {
        onPersonSelected(person);
        headerView.setPerson(person);
        quickLinksView.setSelectedPerson(person);
        if (!headerView.isMenuShowing()) {
            quickLinksView.setVisibleAnimated(quickLinksView.getVisibility() == View.VISIBLE && isFeatureLoaded(), 300);
        }
        if (menuPopup != null) {
            menuPopup.applyTheme();
        }
    }

    @Override
    public void scrollToTopOnly() {
        feedView.scrollToTop();
    }

    /**
     * isAnimating and setLoading share overlayWindow.animating. While it is true,
     * setLoadingIndicator and reloadWebView do nothing and isSelectorEnabled returns false.
     */
    @Override
    public boolean isAnimating() {
        return overlayWindow.animating;
    }

    /**
     * Unfreezes the feed RecyclerView that showPanel and refresh freeze with suppressLayout(true).
     */
    @Override
    public void collapse() {
        feedView.getRecyclerView().suppressLayout(false);
    }

    /**
     * Feed top offset = quick-links top spacing + one spacing unit + top bar height, e.g. 24 + 8 +
     * 300 = 332 px.
     */
    private int getTopOffset() {
        int offset = HomePageDimens.getQuickLinksTopSpacing(getContext());
        offset += HomePageDimens.getSpacingUnit(requireContext());
        return offset + headerView.getTopBarHeight();
    }

    /**
     * Recomputes the quick-links layout after a size change. It then replays the last collapse
     * progress so header and quick links match the feed's scroll position again.
     */
    private void updateHeaderLayout(DisplayMetrics metrics) {
        int maxX = (metrics.widthPixels / 2) + HomePageDimens.getQuickLinksOffset(requireContext());
        int maxY = HomePageDimens.getQuickLinksTopSpacing(getContext());
        quickLinksView.setLayoutState(headerView.getHeaderLabelBottom(), maxX, maxY);
        onCollapseProgress(scrollOffset);
    }

    /**
     * Escapes text for a single-quoted JS string literal. Backslashes are doubled first, then each
     * quote gets a backslash: it's\x becomes it\'s\\x. Doing quotes first would double the
     * backslash just added and end the JS string early.
     */
    private String escapeForJs(String text) {
        return text.replaceAll("\\\\", "\\\\\\\\").replaceAll("'", "\\\\'");
    }

    private Observer<Map<String, com.brivitra.patientengagement.homepage.menu.webservice.items.MenuItem[]>> createMenuObserver() {
        return this::onMenusLoaded;
    }

    /**
     * On FAILURE the feed request is cancelled and the feed is shown fully expanded without quick
     * links. On success quick links reappear only when no menu, header menu or search overlay
     * covers them, and offsets and readiness are recomputed for the new menu data.
     */
    private void onMenusLoaded(@Nullable Map<String, com.brivitra.patientengagement.homepage.menu.webservice.items.MenuItem[]> menuMap) {
        if (menusModel.getLoadingStatus() == LiveModel.LoadingStatus.FAILURE) {
            feedModel.cancel();
            feedView.setFullyExpandedOffset(headerView.getExpandedHeight());
            feedView.setReadyForDisplay(true);
            quickLinksView.setVisibleAnimated(false, 300);
        } else {
            if (!menuOpen && !headerView.isMenuShowing() && !isWebViewLoading()) {
                quickLinksView.setVisibleAnimated(isFeatureLoaded(), 300);
            }
            quickLinksView.bindModel(requireContext(), getUserContext(), menusModel);
            updateCollapsedOffset();
            updateReadyState();
        }
    }

    @Override
    public void onCollapseProgress(float progress) {
        // With the menu open and the header fully collapsed (1.0), feed scroll updates are
        // ignored, so the header stays collapsed behind the menu.
        boolean suppressOffset = menuOpen && scrollOffset == 1.0f;
        if (!suppressOffset) {
            scrollOffset = progress;
            quickLinksView.setScrollOffset(progress);
            headerView.setCollapseProgress(progress);
        }
    }

    /**
     * Closes the search overlay, despite the name. It runs only while the overlay is open and not
     * mid-animation. The end-of-animation handler clears searchFragment and loadingOverlay, so
     * isWebViewLoading turns false only after the slide-out. It also empties the query and title
     * and brings back the header background, quick links and error banner.
     */
    @Override
    public void setLoadingIndicator(boolean animated) {
        if (headerView.searchBar != null &&
                headerView.searchBar.searchField != null &&
                isWebViewLoading() && !overlayWindow.animating) {
            headerView.searchBar.setSearchFieldFocus(false);

            feedView.setVisibility(View.VISIBLE);

            loadingOverlay.applyBottomInset(0, true);

            overlayWindow.slideOut(animated ? 350 : 0, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    searchFragment = null;
                    loadingOverlay = null;
                    headerView.searchBar.searchField.setText("");

                    if (componentHost != null) {
                        componentHost.setComponentTitle("");
                    }

                    headerView.animateBackgroundAlpha(true, 350);
                    quickLinksView.setVisibleAnimated(true, 350);
                    feedView.updateErrorBannerVisibility(true);

                    updateCollapsedOffset();

                    headerView.searchBar.bindPerson(selectedPerson);
                    headerView.setEpicLogoAltTextForFunFacts(isSelectorEnabled());

                    // Returns TalkBack focus to the menu button so the reader does not land on the
                    // removed overlay.
                    AccessibilityUtil.setAccessibilityFocusAndSelect(headerView.searchBar.menuButton);
                }
            }, 350);
        }
    }

    /**
     * Always marks onboarding complete, even when the user abandons it. With proxy subjects the
     * onboarding view is swapped for the proxy splash screen to pick a person; otherwise the first
     * person is selected and the page is revealed at once.
     */
    @Override
    public void onboardingDismissed(boolean userAbandoned) {
        markOnboardingComplete();
        if (getUserContext() != null && getUserContext().getPersonList() != null) {
            if (getUserContext().hasProxySubjects()) {
                if (onboardingView != null) {
                    rootLayout.removeView(onboardingView);
                    onboardingView = null;
                }
                proxySplashView = (ProxySplashScreenView)
                        LayoutInflater.from(getContext()).inflate(R.layout.wp_hmp_proxy_splash_screen, null);
                rootLayout.addView(proxySplashView, new FrameLayout.LayoutParams(-1, -1));
                headerView.setHeaderHidden(true, false);
                proxySplashView.initialize(getUserContext(), this);
            } else {
                selectPerson(getUserContext().getPersonList().get(0));
                onAnimationsFinished();
            }
        }
    }

    @Override
    public void onDismiss() {
    }

    /**
     * Writes the shared animating flag that gates search open and close and selector availability.
     */
    @Override
    public void setLoading(boolean loading) {
        overlayWindow.animating = loading;
    }

    /**
     * Submits a search. If the overlay is closed, it is opened, and the state becomes RESULTS for
     * a non-blank query (NONE for a blank one); handleSearchResult submits it later. If the
     * overlay is open, a non-blank query runs runMobileSearch in the page, and a blank one puts
     * focus back in the search field.
     */
    @Override
    public void postUrlAsync(String url, MyChartWebViewFragment.OnAsyncActionCompleteListener listener) {
        if (headerView.searchBar == null) {
            return;
        }
        if (!isWebViewLoading()) {
            reloadWebView();
            searchState = StringUtils.isNullOrWhiteSpace(url) ?
                    SearchMode.NONE : SearchMode.RESULTS;
        } else if (!StringUtils.isNullOrWhiteSpace(url)) {
            headerView.searchBar.setSearchFieldFocus(false);
            if (searchFragment != null) {
                String js = String.format(
                        "window.EpicPx.MobileIntegration.runMobileSearch('%s');",
                        escapeForJs(url));
                searchFragment.runJavascript(js, listener);
            }
            searchState = SearchMode.RESULTS;
        } else {
            headerView.searchBar.setSearchFieldFocus(true);
        }
    }

    /**
     * Sends the query as you type. The current time in milliseconds is passed as a second
     * argument, so the page receives a distinct value on each call.
     */
    @Override
    public void loadUrlAsync(String url, MyChartWebViewFragment.OnAsyncActionCompleteListener listener) {
        if (searchFragment == null) {
            return;
        }
        String js = String.format(
                "window.EpicPx.MobileIntegration.onMobileSearchQueryChanged('%s', %s);",
                escapeForJs(url), System.currentTimeMillis());
        searchFragment.runJavascript(js, listener);
    }

    /**
     * Completion listener for search scripts. It fades out the loading overlay and sends an
     * accessibility focus event to the web view, so screen readers move to the results.
     */
    private void notifyAccessibilitySearch(String searchResult) {
        if (loadingOverlay != null) {
            loadingOverlay.fadeOutOverlay();
        }
        if (searchFragment != null && searchFragment.getWebView() != null) {
            searchFragment.getWebView().sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        }
    }

    /**
     * Consumes searchState. On the search-as-you-type page, the field text is posted as a full
     * search when the state is RESULTS, or as a live query otherwise. On any other page, state
     * SAYT navigates back to search-as-you-type. The state always ends as NONE.
     */
    private void handleSearchResult(MyChartWebViewFragment.OnAsyncActionCompleteListener listener) {
        if (searchFragment == null) {
            return;
        }
        if (searchFragment.getCurrentUrl() != null &&
                searchFragment.getCurrentUrl().toString().contains("search-as-you-type")) {
            if (searchState == SearchMode.RESULTS) {
                postUrlAsync(headerView.searchBar.searchField.getText().toString(), listener);
            } else {
                loadUrlAsync(headerView.searchBar.searchField.getText().toString(), listener);
            }
        } else if (searchState == SearchMode.SAYT) {
            searchFragment.runJavascript("window.EpicPx.MobileIntegration.navigateToSayt();", null);
        }
        searchState = SearchMode.NONE;
    }

    /**
     * Returns null both when the data is missing and when the map is empty, so callers treat "no
     * menus" as one case.
     */
    private Map<String, MenuGroup[]> getMenusMap() {
        UserContext userContext = getUserContext();
        if (userContext != null && menusModel != null) {
            LiveData<Map<String, MenuGroup[]>> menusData = menusModel.getMenus(requireContext(), userContext);
            if (menusData != null && menusData.getValue() != null && !menusData.getValue().isEmpty()) {
                return menusData.getValue();
            }
        }
        return null;
    }

    /**
     * Same null-for-empty rule as getMenusMap. updateReadyState and setupLayout use null here to
     * mean quick links are not available yet.
     */
    private Map<String, com.brivitra.patientengagement.homepage.menu.webservice.items.MenuItem[]> getQuickLinkMenusMap() {
        UserContext userContext = getUserContext();
        if (userContext != null && menusModel != null) {
            LiveData<Map<String, com.brivitra.patientengagement.homepage.menu.webservice.items.MenuItem[]>> quickLinkMenusData = menusModel.getQuickLinkMenus(requireContext(), userContext);
            if (quickLinkMenusData != null && quickLinkMenusData.getValue() != null && !quickLinkMenusData.getValue().isEmpty()) {
                return quickLinkMenusData.getValue();
            }
        }
        return null;
    }

    private void markOnboardingComplete() {
        IHomePageComponentAPI homePageAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        if (homePageAPI == null) {
            return;
        }
        homePageAPI.setOnboardingComplete(requireContext().getApplicationContext());
    }

    /**
     * A missing home-page component counts as onboarding done, so the onboarding screen is not
     * shown.
     */
    private boolean isOnboardingComplete(Context context, UserContext userContext) {
        IHomePageComponentAPI component = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        if (component == null) {
            return true;
        }
        return component.getOnboardingCompleteStatus(context, userContext);
    }

    /**
     * Places the overlay window right under the header and fills the rest of the root, e.g. root
     * 2200 px with header 300 px gives a 1900 px window at top margin 300. Quick links get the
     * same top margin.
     */
    @Override
    public void setHeaderHeight(int height) {
        ViewGroup.MarginLayoutParams quickLinksParams =
                (ViewGroup.MarginLayoutParams) quickLinksView.getLayoutParams();
        ViewGroup.MarginLayoutParams windowParams =
                (ViewGroup.MarginLayoutParams) overlayWindow.getLayoutParams();
        windowParams.topMargin = height;
        windowParams.height = rootLayout.getHeight() - height;
        overlayWindow.setLayoutParams(windowParams);
        quickLinksParams.topMargin = height;
        updateCollapsedOffset();
    }

    /**
     * The feed collapses to top bar height plus quick-links spacing. With quick links hidden, the
     * expanded offset is reset through onOffsetChanged(0); otherwise quick links report their
     * content bottom, which is expected to call onOffsetChanged.
     */
    private void updateCollapsedOffset() {
        feedView.setFullyCollapsedOffset(headerView.getTopBarHeight() +
                HomePageDimens.getQuickLinksTopSpacing(getContext()));
        if (quickLinksView.getVisibility() == View.INVISIBLE) {
            onOffsetChanged(0.0f);
        } else {
            quickLinksView.notifyContentBottom(true);
        }
    }

    /**
     * The offset is the quick-links content bottom. For 250.7 with a 300 px top bar, the header
     * background becomes 250 + 4 spacing units, and the feed's expanded offset becomes max(550,
     * expanded header height). An offset of 0 leaves the background height unchanged.
     */
    @Override
    public void onOffsetChanged(float offset) {
        if (offset > 0.0f) {
            headerView.setBackgroundHeight((int) offset + HomePageDimens.getSpacingUnit(getContext()) * 4, true);
        }
        feedView.setFullyExpandedOffset(Math.max((int) offset + headerView.getTopBarHeight(),
                headerView.getExpandedHeight()));
    }

    @Nullable
    @Override
    public View getHeaderView() {
        return contentLayout;
    }

    /**
     * The header selector is offered only in portrait in non-branded apps, and only when the
     * organization has the fun-facts feature without the central-chart one. Also required: menus
     * not loading, feed ready, overlay window idle and empty, menu closed, and features loaded.
     * With no user context or organization, the feature checks are skipped.
     */
    @Override
    public boolean isSelectorEnabled() {
        if (getUserContext() != null && getUserContext().getOrganization() != null) {
            IPEOrganization organization = getUserContext().getOrganization();
            boolean factsFeatured = organization.isFeatureAvailable(SupportedFeature.MYCHART_EPIC_FUN_FACTS);
            boolean embeddedChart = organization.isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL);
            if (!factsFeatured || embeddedChart) {
                return false;
            }
        }

        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.Application, IApplicationComponentAPI.class);

        boolean brandedApp = applicationComponentAPI != null && applicationComponentAPI.isBrandedApp();
        boolean phoneMode = HomePageDimens.isPortrait();

        return !brandedApp && phoneMode &&
                menusModel.getLoadingStatus() != LiveModel.LoadingStatus.LOADING &&
                feedView.getReadyForDisplay() &&
                !overlayWindow.animating &&
                overlayWindow.getChildCount() <= 0 &&
                !menuOpen && isFeatureLoaded();
    }

    @Override
    public void closeSearch() {
        if (headerView.searchBar != null &&
                headerView.searchBar.searchField != null &&
                isWebViewLoading()) {
            MyChartWebViewFragment.OnAsyncActionCompleteListener<String> listener =
                    this::notifyAccessibilitySearch;
            // Posting to the overlay's message queue runs the check after pending UI work, such as
            // a page load already queued.
            loadingOverlay.post(() -> handleSearchResult(listener));
        }
    }

    @Override
    public void focusSearchBarInput() {
        if (headerView.searchBar != null && headerView.searchBar.searchField != null) {
            // The 500 ms delay lets running header or overlay transitions settle before the
            // keyboard is requested.
            headerView.searchBar.searchField.postDelayed(this::focusSearchField, 500);
        }
    }

    private void focusSearchField() {
        headerView.searchBar.setSearchFieldFocus(true);
    }

    /**
     * Has side effects despite its name. When menus, feed and overlay are idle, it clears the page
     * for the person selector: the menu is closed without dropping it (to be reopened later),
     * search is closed without animation, and the header background and quick links are hidden at
     * once. Returns false and changes nothing otherwise.
     */
    @Override
    public boolean isSelectionVisible() {
        if (menusModel.getLoadingStatus() == LiveModel.LoadingStatus.LOADING ||
                !feedView.getReadyForDisplay() || overlayWindow.animating) {
            return false;
        }
        if (menuOpen) {
            reopenMenuPending = true;
            closeMenu(false, /* refreshQuickLinks= */ false);
        }
        setLoadingIndicator(false);
        headerView.animateBackgroundAlpha(false, 0);
        quickLinksView.setVisibleAnimated(false, 0);
        return true;
    }

    /**
     * Undoes isSelectionVisible. The menu closed for the selector is reopened; otherwise quick
     * links come back only if features are loaded. The feed is unfrozen in both cases.
     */
    @Override
    public void onSelectorClosed(boolean animated) {
        headerView.animateBackgroundAlpha(true, animated ? 300 : 0);
        quickLinksView.setSelectedPerson(selectedPerson);
        if (reopenMenuPending) {
            openMenu();
            reopenMenuPending = false;
        } else {
            quickLinksView.setVisibleAnimated(isFeatureLoaded(), animated ? 300 : 0);
        }
        feedView.getRecyclerView().suppressLayout(false);
        updateCollapsedOffset();
    }

    /**
     * Any deferred feed refresh runs before the feed is hidden.
     */
    @Override
    public void reset() {
        if (feedModel.isRefreshPending()) {
            refreshFeed(getContext());
        }
        feedView.setVisibility(View.INVISIBLE);
    }

    /**
     * Animates the quick-links and feed top margins between 0 and offset over 300 ms; quick links
     * keep the top bar height on top of the shared margin. While content is pushed down (show),
     * the error banner and both views are hidden from accessibility; on the way back they are
     * restored.
     */
    @Override
    public void animateContentOffset(boolean show, int offset) {
        int startMargin = show ? 0 : offset;
        int endMargin = show ? offset : 0;
        ViewGroup.MarginLayoutParams quickParams =
                (ViewGroup.MarginLayoutParams) quickLinksView.getLayoutParams();
        ViewGroup.MarginLayoutParams itemParams =
                (ViewGroup.MarginLayoutParams) feedView.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofInt(startMargin, endMargin);
        animator.addUpdateListener(animation -> applyAnimatedMargins(quickParams, itemParams, animation));
        animator.setDuration(300);
        animator.start();
        if (!show) {
            feedView.updateErrorBannerVisibility(true);
            quickLinksView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            feedView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            return;
        }
        feedView.updateErrorBannerVisibility(false);
        quickLinksView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        feedView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }

    /**
     * Freezes the feed and shows fun facts. If the list is not at the top, it scrolls up first,
     * and a one-shot scroll listener waits for the idle state. If the selector is no longer
     * available by then, it unfreezes the feed instead.
     */
    @Override
    public void refresh() {
        feedView.getRecyclerView().suppressLayout(true);
        LinearLayoutManager layoutManager = (LinearLayoutManager)
                Objects.requireNonNull(feedView.getRecyclerView().getLayoutManager());
        if (layoutManager.findFirstVisibleItemPosition() == 0) {
            headerView.showFunFacts();
        } else {
            RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (isSelectorEnabled()) {
                            headerView.showFunFacts();
                        } else {
                            feedView.getRecyclerView().suppressLayout(false);
                        }
                        feedView.getRecyclerView().removeOnScrollListener(this);
                    }
                }
            };
            feedView.getRecyclerView().addOnScrollListener(scrollListener);
            scrollToTopOnly();
        }
    }

    /**
     * Back handling, in this order: close the menu, close search with animation, let the header
     * handle it, block back during onboarding. Otherwise the task is sent to the background,
     * unless the app is self-submitted or the application component is missing, in which case
     * false lets the host handle back.
     */
    @Override
    public boolean handleBackNavigation() {
        if (menuOpen) {
            dismissMenu();
            return true;
        } else if (isWebViewLoading()) {
            setLoadingIndicator(true);
            return true;
        } else if (headerView.onBackPressed()) {
            return true;
        } else if (onboardingView != null) {
            return true;
        } else {
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                    .get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (applicationComponentAPI != null &&
                    !applicationComponentAPI.isSelfSubmittedApp()) {
                requireActivity().moveTaskToBack(true);
                return true;
            }
            return false;
        }
    }

    @Override
    public void handleWindowInsets(WindowInsetsCompat insets, View view) {
        // Dimensions are stored before setupLayout, because the layout code calls HomePageDimens
        // and the root stays invisible until this first pass.
        HomePageDimens.setInsets(insets);
        if (!insetsHandled) {
            insetsHandled = true;
            rootLayout.setVisibility(View.VISIBLE);
            setupLayout();
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        updateHeaderLayout(displayMetrics);

        // The bottom system bar becomes root padding, and the side bars become horizontal padding
        // on content and quick links, so nothing sits under the bars.
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        rootLayout.setPadding(0, 0, 0, systemBars.bottom);
        contentLayout.setPadding(systemBars.left, 0, systemBars.right, 0);
        headerView.setWindowInsets(insets);
        quickLinkContainer.setPadding(systemBars.left, 0, systemBars.right, 0);

        if (!SystemBarsUtils.isEdgeToEdgeEnabled()) {
            int systemNavHeight = systemBars.bottom;
            // The IME inset includes the navigation bar, so the bar height is subtracted. Example:
            // an IME bottom of 900 with a 126 px bar gives a 774 px bottom margin. With no
            // keyboard, an IME bottom of 0 gives a margin of 0.
            int bottomInset = Math.max(0, insets.getInsets(WindowInsetsCompat.Type.ime()).bottom - systemNavHeight);
            FrameLayout.LayoutParams menuParams = (FrameLayout.LayoutParams)
                    menuContent.getLayoutParams();
            menuParams.bottomMargin = bottomInset;
            menuContent.setLayoutParams(menuParams);

            // Force is true when TalkBack is on or the overlay is animating, so the inset is
            // applied even in those states.
            if (isWebViewLoading()) {
                boolean force = AccessibilityUtil.isTalkBackEnabled(getContext()) ||
                        overlayWindow.animating;

                loadingOverlay.applyBottomInset(bottomInset, force);
            }
        }

        if (proxySplashView != null) {
            proxySplashView.applyInsets();
        }
        if (onboardingView != null && !SystemBarsUtils.isEdgeToEdgeEnabled()) {
            onboardingView.setPadding(0, HomePageDimens.getOnboardingTopPadding(getContext()), 0, 0);
        }
        if (feedView != null) {
            feedView.refreshBannerInsets();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The root stays invisible until handleWindowInsets first runs setupLayout, so a
        // half-built page is never shown.
        rootLayout = (FrameLayout) inflater.inflate(R.layout.wp_hmp_main, container, false);
        contentLayout = rootLayout.findViewById(R.id.wp_content);

        feedView = rootLayout.findViewById(R.id.wp_feed);
        quickLinksView = rootLayout.findViewById(R.id.wp_quicklinks);
        quickLinkContainer = rootLayout.findViewById(R.id.wp_quicklink_container);
        headerView = rootLayout.findViewById(R.id.wp_header);
        overlayWindow = rootLayout.findViewById(R.id.wp_overlay_window);
        menuContent = rootLayout.findViewById(R.id.wp_menu_content);
        blurHolder = rootLayout.findViewById(R.id.wp_blur_holder);

        rootLayout.setVisibility(View.INVISIBLE);
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                handleWindowInsets(insets, v);
                return insets;
            }
        });

        if (getActivity() != null && getActivity().getWindow() != null) {
            // Reuses a clone of the shared-element exit transition as the reenter transition, so
            // returning to this page animates like leaving it.
            Transition reenterTransition = getActivity().getWindow()
                    .getSharedElementExitTransition().clone();
            getActivity().getWindow().setSharedElementReenterTransition(reenterTransition);
        }

        // These two delegates make TalkBack read header, then quick links, then feed, whatever
        // order the layout uses.
        ViewCompat.setAccessibilityDelegate(headerView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setTraversalBefore(quickLinksView);
            }
        });
        ViewCompat.setAccessibilityDelegate(quickLinksView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setTraversalBefore(feedView);
            }
        });

        return rootLayout;
    }

    /**
     * Does nothing if the menu is not open. clearMenu logs a close audit event and drops the popup
     * so the next openMenu rebuilds it. Without it the popup is kept for reuse, which
     * isSelectionVisible relies on. The keyboard is hidden first, because the menu's search field
     * may hold focus.
     */
    private void closeMenu(boolean clearMenu, boolean refreshQuickLinks) {
        if (!menuOpen) {
            return;
        }
        menuOpen = false;
        if (menuPopup != null) {
            View focusedView = requireActivity().getCurrentFocus();
            if (focusedView != null) {
                InputMethodManager inputMethodManager = (InputMethodManager)
                        requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }

            menuContent.removeView(menuPopup);
            if (clearMenu) {
                HomePageMenuAuditEventUtils.INSTANCE.logEvent(new HomePageMenuAuditEvent(
                        HomePageMenuAuditEvent.MenuActionType.MENU_CLOSED,
                        menuPopup.getSearch()));
                menuPopup = null;
            }
            if (refreshQuickLinks) {
                quickLinksView.setVisibleAnimated(isFeatureLoaded(), 300);
            }
            headerView.animateBackgroundAlpha(true, 300);

            if (blurOverlay != null) {
                // The local copy lets the fade-out remove the overlay it started on. The field is
                // cleared only if openMenu has not put in a new overlay during the 200 ms fade.
                BlurOverlayView activeBlur = blurOverlay;
                ObjectAnimator anim = ObjectAnimator.ofFloat(
                        activeBlur, "alpha", 1f, 0f);
                anim.setDuration(200);
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        activeBlur.recycleBitmaps();
                        blurHolder.removeView(activeBlur);
                        if (activeBlur == blurOverlay) {
                            blurOverlay = null;
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
                anim.start();
            }
            updateCollapsedOffset();

            feedView.setVisibility(View.VISIBLE);
            feedView.notifyCollapseProgress();
            headerView.requestAccessibilityFocus();
            headerView.setEpicLogoAltTextForFunFacts(isSelectorEnabled());

            if (AccessibilityUtil.isTalkBackEnabled(requireActivity())) {
                feedView.scrollToTop();
                rootLayout.announceForAccessibility(getResources().getString(
                        R.string.wp_homepage_accessibility_closed_menu));
            }
        }
    }

    /**
     * Full close: the menu is dropped and quick links are shown again if features are loaded.
     */
    @Override
    public void dismissMenu() {
        closeMenu(true, true);
    }

    private void onBlurClicked(View view) {
        dismissMenu();
    }

    /**
     * Toggles the menu. It closes instead of opening when the menu is already open, no person is
     * selected, or there are no menus, and does nothing while features load. The popup is rebuilt
     * only for a new person (ids compared ignoring case); otherwise the kept one is reused. A
     * blurred snapshot of the header is placed under it, and tapping the blur closes the menu.
     */
    private void openMenu() {
        headerView.closeMenu(false);
        headerView.dismissFunFacts(false);
        headerView.setEpicLogoAltTextForFunFacts(false);

        if (menuOpen || selectedPerson == null || getMenusMap() == null) {
            dismissMenu();
            return;
        }

        if (!isFeatureLoaded()) {
            return;
        }

        if (menuPopup == null ||
                !menuPopup.getSelectedPerson().getIdentifier()
                        .equalsIgnoreCase(selectedPerson.getIdentifier())) {
            UserContext userContext = getUserContext();
            if (userContext == null) {
                return;
            }
            LiveData<Map<String, MenuGroup[]>> menuData =
                    menusModel.getMenus(requireContext(), userContext);
            // A person with no menu groups gets an empty array, so the popup still opens with only
            // its fixed items. A missing title becomes an empty string.
            MenuGroup[] menus = menuData.getValue() != null &&
                    menuData.getValue().containsKey(selectedPerson.getIdentifier()) ?
                    menuData.getValue().get(selectedPerson.getIdentifier()) : null;
            if (menus == null) {
                menus = new MenuGroup[0];
            }
            Map<String, String> menuTitleMap = menusModel.getMenuTitles();
            String menuTitle = menuTitleMap != null &&
                    menuTitleMap.containsKey(selectedPerson.getIdentifier()) ?
                    StringUtils.removeHtml(menuTitleMap.get(selectedPerson.getIdentifier())) : "";
            menuPopup = new HomePageMenuView(
                    requireContext(), userContext, selectedPerson, menus,
                    menuTitle, this);
            HomePageMenuAuditEventUtils.INSTANCE.logEvent(new HomePageMenuAuditEvent(HomePageMenuAuditEvent.MenuActionType.MENU_OPEN, ""));
        }

        blurOverlay = new BlurOverlayView(getContext());
        // Index 0 puts the blur below anything else already in the holder.
        blurHolder.addView(blurOverlay, 0, new FrameLayout.LayoutParams(-1, -1));
        InstrumentationCallbacks.setOnClickListenerCalled(blurOverlay, this::onBlurClicked);
        blurOverlay.setFocusable(false);
        blurOverlay.setFocusableInTouchMode(false);
        blurOverlay.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        blurOverlay.captureAndBlur(
                getHeaderView(), 20f, Color.argb(175, 250, 250, 250));

        headerView.animateBackgroundAlpha(false, 300);
        quickLinksView.setVisibleAnimated(false, 300);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) menuContent.getLayoutParams();
        // In portrait the menu starts under the top bar; in landscape it fills from the top.
        params.topMargin = HomePageDimens.isPortrait() ? headerView.getTopBarHeight() : 0;
        menuContent.setLayoutParams(params);
        menuContent.addView(menuPopup, new FrameLayout.LayoutParams(-1, -1));
        menuOpen = true;
        feedView.setVisibility(View.INVISIBLE);
        menuPopup.requestAccessibilityFocus();
    }

    /**
     * A null bottom inset is passed; the change is forced while TalkBack is on or the overlay is
     * animating.
     */
    @Override
    public void onAccessibilityStateChanged(boolean enabled) {
        if (loadingOverlay != null) {
            loadingOverlay.applyBottomInset(null, enabled || overlayWindow.animating);
        }
        headerView.setTalkBackEnabled(enabled);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        FragmentActivity activity = getActivity();
        if (myChartRefComponentAPI != null && activity != null) {
            myChartRefComponentAPI.updateHealthConnectBackgroundAccessStatus(activity, false);
        }
    }

    /**
     * These request codes match what getActivityRequestCode returns for settings deep links. On
     * return from those screens, the health-connect background access status is refreshed with
     * true, where onActivityCreated passes false.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final Integer REQUEST_CODE_HEALTH_CONNECT = 7783;
        final Integer REQUEST_CODE_APP_SETTINGS = 1500;

        if (requestCode == REQUEST_CODE_HEALTH_CONNECT || requestCode == REQUEST_CODE_APP_SETTINGS ) {
            IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                    .get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            FragmentActivity activity = getActivity();
            if (myChartRefComponentAPI != null && activity != null) {
                myChartRefComponentAPI.updateHealthConnectBackgroundAccessStatus(activity, true);
            }
        }
    }

    /**
     * The host activity must implement IComponentHost; any other activity throws at once. Pop-up
     * interruptions are turned off here and turned on again by showPopUps once the page is ready.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost) context;
            componentHost.setComponentTitle("");
            componentHost.setAllowPopUpInterruptions(false);
        } else {
            throw new IllegalStateException("MainViewFragment requires a component host");
        }
    }

    /**
     * Re-measures the display after rotation or resize and re-lays out the header. It closes the
     * menu, the header menu and fun facts. When dismissFunFacts returns false, the feed scrolls to
     * top and rebinds its adapter on its next layout. The listener removes itself after its first
     * callback, so it runs once.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        HomePageDimens.setAspectRatio(displayMetrics);

        if (feedView == null) {
            feedView = rootLayout.findViewById(R.id.wp_feed);
        }
        if (headerView == null) {
            headerView = rootLayout.findViewById(R.id.wp_header);
        }
        if (quickLinksView == null) {
            quickLinksView = rootLayout.findViewById(R.id.wp_quicklinks);
        }

        updateHeaderLayout(displayMetrics);
        if (!headerView.dismissFunFacts(false)) {
            feedView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                boolean handled = false;

                @Override
                public void onLayoutChange(View v, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop,
                                           int oldRight, int oldBottom) {
                    if (!handled) {
                        handled = true;
                        feedView.scrollToTop();
                        feedView.refreshAdapter();
                    }
                    feedView.removeOnLayoutChangeListener(this);
                }
            });
        }

        headerView.setEpicLogoAltTextForFunFacts(isSelectorEnabled());
        dismissMenu();
        headerView.closeMenu(false);

        if (proxySplashView != null) {
            proxySplashView.applyInsets();
        }

        if (isWebViewLoading()) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    -1, rootLayout.getWidth() - headerView.getTopBarHeight());
            loadingOverlay.setLayoutParams(layoutParams);
        }
    }

    /**
     * Does nothing without an activity; onDestroy then also skips unregistering. Models are scoped
     * to the activity, so they outlive recreation of this fragment. Person setup runs only when
     * the user is fully authenticated or the application component is missing.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        BroadcastManager.registerLocalReceiver(activity, personalizationReceiver,
                "com.brivitra.patientengagement.personalization.broadcast.IPersonalizationComponentAPI#ACTION_PERSONAL_PREFERENCES_UPDATED");
        BroadcastManager.registerLocalReceiver(activity, patientAccessReceiver,
                "patientAccessesUpdated");
        BroadcastManager.registerLocalReceiver(activity, welcomeWizardReceiver,
                "com.brivitra.patientengagement.homepage.broadcast.HomePageComponentAPI#ACTION_SHOULD_LAUNCH_WELCOME_WIZARD_FOR_UNLINKED");
        ((AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .addAccessibilityStateChangeListener(this);

        IPETheme peTheme = PEThemeProvider.getCurrentPETheme();

        if (getActivity() instanceof AppCompatActivity &&
                peTheme != null) {
            SystemBarsUtils.applyColorToSystemBars(
                    (AppCompatActivity) getActivity(),
                    peTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR));
        }

        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI == null || applicationComponentAPI.isFullyAuthenticated()) {
            UserContext userContext = getUserContext();

            if (userContext == null) {
                return;
            }

            String selectedId = null;
            // onSaveInstanceState always writes STATE_HANDLED, so its presence marks real saved
            // state. The saved person id is resolved against the current list and ignored if it no
            // longer exists.
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey(STATE_HANDLED)) {
                    overlayHandled = savedInstanceState.getBoolean(STATE_HANDLED);
                }
                if (savedInstanceState.containsKey(STATE_HANDLED) &&
                        userContext.getPersonList() != null) {
                    selectedId = savedInstanceState.getString(STATE_SAVED_PERSON);
                }
            }

            IPEPerson savedPerson = null;
            if (selectedId != null) {
                for (IPEPerson person : userContext.getPersonList()) {
                    if (person.getIdentifier().equals(selectedId)) {
                        savedPerson = person;
                        break;
                    }
                }
            }

            Observer<Map<String, com.brivitra.patientengagement.homepage.menu.webservice.items.MenuItem[]>> menuObserver = createMenuObserver();

            ViewModelProvider provider = new ViewModelProvider(activity);
            feedModel = provider.get(HomePageFeedLiveModel.class);
            feedModel.observeFeed(activity, userContext)
                    .observe(this, this::handleFeedItems);

            menusModel = provider.get(MenusLiveModel.class);
            // Menus are requested first, so openMenu and getMenusMap find data; only quick-link
            // menus are observed, through onMenusLoaded.
            menusModel.getMenus(activity, userContext);
            menusModel.getQuickLinkMenus(activity, userContext).observe(this, menuObserver);

            // In the fallback branch the global person switch is forced only for a single-person
            // account.
            boolean singlePersonOrg = userContext.getPersonList() != null &&
                    userContext.getPersonList().size() == 1;

            // Person choice: the saved person first, then the preset person (only with no overlay
            // and none handled yet), then the default person, then the first in the list. The
            // first three force the application-level switch.
            if (savedPerson != null) {
                switchPerson(savedPerson, true);
            } else if (!overlayHandled &&
                    getOverlayType() == IHomePageComponentAPI.HomepageOverlayType.NONE &&
                    getPresetPerson() != null) {
                switchPerson(getPresetPerson(), true);
            } else if (HomePersonUtils.getDefaultPerson(userContext) != null) {
                switchPerson(HomePersonUtils.getDefaultPerson(userContext), true);
            } else {
                switchPerson(userContext.getPersonList().get(0), singlePersonOrg);
            }
        }
    }

    /**
     * Update callback for animateContentOffset. Quick links keep the top bar height above the
     * animated margin; the feed gets the bare margin. Both layout params are set again so each
     * frame relays out.
     */
    private void applyAnimatedMargins(ViewGroup.MarginLayoutParams quickParams,
                                      ViewGroup.MarginLayoutParams itemParams,
                                      ValueAnimator animator) {
        int margin = (Integer) animator.getAnimatedValue();
        quickParams.topMargin = headerView.getTopBarHeight() + margin;
        itemParams.topMargin = margin;
        quickLinksView.setLayoutParams(quickParams);
        feedView.setLayoutParams(itemParams);
    }

    /**
     * Unregisters the receivers and the accessibility listener registered in onCreate against the
     * same activity. With no activity attached, nothing is unregistered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Optional.ofNullable(getActivity())
                .ifPresent(this::unregisterReceivers);
    }

    private void unregisterReceivers(FragmentActivity activity) {
        BroadcastManager.unregisterReceiver(activity, personalizationReceiver);
        BroadcastManager.unregisterReceiver(activity, patientAccessReceiver);
        BroadcastManager.unregisterReceiver(activity, welcomeWizardReceiver);
        ((AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .removeAccessibilityStateChangeListener(this);
    }

    @Override
    public void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
        if (componentHost != null) {
            componentHost.setToolBarVisibility(false);
        }
        if (feedView != null) {
            feedView.settleScroll();
        }
    }

    @Override
    public void onRetainedConfigurationChange() {
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_HANDLED, overlayHandled);
        if (selectedPerson != null) {
            outState.putString(STATE_SAVED_PERSON, selectedPerson.getIdentifier());
        }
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
        // Runs in the view lifecycle's coroutine scope, so the check is cancelled when the view is
        // destroyed.
        WelcomeWizardLauncher.startWelcomeWizardCheck(LifecycleOwnerKt.getLifecycleScope(getViewLifecycleOwner()),
                requireContext());
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Matches the lower-cased deep link URL against feature strings. Health-connect settings get
     * one request code, battery-saver or app settings share the other. Any other link gets null,
     * so no result is expected back.
     */
    private static Integer getActivityRequestCode(IDeepLink deepLink) {
        final Integer REQUEST_CODE_HEALTH_CONNECT = 7783;
        final Integer REQUEST_CODE_APP_SETTINGS = 1500;
        String deepLinkUrl = deepLink.getUrl().toLowerCase();
        if (deepLinkUrl.contains(DeepLinkFeatureIdentifier.HEALTH_CONNECT_SETTINGS.getFeatureString())) {
            return REQUEST_CODE_HEALTH_CONNECT;
        } else if (deepLinkUrl.contains(DeepLinkFeatureIdentifier.BATTERY_SAVER_SETTINGS.getFeatureString())||
                deepLinkUrl.contains(DeepLinkFeatureIdentifier.APP_SETTINGS.getFeatureString())) {
            return REQUEST_CODE_APP_SETTINGS;
        }
        return null;
    }

    /**
     * Launches a deep link for the given person, or for the selected one when subject is null. The
     * app-review link first shows a warning dialog and only launches after OK. Other links are run
     * as IDeepLink objects with a request code, so settings screens report back to
     * onActivityResult.
     */
    @Override
    public void launchUri(Context context, IPEPerson subject, String newUri, String remoteOrgId) {
        IPEPerson person = subject == null ? this.selectedPerson : subject;
        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (deepLinkComponentAPI != null) {
            Map<DeepLinkParam, Serializable> params = new HashMap<>();
            params.put(DeepLinkParam.WprId, person.getIdentifier());
            if(!StringUtils.isNullOrWhiteSpace(remoteOrgId)){
                params.put(DeepLinkParam.RemoteOrgId, remoteOrgId);
            }
            Set<DeepLinkOption> options = new HashSet<>();
            options.add(DeepLinkOption.SwitchPersonContext);
            options.add(DeepLinkOption.AwaitSecurity);

            final String APP_REVIEW_FEATURE = DeepLinkFeatureIdentifier.MOBILE_APP_REVIEW.getFeatureString();
            if(StringUtils.schemeInsensitiveCompare(newUri, APP_REVIEW_FEATURE, true)){
                IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                        .get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
                if (applicationComponentAPI != null){
                    String message = getResources().getString(R.string.wp_app_review_warning_message_p1, getResources().getString(R.string.wp_app_review_android_store_name))
                            + "\n\n" + getResources().getString(R.string.wp_app_review_warning_message_p2, applicationComponentAPI.getAppDisplayName(context))
                            + "\n\n" + getResources().getString(R.string.wp_app_review_warning_message_p3);
                    AlertUtil.AlertDialogFragment alert = AlertUtil.makeAlertFragment(context,
                            (IPETheme) null, getResources().getString(R.string.wp_core_generic_warning), message, false);
                    alert.addOKButton(context, (dialog, which) -> {
                        launchDeepLink(deepLinkComponentAPI, newUri, params, options, dialog, which);
                    });
                    alert.show(((AppCompatActivity) context).getSupportFragmentManager(), null);
                    return;
                }
            } else {
                IDeepLink deepLink = deepLinkComponentAPI.constructDeepLinkFromString(newUri);
                deepLink.setParams(params);
                deepLink.setOptions(options);
                deepLinkComponentAPI.execute(getActivity(),
                        deepLink,
                        getActivityRequestCode(deepLink),
                        this);
            }
        }
    }

    private void launchDeepLink(IDeepLinkComponentAPI deepLinkComponentAPI, String newUri, Map<DeepLinkParam, Serializable> params, Set<DeepLinkOption> options, DialogInterface dialog, int which) {
        deepLinkComponentAPI.execute(getActivity(),
                newUri,
                params,
                options);
    }

    /**
     * Resolves a tapped item through a fixed chain. Reload refreshes the feed, patient switch
     * opens the header person menu, and "more" opens the menu. Logout and switch-org items both
     * log out. Change-shortcuts is ignored unless features are loaded and menus loaded with
     * SUCCESS. MyChartNow items open a full-screen fragment for patients. Everything else runs as
     * a deep link for the person.
     */
    @Override
    public void launchMenuItem(Context context, IPEPerson subject, IMenuItem menuItem) {
        IPEPerson person = subject;
        if (menuItem instanceof FeedActionButtonsControl.ReloadAction) {
            refreshFeed(context);
            return;
        } else if (menuItem instanceof FeedActionButtonsControl.PatientSwitchAction) {
            headerView.openMenu();
            return;
        }
        String launchUri = menuItem.getLaunchUri();

        IMenuItem moreItem = MenuItemFactory.createMoreMenuItem(getContext());
        if (launchUri.equalsIgnoreCase(moreItem.getLaunchUri())) {
            openMenu();
            return;
        }
        // Clears any menu search before launching, so the menu opens fresh next time.
        if (menuPopup != null) {
            menuPopup.clearSearch(true);
        }

        moreItem = MenuItemFactory.createLogoutItem(getContext());
        if (launchUri.equalsIgnoreCase(moreItem.getLaunchUri())) {
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                    .get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (applicationComponentAPI != null && getContext() != null) {
                applicationComponentAPI.logout(getContext());
            }
            return;
        }

        moreItem = MenuItemFactory.createSwitchOrgItem(getContext());
        if (launchUri.equalsIgnoreCase(moreItem.getLaunchUri())) {
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                    .get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (applicationComponentAPI != null && getContext() != null) {
                applicationComponentAPI.logout(getContext());
            }
            return;
        }

        moreItem = MenuItemFactory.createChangeShortcutsItem();
        if (launchUri.equalsIgnoreCase(moreItem.getLaunchUri()) &&
                (!isFeatureLoaded() || menusModel.getLoadingStatus() != LiveModel.LoadingStatus.SUCCESS)) {
            return;
        }

        if (getUserContext() != null &&
                person instanceof IPEPatient &&
                menuItem instanceof MyChartNowFeedCell.MyChartNowMenuItem) {
            MyChartNowFeedCell.MyChartNowMenuItem myChartNowItem = (MyChartNowFeedCell.MyChartNowMenuItem) menuItem;
            PatientContext patientCtx = ContextProvider.get().getContext(getUserContext().getOrganization(),
                    getUserContext().getUser(),
                    (IPEPatient) person);
            IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                    .get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if (myChartNowComponentAPI != null) {
                Fragment fullscreenFragment = myChartNowComponentAPI.getMyChartNowFullscreenFragment(patientCtx, "", true);
                if (fullscreenFragment != null) {
                    IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                            .get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
                    if (applicationComponentAPI != null) {
                        applicationComponentAPI.switchCurrentPerson(context, person);
                    }
                    // The item's shared elements are passed along so the full-screen view can
                    // animate out of the feed cell.
                    componentHost.launchComponentFragment(fullscreenFragment,
                            NavigationType.NEW_WORKFLOW, myChartNowItem.getSharedElements());
                    return;
                }
            }
        }

        person = person == null ? this.selectedPerson : person;
        IDeepLinkComponentAPI deepLinkComponentAPI =
                ComponentAPIProvider.getComponentAPIProvider()
                        .get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (deepLinkComponentAPI != null) {
            Map<DeepLinkParam, Serializable> params = new HashMap<>();
            params.put(DeepLinkParam.WprId, person.getIdentifier());
            Set<DeepLinkOption> options = new HashSet<>();
            options.add(DeepLinkOption.SwitchPersonContext);
            options.add(DeepLinkOption.AwaitSecurity);
            deepLinkComponentAPI.execute(getActivity(), launchUri, params, options);
        }
    }

    /**
     * When menus did not load with SUCCESS, quick links are re-requested with the force flag, and
     * the feed is held not-ready until onMenusLoaded runs. The feed is always invalidated through
     * the home-page component.
     */
    private void refreshFeed(Context context) {
        if (menusModel.getLoadingStatus() != LiveModel.LoadingStatus.SUCCESS && getUserContext() != null) {
            feedView.setReadyForDisplay(false);
            menusModel.getQuickLinkMenus(requireContext(), getUserContext(), true);
        }
        IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        if (homePageComponentAPI != null) {
            homePageComponentAPI.notifyFeedInvalidated(context);
        }
    }

    @Override
    public void onAccessibilityFocusRequested(FeedView feedView) {
        headerView.requestAccessibilityFocus();
    }

    /**
     * This method and the five after it pass header-driven overlay requests straight to
     * overlayWindow.
     */
    @Override
    public void setOverlayContent(ViewGroup content, FrameLayout.LayoutParams params) {
        overlayWindow.setContentContainer(content, params);
    }

    @Override
    public void attachClickListener(View overlayView, View.OnClickListener clickListener) {
        overlayWindow.addBlurOverlay(overlayView, clickListener);
    }

    @Override
    public void animateHeight(int height, Animation.AnimationListener listener, int duration) {
        overlayWindow.slideOut(height, listener, duration);
    }

    @Override
    public void setActionButton(View.OnClickListener clickListener, int buttonState) {
        overlayWindow.addColorOverlay(clickListener, buttonState);
    }

    @Override
    public void setMargins(int left, int top, int right, int bottom) {
        overlayWindow.setPadding(left, top, right, bottom);
    }

    @Override
    public void animateVisibility(int duration,
                                  Animation.AnimationListener listener, boolean fadeIn) {
        overlayWindow.fadeIn(duration, listener, fadeIn);
    }

    /**
     * Ends any first-run overlay. It removes the splash and onboarding views, marks the overlay
     * handled, and recomputes readiness. It lets pop-ups fire and reveals header, quick links and
     * feed, with TalkBack focus on the header.
     */
    @Override
    public void onAnimationsFinished() {
        if (proxySplashView != null) {
            rootLayout.removeView(proxySplashView);
            proxySplashView = null;
        }
        if (onboardingView != null) {
            rootLayout.removeView(onboardingView);
            onboardingView = null;
        }

        overlayHandled = true;
        updateReadyState();
        showPopUps();
        headerView.setVisibility(View.VISIBLE);
        headerView.setHeaderHidden(false, true);
        quickLinkContainer.setVisibility(View.VISIBLE);
        feedView.setVisibility(View.VISIBLE);
        if (AccessibilityUtil.isTalkBackEnabled(requireContext())) {
            headerView.requestAccessibilityFocus();
        }
    }

    /**
     * Opens search. If a search fragment is already on another page, or holds results, it is first
     * sent back to search-as-you-type. A new overlay is then built only when none is open and
     * nothing is animating. A person whose features failed to load gets a toast instead.
     */
    @Override
    public void reloadWebView() {

        if (searchFragment != null) {
            Uri currentUrl = searchFragment.getCurrentUrl();
            if ((currentUrl != null && !currentUrl.toString().contains("search-as-you-type")) ||
                    searchState == SearchMode.RESULTS) {
                searchFragment.runJavascript("window.EpicPx.MobileIntegration.navigateToSayt();", null);
                searchState = SearchMode.SAYT;
            }
        }

        if (headerView.searchBar != null && !isWebViewLoading() && !overlayWindow.animating) {
            if (selectedPerson.getFeatureLoadStatus() == IAuthenticationComponentAPI.FeatureLoadStatus.FAILED) {
                headerView.searchBar.setSearchFieldFocus(false);
                Toast toast = ToastUtil.makeText(getContext(),
                        getResources().getString(R.string.wp_home_remote_proxies_connection_error,
                                selectedPerson.getNickname()), Toast.LENGTH_SHORT);
                toast.show();
                return;
            }
            Context context = getContext();
            OrganizationContext organizationContext = getUserContext();
            if (context == null || organizationContext == null ||
                    organizationContext.getOrganization() == null) {
                return;
            }

            skipSearchRestore = false;
            searchState = SearchMode.NONE;
            headerView.closeMenu(false);
            headerView.setEpicLogoAltTextForFunFacts(false);
            loadingOverlay = new SearchLoadingView(context, organizationContext.getOrganization().getTheme()
                    .getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    -1, rootLayout.getHeight() - headerView.getTopBarHeight());
            overlayWindow.setContentContainer(loadingOverlay, params);

            loadSearchWebView();

            // TalkBack reaches the overlay right after the search button.
            ViewCompat.setAccessibilityDelegate(loadingOverlay, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setTraversalAfter(headerView.searchBar.searchButton);
                }
            });

            overlayWindow.addBlurOverlay(getHeaderView(), null);
            headerView.animateBackgroundAlpha(false, 300);

            quickLinksView.setVisibleAnimated(false, 300);

            feedView.setVisibility(View.INVISIBLE);
            feedView.updateErrorBannerVisibility(false);

            overlayWindow.fadeIn(500, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // After the fade-in the bottom bar inset is applied. If openSearch or a failed
                    // load asked for a close meanwhile, the overlay is closed now, with animation.
                    if (HomePageDimens.getInsets() != null) {
                        loadingOverlay.applyBottomInset(HomePageDimens.getInsets().getInsets(WindowInsetsCompat.Type.systemBars()).bottom,
                                AccessibilityUtil.isTalkBackEnabled(getContext()));
                    }
                    if (skipSearchRestore) {
                        setLoadingIndicator(true);
                    }
                }
            }, true);
            headerView.searchBar.bindPerson(selectedPerson);
        }
    }

    /**
     * Closes the search overlay without animation. The flag covers the case where closing is
     * blocked because the overlay is still animating in.
     */
    @Override
    public void openSearch() {
        skipSearchRestore = true;
        setLoadingIndicator(false);
    }

    /**
     * The feed is shown but frozen until collapse or onSelectorClosed releases it.
     */
    @Override
    public void showPanel() {
        feedView.getRecyclerView().suppressLayout(true);
        feedView.setVisibility(View.VISIBLE);
    }

    /**
     * Re-measures the header layout and, with search open, resizes the loading overlay to the root
     * height below the top bar.
     */
    @Override
    public void hidePanel() {
        DisplayMetrics metrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        updateHeaderLayout(metrics);

        if (isWebViewLoading()) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    -1, rootLayout.getHeight() - headerView.getTopBarHeight());
            loadingOverlay.setLayoutParams(params);
        }
    }

    @Override
    public boolean shouldHandleWindowInsets() {
        return true;
    }

    /**
     * Marks the text as submitted (RESULTS), so handleSearchResult reposts it as a full search.
     */
    private void setSearchText(String query) {
        headerView.searchBar.searchField.setText(query);
        headerView.searchBar.setSearchFieldFocus(false);
        searchState = SearchMode.RESULTS;
    }

    @Override
    public void setSearchBarInputValue(String query) {
        if (headerView.searchBar != null && headerView.searchBar.searchField != null) {
            // Posted to the field's queue so the text is set on the UI thread after pending
            // layout.
            headerView.searchBar.searchField.post(() -> setSearchText(query));
        }
    }

}
