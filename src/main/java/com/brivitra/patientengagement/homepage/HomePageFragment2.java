/*
 * Hosts the patient homepage: a header, a web view child fragment with the homepage content, an
 * error overlay, and a menu shown over a blurred scrim. onCreate loads menus through an
 * activity-scoped view model and picks the first person. onCreateView inflates the layout hidden,
 * and onViewCreated attaches the web view child fragment. The first call to handleWindowInsets
 * reveals the root and runs setUpHomepage, which registers this fragment as the header's listener.
 * Header, quick link and menu callbacks lead into openMenu, closeMenu or deep-link execution,
 * sharing the menuOpen, menuView, scrimView and reopenMenuPending fields. Pop-up interruptions are
 * blocked from onAttach until setup finishes.
 */
package com.brivitra.patientengagement.homepage;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralHomepageWebViewFragment;
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralHomepageWebViewFragmentManager;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEvent;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEventUtils;
import com.brivitra.patientengagement.homepage.header.BlurOverlayView;
import com.brivitra.patientengagement.homepage.header.HeaderListener;
import com.brivitra.patientengagement.homepage.header.HeaderView;
import com.brivitra.patientengagement.homepage.header.OverlayWindow;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.ErrorFeedCell;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ErrorFeedItem;
import com.brivitra.patientengagement.homepage.menu.MenuActionListener;
import com.brivitra.patientengagement.homepage.menu.IMenuItem;
import com.brivitra.patientengagement.homepage.menu.HomePageMenuView;
import com.brivitra.patientengagement.homepage.menu.quicklink.QuickLinkListener;
import com.brivitra.patientengagement.homepage.menu.webservice.MenusLiveModel;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Implements the header, quick link, menu action and component fragment contracts plus the web
 * view's error listener. Many of these interface methods are therefore empty or forward straight
 * to overlayWindow.
 */
public class HomePageFragment2 extends Fragment implements HeaderListener,
                                                           QuickLinkListener,
                                                           MenuActionListener,
                                                           IComponentFragment,
                                                           MyChartCentralHomepageWebViewFragment.IOnMyChartCentralHomepageErrorListener {

    /**
     * Argument key for the UserContext parcelable that newInstance writes and getUserContext reads
     * back.
     */
    private static final String HOMEPAGE_FRAGMENT_USER_CONTEXT_BUNDLE_KEY = "HomePageFragment_UserContext";
    /**
     * Argument key under which newInstance stores the optional preset person's identifier; the key
     * is absent when no preset person is given.
     */
    private static final String HOMEPAGE_FRAGMENT_PRESET_PERSON_ID_BUNDLE_KEY = "HomePageFragment_PRESET_PERSON_ID";

    //current person that is selected for homepage
    private IPEPerson person;
    /**
     * Assigned in onCreate only when the user is fully authenticated (or no application API is
     * registered) and a user context exists. It comes from an activity-scoped ViewModelProvider,
     * so other fragments of the same activity share it.
     */
    private MenusLiveModel menusModel;
    private FrameLayout fragmentRoot;
    private FrameLayout contentFrame;
    private ConstraintLayout webViewContent;
    private HeaderView headerView;
    /**
     * Created in onViewCreated only when a user context exists; showWebViewContent asks it to
     * reload after an error.
     */
    private MyChartCentralHomepageWebViewFragment webViewFragment;
    /**
     * The attached activity, cast in onAttach, which throws if the activity is not a host, so this
     * is set once the fragment is attached.
     */
    private IComponentHost componentHost;
    //a frame layout over the main homepage content that is used to show the menu when it is open
    private FrameLayout menuContent;
    //a frame layout used to hold the background blur of the homepage without needing to fade out the menu
    private FrameLayout blurHolder;
    /**
     * Covers the web view area; onHomepageLoadingError shows it and showWebViewContent hides it
     * again.
     */
    private FrameLayout errorOverlay;
    /**
     * Set only when the inflated error layout's root is an ErrorFeedCell; setUpHomepage binds it
     * with this fragment as handler so its reload action comes back through launchMenuItem.
     */
    private ErrorFeedCell errorFeedCell;
    /**
     * Its animating flag is written by setLoading and read by isAnimating and isSelectionVisible.
     */
    private OverlayWindow overlayWindow;

    //list of menu items
    private HomePageMenuView menuView;
    /**
     * Blurred capture behind the open menu; openMenu creates a fresh one each time and closeMenu
     * clears the field after the fade, but only if it was not replaced meanwhile.
     */
    private BlurOverlayView scrimView;
    /**
     * Set true only at the end of a successful openMenu and reset first thing in closeMenu, so
     * every path that closes the menu sees a consistent flag.
     */
    private boolean menuOpen;
    /**
     * Set by isSelectionVisible when it closes an open menu for the header's selector;
     * onSelectorClosed reopens the menu and clears it.
     */
    private boolean reopenMenuPending;
    /**
     * Makes the reveal and setUpHomepage in handleWindowInsets run once, on the first inset pass
     * only.
     */
    private boolean insetsApplied;

    /**
     * Registered in onCreate for the link-created local broadcast; a matching action reloads the
     * homepage and hides the error overlay through showWebViewContent.
     */
    private final BroadcastReceiver mychartLinkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents may carry no action, so the null check comes before equals.
            if (intent.getAction() != null) {
                if (intent.getAction().equals("com.brivitra.patientengagement.homepage.broadcast.HomePageComponentAPI#ACTION_MYCC_H2G_LINK_CREATED")) {
                    showWebViewContent();
                }
            }
        }
    };

    //closes the menu, removing its listeners and removing the views that make up the menu from their container
    private void closeMenu(boolean isUserGenerated) {
        // Closing an already closed menu is a no-op, so back, scrim taps and configuration changes
        // can all call dismissMenu without checking first.
        if (menuOpen) {
            menuOpen = false;
            if (menuView != null) {
                //hide any keyboard from the search, if it is open
                View curFocus = requireActivity().getCurrentFocus();
                if (curFocus != null) {
                    // Uses the focused view's window token so the soft keyboard opened by the menu
                    // search is dismissed.
                    InputMethodManager imm = (InputMethodManager)requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(curFocus.getWindowToken(), 0);
                }

                // Detaches the menu view only; the object itself survives unless the close was
                // user-generated.
                menuContent.removeView(menuView);

                //user closed the menu, record an audit event.
                if (isUserGenerated) {
                    // The search text is read for the audit event before menuView is dropped on
                    // the next line.
                    HomePageMenuAuditEventUtils.INSTANCE.logEvent(new HomePageMenuAuditEvent(HomePageMenuAuditEvent.MenuActionType.MENU_CLOSED, menuView.getSearch()));
                    // Only a user close discards the view, so openMenu builds a new one next time;
                    // a programmatic close from isSelectionVisible keeps it, and the reopen then
                    // reuses the same view and its search state.
                    menuView = null;
                }

                //remove the blurred overlays
                if (scrimView != null) {
                    final BlurOverlayView overlay = scrimView; //create a reference to the overlay so we can recycle the bitmaps after animating in case the scrim view is replaced before the animation is finished
                    // Fades the captured overlay's alpha from 1 to 0 over 200 ms before it is
                    // removed.
                    ObjectAnimator fade = ObjectAnimator.ofFloat(overlay, View.ALPHA.getName(), 1, 0);
                    fade.setDuration(200);
                    fade.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            overlay.recycleBitmaps(); //release the blurred bitmaps before removing the overlay
                            // Removal happens only after the fade ends; the bitmaps are recycled
                            // first so the view never draws them after release.
                            blurHolder.removeView(overlay);
                            // openMenu may create a new scrim during the 200 ms fade; clearing
                            // unconditionally would lose the reference to that newer scrim.
                            if (overlay == scrimView) {
                                scrimView = null;
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                    fade.start();

                }

                // Accessibility focus returns to the header because the focused menu view has just
                // been removed.
                headerView.requestAccessibilityFocus();

                // The closing announcement is made only when TalkBack is running.
                if (AccessibilityUtil.isTalkBackEnabled(requireActivity())) {
                    fragmentRoot.announceForAccessibility(getResources().getString(R.string.wp_homepage_accessibility_closed_menu));
                }
            }
        }
    }

    /**
     * Header offset, panel and dismiss callbacks need no handling on this homepage, so they are
     * empty.
     */
    @Override
    public void onOffsetChanged(float progress) {

    }

    @Override
    public void showPanel() {}

    @Override
    public void onDismiss() {}

    /**
     * Also pushes the person to menusModel, so menusModel must already be set; onCreate assigns it
     * before its setPerson calls, and later calls come from the header.
     */
    public void setPerson(IPEPerson person) {
        this.person = person;
        menusModel.setSelectedPerson(person);


    }

    @Override
    public void animateContentOffset(boolean isClosed, int animMillis) {
    }

    /**
     * Stores the user context and, when given, the preset person's identifier in the arguments
     * bundle so they survive fragment re-creation; getUserContext reads the context back.
     */
    public static Fragment newInstance(UserContext userContext, @Nullable IPEPerson preSetPerson) {
        Fragment fragment = new HomePageFragment2();
        Bundle args = new Bundle();
        args.putParcelable(HOMEPAGE_FRAGMENT_USER_CONTEXT_BUNDLE_KEY, userContext);
        if (preSetPerson != null) {
            args.putString(HOMEPAGE_FRAGMENT_PRESET_PERSON_ID_BUNDLE_KEY, preSetPerson.getIdentifier());
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Pushes both the web view area and the error overlay below the header by the header's height.
     * The existing layout params are changed in place, and nothing happens before onCreateView has
     * found webViewContent.
     */
    private void applyTopMargin(final int headerHeight) {
        if (webViewContent != null) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) webViewContent.getLayoutParams();
            p.topMargin = headerHeight;

            ViewGroup.MarginLayoutParams loadingOverlayLayoutParams = (ViewGroup.MarginLayoutParams) errorOverlay.getLayoutParams();
            loadingOverlayLayoutParams.topMargin = headerHeight;
        }
    }

    /**
     * Only a FAILURE status is acted on, by swapping to the error overlay; the map value itself is
     * ignored and a success changes nothing here.
     */
    private void onMenusUpdated(@Nullable Map menusModelValue) {
        if (menusModel.getLoadingStatus() == LiveModel.LoadingStatus.FAILURE) {
            onHomepageLoadingError();
        }
    }

    @Override
    public void setLoading(boolean isAnimating) {
        // Records whether the header overlay is animating; isSelectionVisible refuses to show the
        // selector while this is true.
        overlayWindow.animating = isAnimating;
    }

    /**
     * Called from onDestroy with the fragment's context to pair with the registration in onCreate.
     */
    private void unregisterLinkReceiver(@NonNull Context context) {
        BroadcastManager.unregisterReceiver(context, mychartLinkReceiver);
    }

    /**
     * Builds deep-link parameters from the person's identifier and an optional remote
     * organization, always with the AwaitSecurity option, and executes the link. The app-review
     * link first shows a warning dialog and runs only when OK is tapped.
     */
    @Override
    public void launchUri(Context context, @Nullable IPEPerson person, String launchUri, String remoteOrganization) {
        //use the passed in person if applicable; otherwise, use homepage's person
        if (person == null) {
            // Falls back to the homepage's current person when the caller passes none.
            person = this.person;
        }

        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (deepLinkComponentAPI != null) {
            HashMap<DeepLinkParam, Serializable> parameters = new HashMap<>();
            parameters.put(DeepLinkParam.WprId, person.getIdentifier());

            // A remote organization is sent only when it is not null or whitespace.
            if (!StringUtils.isNullOrWhiteSpace(remoteOrganization)) {
                parameters.put(DeepLinkParam.RemoteOrgId, remoteOrganization);
            }

            HashSet<DeepLinkOption> options = new HashSet<>();
            options.add(DeepLinkOption.AwaitSecurity);

            // The comparison ignores the URI scheme, so the app-review feature matches regardless
            // of how its scheme is written.
            if (StringUtils.schemeInsensitiveCompare(launchUri, DeepLinkFeatureIdentifier.MOBILE_APP_REVIEW.getFeatureString(), true)) {
                IApplicationComponentAPI appComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
                // Without the application API the app-review link launches nothing, because the
                // dialog text needs the app display name.
                if (appComponentAPI != null) {
                    // Joins three resource paragraphs with blank lines; the first names the store
                    // and the second the app's display name.
                    String message = getResources().getString(R.string.wp_app_review_warning_message_p1, getResources().getString(R.string.wp_app_review_android_store_name)) + "\n\n" +
                            getResources().getString(R.string.wp_app_review_warning_message_p2, appComponentAPI.getAppDisplayName(context)) + "\n\n"
                            + getResources().getString(R.string.wp_app_review_warning_message_p3);
                    AlertUtil.AlertDialogFragment alertDialogFragment = AlertUtil.makeAlertFragment(context, (IPETheme) null,
                            getResources().getString(R.string.wp_core_generic_warning),
                            message,
                            false);

                    // The OK handler runs the same deep link with the same parameters and options
                    // as the non-review path, just deferred until confirmation.
                    alertDialogFragment.addOKButton(context, (dialog, which) -> deepLinkComponentAPI.execute(getActivity(), launchUri, parameters, options));

                    // Assumes the passed context is an AppCompatActivity; any other context makes
                    // this cast throw.
                    alertDialogFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), null);
                }
            } else {
                deepLinkComponentAPI.execute(getActivity(), launchUri, parameters, options);
            }
        }
    }

    /**
     * Dispatches a tapped item. The reload action reloads the web view and the "more" item opens
     * the menu. Logout and switch organization both log out, change shortcuts is gated on the
     * person's features, and every other item is run as a deep link.
     */
    @Override
    public void launchMenuItem(Context context, @Nullable IPEPerson person, IMenuItem menuItem) {

        if(menuItem instanceof FeedActionButtonsControl.ReloadAction){
            showWebViewContent();
        } else if (menuItem.getLaunchUri().equalsIgnoreCase(MenuItemFactory.createMoreMenuItem(getContext()).getLaunchUri())) {
            openMenu();
        } else {
            if (menuView != null) {
                // Any other item clears the menu search before it is handled.
                menuView.clearSearch(true);
            }

            // Logout does a full app refresh through the application API and needs both that API
            // and a context.
            if (menuItem.getLaunchUri().equalsIgnoreCase(MenuItemFactory.createLogoutItem(getContext()).getLaunchUri())) {
                IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
                if (applicationAPI != null && getContext() != null) {
                    applicationAPI.logout(getContext()); //full app refresh
                }
            } else if (menuItem.getLaunchUri().equalsIgnoreCase(MenuItemFactory.createSwitchOrgItem(getContext()).getLaunchUri())) {
                IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
                if (applicationAPI != null && getContext() != null) {
                    applicationAPI.logout(getContext()); //full app refresh
                }
            } else if (!menuItem.getLaunchUri().equalsIgnoreCase(MenuItemFactory.createChangeShortcutsItem().getLaunchUri())
                    || isPersonFeatureLoaded()) {

                //use the passed in person if applicable; otherwise, use homepage's person
                if (person == null) {
                    person = this.person;
                }

                // Reached for any item other than change shortcuts, or for change shortcuts once
                // isPersonFeatureLoaded holds; while the person's features are loading or have
                // failed, change shortcuts does nothing.
                IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
                if (deepLinkComponentAPI != null) {

                    HashMap<DeepLinkParam, Serializable> parameters = new HashMap<>();
                    parameters.put(DeepLinkParam.WprId, person.getIdentifier());

                    HashSet<DeepLinkOption> options = new HashSet<>();
                    options.add(DeepLinkOption.AwaitSecurity);
                    deepLinkComponentAPI.execute(getActivity(), menuItem.getLaunchUri(), parameters, options);
                }
            }
        }
    }

    /**
     * A scrim tap counts as a user close, so dismissMenu logs the MENU_CLOSED audit event.
     */
    private void onScrimClicked(View overlay) {
        dismissMenu();

    }

    @Override
    public void onSelectorClosed(boolean isAnimating) {
        // Completes the close-and-reopen started in isSelectionVisible; openMenu finds the
        // retained menuView for the same person and reuses it.
        if (reopenMenuPending) {
            openMenu();
            reopenMenuPending = false;
        }
    }

    /**
     * Also sizes the overlay window to fill the space under the header. For example, a 2000 px
     * root with a 300 px header gives a top margin of 300 and a height of 1700.
     */
    @Override
    public void setHeaderHeight(final int searchItemHeight) {
        applyTopMargin(searchItemHeight);

        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) overlayWindow.getLayoutParams();
        p.topMargin = searchItemHeight;
        p.height = fragmentRoot.getHeight() - searchItemHeight;
        overlayWindow.setLayoutParams(p);

    }

    @Override
    public void onPersonSelected(IPEPerson newlySelectedPerson) {
        setPerson(newlySelectedPerson);
    }

    @Override
    public void setMargins(int left, int top, int right, int bottom) {
        // This and the overlay callbacks below only forward the header's requests to
        // overlayWindow.
        overlayWindow.setPadding(left, top, right, bottom);
    }

    @Override
    public void hidePanel() {}

    @Override
    public void setOverlayContent(ViewGroup parent, FrameLayout.LayoutParams layoutParams) {
        overlayWindow.setContentContainer(parent, layoutParams);
    }

    @Override
    public void attachClickListener(View view, View.OnClickListener clickListener) {
        overlayWindow.addBlurOverlay(view, clickListener);
    }

    @Override
    public void animateHeight(int targetHeight, Animation.AnimationListener listener, int duration) {
        overlayWindow.slideOut( targetHeight, listener, duration); // expand the overlay
    }

    @Override
    public void animateVisibility(int visibility, Animation.AnimationListener listener, boolean animated) {
        overlayWindow.fadeIn(visibility, listener, animated);
    }

    @Override
    public void setActionButton(View.OnClickListener listener, int visibility) {
        overlayWindow.addColorOverlay(listener, visibility);
    }

    //user interruptions are disabled when the mychart central homepage fragment is attached, turn them back on.
    private void restorePopUpInterruptions() {
        // The previous setting is read before enabling, so pending interruptions are triggered
        // only when they were blocked, as onAttach leaves them.
        boolean allowInterruptions = componentHost.allowPopUpInterruptions();
        componentHost.setAllowPopUpInterruptions(true);
        if (!allowInterruptions) {
            componentHost.triggerPopUpInterruptions(); //if component host was blocking until now, trigger any pending interruptions now
        }
    }

    //creates an observer for the menu model
    private Observer createMenusObserver() {
        // The LiveData is untyped, so the emitted value is cast to Map before handling.
        return o -> onMenusUpdated((Map) o);
    }

    //gets the menus for the user from the model
    private Map getAvailableMenus() {
        UserContext userContext = getUserContext();
        if (userContext != null && menusModel != null) {
            LiveData menusData = menusModel.getMenus(requireContext(), userContext);
            if (menusData != null && menusData.getValue() != null && ((Map) menusData.getValue()).size() > 0) {
                return (Map) menusData.getValue();
            }
        }
        return null;
    }

    //gets the user context passed into the fragment
    private UserContext getUserContext() {
        // Null when there are no arguments or the key is absent, for example when the fragment was
        // not built through newInstance.
        if (getArguments() != null && getArguments().containsKey(HOMEPAGE_FRAGMENT_USER_CONTEXT_BUNDLE_KEY)) {
            return getArguments().getParcelable(HOMEPAGE_FRAGMENT_USER_CONTEXT_BUNDLE_KEY);
        }
        return null;
    }

    /**
     * Runs once from the first handleWindowInsets call. Without a user and organization it returns
     * early, which also leaves pop-up interruptions disabled, because restorePopUpInterruptions is
     * never reached.
     */
    private void setUpHomepage() {
        if (getUserContext() == null || getUserContext().getUser() == null || getUserContext().getOrganization() == null) {
            return;
        }

        //ensure the screen orientation and size have been set correctly
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Refreshes HomePageDimens' aspect ratio, whose isPortrait answer decides the menu's top
        // margin in openMenu.
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        HomePageDimens.setAspectRatio(displayMetrics);

        //register with the header and feed
        headerView.setHeaderListener(this);
        headerView.setQuickLinksListener(this);

        //configure the header
        headerView.setUserAndPerson(getUserContext(), person);
        headerView.setMenu(menusModel);
        headerView.hideHeaderContent();

        //set up the error cell
        ErrorFeedItem errorFeedItem = new ErrorFeedItem(ErrorFeedItem.ErrorType.feedFailure);
        // White is the fallback when no theme exists for the current organization.
        int color = Color.WHITE;

        if (ContextProvider.getThemeForCurrentOrganization() != null) {
            color = ContextProvider.getThemeForCurrentOrganization().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR);
        }

        errorOverlay.setBackgroundColor(color);
        errorFeedCell.bindWithHandler(errorFeedItem, this, person);
        // Lays out the web view, error overlay and overlay window against the header's current top
        // bar height.
        setHeaderHeight(headerView.getTopBarHeight());

        if (AccessibilityUtil.isTalkBackEnabled(requireActivity())) {
            fragmentRoot.announceForAccessibility(getResources().getString(R.string.wp_homepage_accessibility_welcome, getUserContext().getUser().getNickname(requireContext(), true), getUserContext().getOrganization().getMyChartBrandName()));
        }
        // The root background comes from the user context's organization theme, not the
        // ContextProvider theme used for the error overlay.
        fragmentRoot.setBackgroundColor(getUserContext().getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));

        // Done last, once the homepage is visible, so queued pop-ups do not appear over a
        // half-built screen.
        restorePopUpInterruptions();
    }

    /**
     * Used by the link broadcast and the reload action. It retries the menu load if it has not
     * succeeded, reloads the web fragment, and swaps the error overlay for the web view.
     */
    private void showWebViewContent() {
        if (menusModel.getLoadingStatus() != LiveModel.LoadingStatus.SUCCESS && getUserContext() != null) {
            menusModel.getMenus(requireContext(), getUserContext());
        }

        if (webViewFragment != null) {
            webViewFragment.reloadHomepage();
        }

        errorOverlay.setVisibility(View.INVISIBLE);
        webViewContent.setVisibility(View.VISIBLE);
    }

    /**
     * True for every status except LOADING and FAILED; person must be non-null.
     */
    private boolean isPersonFeatureLoaded() {
        return person.getFeatureLoadStatus() != IAuthenticationComponentAPI.FeatureLoadStatus.LOADING
                && person.getFeatureLoadStatus() != IAuthenticationComponentAPI.FeatureLoadStatus.FAILED;
    }

    //opens the menu; this should only be called if the menu isn't already open
    private void openMenu() {
        // Collapses any open header menu before the homepage menu is shown.
        headerView.closeMenu(false);

        // An already open menu, no person or no menus leads to dismissMenu, so calling openMenu on
        // an open menu closes it with a user-close audit event.
        if (menuOpen || person == null || getAvailableMenus() == null) {
            dismissMenu();
            return;
        }

        // While the person's features are loading or have failed, nothing is shown and menuOpen
        // stays false.
        if (isPersonFeatureLoaded()) {

            //check if selected person has changed, if this is true we need a new menu view
            boolean personHasChanged = menuView == null
                    || !menuView.getSelectedPerson().getIdentifier().equalsIgnoreCase(person.getIdentifier());

            // A new menu view is needed when none exists or when the retained view belongs to a
            // person whose identifier differs, compared case-insensitively.
            if (personHasChanged) {
                if (getUserContext() == null) {
                    return;
                }

                // Menus are keyed by person identifier to MenuGroup arrays; a missing entry
                // becomes an empty array and a missing title becomes an empty string with HTML
                // stripped.
                Map menus = (Map) menusModel.getMenus(requireContext(), getUserContext()).getValue();
                MenuGroup[] menu = menus != null ? (MenuGroup[]) menus.get(person.getIdentifier()) : null;

                menu = menu == null ? new MenuGroup[]{} : menu;
                String menuTitle = menusModel.getMenuTitles() != null
                        && menusModel.getMenuTitles().containsKey(person.getIdentifier())
                        ? StringUtils.removeHtml(menusModel.getMenuTitles().get(person.getIdentifier()))
                        : "";

                menuView = new HomePageMenuView(requireContext(), getUserContext(), person, menu, menuTitle, this);
                // MENU_OPEN is audited only when a new view is built; reopening a retained view
                // logs nothing.
                HomePageMenuAuditEventUtils.INSTANCE.logEvent(new HomePageMenuAuditEvent(HomePageMenuAuditEvent.MenuActionType.MENU_OPEN, ""));
            }

            scrimView = new BlurOverlayView(getContext());
            // Each open adds a new scrim at index 0 so it sits beneath anything else in
            // blurHolder.
            blurHolder.addView(scrimView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // The click listener is set through the instrumentation wrapper; tapping the scrim
            // dismisses the menu.
            InstrumentationCallbacks.setOnClickListenerCalled(scrimView, this::onScrimClicked);
            // The scrim is decorative, so it takes no focus and is hidden from accessibility
            // services.
            scrimView.setFocusable(false);
            scrimView.setFocusableInTouchMode(false);
            scrimView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            // Blurs a capture of contentFrame (what getHeaderView returns) with radius 20 and a
            // near-white tint at alpha 175 of 255, about 69 percent opaque.
            scrimView.captureAndBlur(getHeaderView(), 20f, Color.argb(175, 250, 250, 250));

            FrameLayout.LayoutParams menuParams = (FrameLayout.LayoutParams) menuContent.getLayoutParams();
            // In portrait the menu starts below the header's top bar; in landscape it starts at
            // the top.
            menuParams.topMargin = HomePageDimens.isPortrait() ? headerView.getTopBarHeight() : 0;
            menuContent.setLayoutParams(menuParams);
            menuContent.addView(menuView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // The flag is set only after the menu view is attached, so an early return above
            // leaves the menu counted as closed.
            menuOpen = true;

            //update accessibility focus to menu
            menuView.requestAccessibilityFocus();

        }
    }

    @Override
    public @Nullable View getHeaderView() {
        return contentFrame;
    }

    @Override
    public boolean isSelectorEnabled() {
        return false;
    }

    @Override
    public boolean isSelectionVisible() {
        // The selector may not be shown while menus are loading or the overlay is animating.
        if (menusModel.getLoadingStatus() == LiveModel.LoadingStatus.LOADING || overlayWindow.animating) {
            return false;
        } else {
            if (menuOpen) {
                // The open menu is closed without an audit event and flagged to reopen.
                // onSelectorClosed then reopens it once the overlay animation finishes.
                reopenMenuPending = true;
                closeMenu(false);
            }
            return true;
        }

    }

    @Override
    public void onRetainedConfigurationChange() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public boolean shouldHandleWindowInsets() {
        return true;
    }

    /**
     * Back first closes the menu, then lets the header consume it, then sends the task to the
     * background. It returns false only when none of these applies.
     */
    @Override
    public boolean handleBackNavigation() {
        if (menuOpen) {
            dismissMenu();
            return true;
        } else if (headerView.onBackPressed()) {
            return true;
        } else {
            IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            // With no application API, or for a self-submitted app, back is not handled here and
            // false is returned.
            if (applicationAPI != null && !applicationAPI.isSelfSubmittedApp()) {
                //trigger a move task to back, which is equivalent to pressing the home button
                requireActivity().moveTaskToBack(true);
                return true;
            }
        }

        return false;
    }

    @Override
    public void scrollToTopOnly() {

    }

    @Override
    public boolean isAnimating() {
        // Reflects the flag set through setLoading.
        return overlayWindow.animating;
    }

    /**
     * Public dismissal always counts as user-generated, so it drops the menu view and logs
     * MENU_CLOSED.
     */
    @Override
    public void dismissMenu() {
        closeMenu(true);
    }

    /**
     * Requires the activity to be an IComponentHost. It clears the title and blocks pop-up
     * interruptions until setUpHomepage lifts the block.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost) context;
            componentHost.setComponentTitle("");
            componentHost.setAllowPopUpInterruptions(false);
        } else {
            throw new IllegalStateException("MyChartCentralMainViewFragment requires a component host");
        }
    }

    /**
     * Recomputes the aspect ratio for the new orientation and closes both menus, since the menu's
     * top margin was chosen for the old orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        HomePageDimens.setAspectRatio(displayMetrics);

        dismissMenu();
        headerView.closeMenu(false);
    }

    /**
     * Colors the system bars white, then, for an authenticated user with a user context, loads and
     * observes menus, chooses the first person and listens for link broadcasts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();

        if (activity != null) {
            if (getActivity() instanceof  AppCompatActivity) {
                SystemBarsUtils.applyColorToSystemBars((AppCompatActivity)getActivity(), Color.WHITE);
            }

            //we can only load the home page if the user is fully authenticated
            IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            // When this condition fails, menusModel, person and the receiver all stay unset.
            if ((applicationAPI == null || applicationAPI.isFullyAuthenticated()) && getUserContext() != null) {
                //create an observer to trigger when the menu model is updated
                Observer menusObserver = this.createMenusObserver();
                menusModel = new ViewModelProvider(activity).get(MenusLiveModel.class);
                // Observes with the fragment as lifecycle owner, so updates stop only when the
                // fragment itself is destroyed, not its view.
                menusModel.getMenus(activity, Objects.requireNonNull(getUserContext())).observe(this, menusObserver);

                if (HomePersonUtils.getDefaultPerson(getUserContext()) != null) {
                    //default person is preferred
                    setPerson(HomePersonUtils.getDefaultPerson(getUserContext()));
                } else if (getUserContext().getPersonList() != null) {
                    //just select first person if no default person is found
                    setPerson(getUserContext().getPersonList().get(0));
                }

                // The receiver is registered only on this branch; onDestroy unregisters it through
                // unregisterLinkReceiver.
                BroadcastManager.registerLocalReceiver(activity, mychartLinkReceiver, "com.brivitra.patientengagement.homepage.broadcast.HomePageComponentAPI#ACTION_MYCC_H2G_LINK_CREATED");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated without attaching it; the container is used only for layout params.
        fragmentRoot = (FrameLayout) inflater.inflate(R.layout.wp_mychart_central_hmp_main, container, false);
        contentFrame = fragmentRoot.findViewById(R.id.wp_content);
        webViewContent = fragmentRoot.findViewById(R.id.wp_webview_content);
        headerView = fragmentRoot.findViewById(R.id.wp_header);
        menuContent = fragmentRoot.findViewById(R.id.wp_menu_content);
        blurHolder = fragmentRoot.findViewById(R.id.wp_blur_holder);
        errorOverlay = fragmentRoot.findViewById(R.id.wp_error_overlay);
        overlayWindow = fragmentRoot.findViewById(R.id.wp_overlay_window);

        // Inflated with errorOverlay as parent for layout params only; it is added, centered
        // horizontally and vertically, only when the inflated root is an ErrorFeedCell.
        View errorFeedCellView = LayoutInflater.from(fragmentRoot.getContext())
                .inflate(R.layout.wp_hmp_feed_error, errorOverlay, false);

        if (errorFeedCellView instanceof ErrorFeedCell) {
            errorFeedCell = (ErrorFeedCell) errorFeedCellView;
            FrameLayout.LayoutParams errorFeedCellLayoutParam =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            errorFeedCellLayoutParam.gravity =Gravity.CENTER;
            errorOverlay.addView(errorFeedCellView, errorFeedCellLayoutParam);
        }

        //hide the root until the insets have been applied and the homepage is set up
        fragmentRoot.setVisibility(View.INVISIBLE);

        //Apply exit transition to reenter transition.
        if (getActivity() != null && getActivity().getWindow() != null) {
            // A clone is used so the reenter transition is a separate object from the exit
            // transition it copies.
            getActivity().getWindow().setSharedElementReenterTransition(getActivity().getWindow().getSharedElementExitTransition().clone());
        }

        // Installs a default accessibility delegate on the header.
        ViewCompat.setAccessibilityDelegate(headerView, new AccessibilityDelegateCompat());

        // With edge-to-edge on, no listener is installed here, so the reveal and setup in
        // handleWindowInsets depend on that method being called through the interface from
        // elsewhere.
        if (!SystemBarsUtils.isEdgeToEdgeEnabled()) {
            ViewCompat.setOnApplyWindowInsetsListener(fragmentRoot, new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    handleWindowInsets(insets, v);
                    // return CONSUMED if you don't want the window insets to keep being
                    // passed down to descendant views.
                    return insets;
                }
            });
        }
        return fragmentRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only while the fragment still has a context.
        Optional.ofNullable(getContext()).ifPresent(context -> unregisterLinkReceiver(context));
    }

    @Override
    public void onHomepageLoadingError() {
        webViewContent.setVisibility(View.INVISIBLE);
        errorOverlay.setVisibility(View.VISIBLE);

    }

    @Override
    public void onPause() {
        // Each lifecycle hook reports to the instrumentation callbacks before calling super.
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
        // The toolbar is hidden on every resume, since the host may show it again for other
        // screens.
        if (componentHost != null) {
            componentHost.setToolBarVisibility(false);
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

    /**
     * Builds arguments for the web view fragment from the organization, user and current person,
     * themes its loading overlay, and adds it as a child in the web view container. person is cast
     * to IPEPatient, so it must be one or null.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getUserContext() != null) {
            PatientContext patientContext = ContextProvider.get().getContext(getUserContext().getOrganization(), getUserContext().getUser(), (IPEPatient)person);

            //MYC Home Page
            List<Parameter> parameters = new ArrayList<>();
            // The single parameter carries the central-home URI and is paired with the
            // "handleepichttp" action below.
            parameters.add(new Parameter("epichttp", "epichttp://app/central-home"));

            MyChartWebArgs myChartCentralHomePageArgs = new MyChartWebArgs(
                    getUserContext(),
                    patientContext,
                    "handleepichttp",
                    parameters);

            MyChartCentralHomepageWebViewFragmentManager myChartCentralHomepageWebViewFragmentManager =
                    new MyChartCentralHomepageWebViewFragmentManager();

            FrameLayout loadingOverlayOnMyChartCentralHomePageWebView = view.findViewById(R.id.wp_mo_loading_overlay);

            int color = Color.WHITE;

            if (ContextProvider.getThemeForCurrentOrganization() != null) {
                color = ContextProvider.getThemeForCurrentOrganization().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR);
            }

            loadingOverlayOnMyChartCentralHomePageWebView.setBackgroundColor(color);

            webViewFragment = MyChartCentralHomepageWebViewFragment.Companion.newInstance(myChartCentralHomePageArgs,
                    myChartCentralHomepageWebViewFragmentManager,
                    loadingOverlayOnMyChartCentralHomePageWebView,
                    this);
        }

        FragmentManager childFragmentManager = getChildFragmentManager();
        // Without a user context no child fragment exists and no transaction is committed.
        if (webViewFragment != null) {
            FragmentTransaction childFragmentTransaction = childFragmentManager.beginTransaction();
            childFragmentTransaction.add(R.id.wp_webview_content, webViewFragment);
            childFragmentTransaction.commit();
        }

        // Sets an initial top margin now; setUpHomepage applies the header height again once
        // insets arrive.
        applyTopMargin(headerView.getTopBarHeight());
    }

    @Override
    public void reset() {

    }

    @Override
    public void collapse() {

    }

    /**
     * Stores the insets in HomePageDimens, reveals and sets up the homepage on the first call,
     * then pads the root and content frame and forwards the insets to the header.
     */
    @Override
    public void handleWindowInsets(@NonNull WindowInsetsCompat insets, View rootView) {
        HomePageDimens.setInsets(insets);

        //since we hide content until insets have been applied, show it now and set up the homepage
        if (!insetsApplied) {
            // The flag is set before setUpHomepage runs, so any later inset pass only updates
            // padding and margins.
            insetsApplied = true;
            fragmentRoot.setVisibility(View.VISIBLE);
            setUpHomepage();
        }

        //apply the bottom system bar insets to the bottom of our fragment to ensure its content won't draw behind the system bars
        fragmentRoot.setPadding(0, 0, 0, insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);
        // Left and right system bar insets pad only the content frame, while the bottom inset pads
        // the whole root.
        contentFrame.setPadding(insets.getInsets(WindowInsetsCompat.Type.systemBars()).left, 0, insets.getInsets(WindowInsetsCompat.Type.systemBars()).right, 0);

        // The header receives the full insets so it can place its own content.
        headerView.setWindowInsets(insets);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        //only update the bottom margin of the menu if edge-to-edge is disabled
        if (!SystemBarsUtils.isEdgeToEdgeEnabled()) {
            Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // With edge-to-edge off, the IME bottom inset includes the system bar, so subtracting
            // it leaves only the keyboard part. For example, IME bottom 900 and nav bar 120 gives
            // a bottom margin of 780. With no keyboard the IME inset is 0, so the result is
            // held at 0.
            int keyboardHeight = Math.max(0, insets.getInsets(WindowInsetsCompat.Type.ime()).bottom - systemInsets.bottom);
            FrameLayout.LayoutParams menuParams = (FrameLayout.LayoutParams) menuContent.getLayoutParams();
            menuParams.bottomMargin = keyboardHeight;
            menuContent.setLayoutParams(menuParams);
        }
    }
}
