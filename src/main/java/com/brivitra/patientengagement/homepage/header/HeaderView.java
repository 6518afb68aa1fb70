/*
 * Builds and drives the home-page header: a branded top bar, a background whose height shrinks as
 * the page scrolls, a welcome message, a person switcher, and either a search bar or a menu
 * button. Two overlays are produced here and handed to a HeaderListener, which owns the overlay
 * container and the height, visibility and panel animations: the person-selection menu
 * (ProxySelectionHeader) and the fun-facts ComposeView. The nullable fields menuView and
 * composeView record which overlay is open, and most entry points branch on them. Callers should
 * set the listeners before setUserAndPerson, because the search bar copies searchBarListener when
 * it is created. Scroll position reaches the view through setCollapseProgress.
 */
package com.brivitra.patientengagement.homepage.header;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.Insets;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.authentication.login.utilities.ObjectUtils;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AuditUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;
import com.brivitra.patientengagement.homepage.HomePageComponentAPI;
import com.brivitra.patientengagement.homepage.HomePageDimens;
import com.brivitra.patientengagement.homepage.HomePersonUtils;
import com.brivitra.patientengagement.homepage.MenuItemFactory;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.menu.IMenuItem;
import com.brivitra.patientengagement.homepage.menu.quicklink.QuickLinkListener;
import com.brivitra.patientengagement.homepage.menu.webservice.MenusLiveModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements HeaderActionListener and HeaderCallback so that ProxySelectionHeader (constructed
 * with this) and the fun-facts view model (given this through setFactsListener) can call back into
 * the header through overrides such as onPersonSelected, launchUri, launchMenuItem, onDismiss and
 * onSelected.
 */
public class HeaderView extends FrameLayout implements HeaderActionListener, HeaderCallback {
    /**
     * Duration in milliseconds for opening the menu and fun-facts overlays; hideFunFacts uses this
     * plus 50, giving 350 ms.
     */
    private static final int ANIM_DURATION = 300;
    /**
     * Passed as the third argument of every animateHeight call made when an overlay closes.
     */
    private static final int COLLAPSE_ANIM_DURATION = 200;

    //Values for collapsing the header scroll
    private float collapseProgress;

    /**
     * Expanded height of the background in pixels. It starts at HomePageDimens.getMaxWidth and is
     * later replaced by clamped values from setBackgroundHeight; setCollapseProgress and
     * getExpandedHeight both read it.
     */
    private int headerHeight;

    private HeaderBackgroundView backgroundView;
    private CollapsiblePersonImageView patientImage;
    private ImageView arrowImage;
    private ImageView poweredByEpicImage;
    private ImageView actionBarLogo;

    private ConstraintLayout topBar;
    private ConstraintLayout proxySwitcher;
    private CoreButton shortcutSettingsButton;
    private CoreButton menuButton;
    /**
     * Null unless the organization has SupportedFeature.MYCHART_SEARCH. Whether it is null decides
     * between the search bar and the menu button in setPerson, requestAccessibilityFocus and
     * setHeaderHidden.
     */
    public SearchBarView searchBar;
    /**
     * True while searchBar sits in searchBarContainer (its own second row) rather than in
     * wideSearchBarContainer on the top bar. Only updateSearchBarPlacement changes it, and
     * getTopBarHeight and the fade helpers read it.
     */
    private boolean searchBarInBottomRow = false;
    /**
     * Second-row host for the search bar, shown only while searchBarInBottomRow is true.
     */
    private FrameLayout searchBarContainer;
    /**
     * Top-row host for the search bar. Its width is set from getTopRowSearchBarWidth, and it is
     * made INVISIBLE rather than GONE so that it keeps its place in the top bar.
     */
    private FrameLayout wideSearchBarContainer;

    private View welcomeMessageHolder;
    private MyChartTextView welcomeMessage;

    /**
     * Non-null exactly while the person-selection menu is open. showMenu creates it, and it is
     * cleared only at the end of the close animation in animatePersonSwitch, so it is still set
     * while that animation runs.
     */
    private ProxySelectionHeader menuView;
    /**
     * Non-null while fun facts are shown. showFunFacts creates it, and the end of the hide
     * animation clears it; animateHeaderMargins depends on it still being set when the hide
     * animation starts.
     */
    private ComposeView composeView;
    /**
     * Created only when the app is not branded. showFunFacts and setTalkBackEnabled use it without
     * a null check, so fun facts must only be opened in that case.
     */
    private FunFactsViewModel funFactsViewModel;

    private MenusLiveModel menu;

    //All the listeners
    private HeaderListener headerListener;
    /**
     * Receives menu-item and shortcut launches from the menu button and the shortcut settings
     * button; it must be set before either button is clicked.
     */
    private QuickLinkListener quickLinksListener;
    /**
     * Reports web-view loading state, which suppresses animation when the menu opens and stops
     * collapse from fading the welcome message. It is also handed to the search bar when the
     * search bar is created.
     */
    private HeaderWebController searchBarListener;

    /**
     * Supplies the organization, the signed-in user and the list of persons.
     * updateShortcutsButton, updateMenuButton, setPersonName and updateWelcomeMessage read it, so
     * setUserAndPerson must run before any of them.
     */
    private UserContext userContext;
    /**
     * Person whose chart the header currently shows. onPersonSelected replaces it before the menu
     * closes, and the close path checks it against the person list.
     */
    private IPEPerson person;

    /**
     * When non-null, replaces the icon size as the background's fully collapsed height; see
     * getBackgroundCollapsedHeight.
     */
    private Integer backgroundCollapseHeightOverride = null;
    /**
     * Fade in progress from animateBackgroundAlpha, or null. It is cancelled before a new fade
     * starts and on every collapse update, and it clears itself when it ends.
     */
    private AnimatorSet fadeAnimator;

    /**
     * True when the header's contrasting text colour is not white. It is worked out in initView
     * and passed to getBrandLogo in setUserAndPerson, so the constructor's work must come first.
     */
    private boolean useDarkLogo;

    /**
     * Every constructor finishes in initView, so the layout and branding are in place before any
     * setter can be called.
     */
    public HeaderView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public HeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Initial expanded height, used until setBackgroundHeight supplies a clamped value.
        headerHeight = HomePageDimens.getMaxWidth(getContext());
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null root drops the XML root's layout parameters, so the inflated
        // layout is added with explicit MATCH_PARENT parameters.
        RelativeLayout parentView = (RelativeLayout) inflater.inflate(R.layout.wp_hmp_header_view, null);
        this.addView(parentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        backgroundView = parentView.findViewById(R.id.wp_header_background);

        patientImage = parentView.findViewById(R.id.wp_profile_image);

        arrowImage = parentView.findViewById(R.id.wp_profile_arrow_image);

        poweredByEpicImage = parentView.findViewById(R.id.wp_powered_by_epic);

        actionBarLogo = parentView.findViewById(R.id.wp_actionbar_logo);

        proxySwitcher = parentView.findViewById(R.id.wp_proxy_switcher);

        topBar = parentView.findViewById(R.id.wp_header_top_bar);

        shortcutSettingsButton = parentView.findViewById(R.id.wp_shortcut_settings_button);

        menuButton = parentView.findViewById(R.id.wp_menu_button);

        welcomeMessageHolder = parentView.findViewById(R.id.wp_header_proxy_welcome_message_holder);
        welcomeMessage = parentView.findViewById(R.id.wp_header_proxy_welcome_message);

        searchBarContainer = parentView.findViewById(R.id.wp_search_bar_container);
        wideSearchBarContainer = parentView.findViewById(R.id.wp_wide_search_bar_container);

        // The pencil icon is shown without its label, so the content description set in
        // updateShortcutsButton is what screen readers announce.
        shortcutSettingsButton.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.wp_pencil, null));
        shortcutSettingsButton.setTextViewVisibility(GONE);
        // The string tags mark which view ends the header for accessibility in the expanded and
        // the collapsed state; they are plain text, so any lookup must use exactly the same
        // strings.
        shortcutSettingsButton.setTag("ACCESSIBILITY_HEADER_LAST_ITEM_EXPANDED");
        welcomeMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomePageDimens.getWelcomeTextSize(context));

        proxySwitcher.setOnClickListener(this::onProxySwitcherClick);
        proxySwitcher.setTag("ACCESSIBILITY_HEADER_LAST_ITEM_COLLAPSED");
        patientImage.setOnClickListener(this::onPatientImageClick);
        AccessibilityUtil.setAccessibilityRole(proxySwitcher, AccessibilityUtil.Role.BUTTON);

        // With an AppCompatActivity, the action bar is hidden and the layout flags let the window
        // draw under the status bar. setWindowInsets later adds padding to keep the content clear
        // of system bars and cutouts.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            activity.getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // Applies the field's default progress of 0, so the background starts at the full
        // headerHeight with its collapsed height already worked out.
        setCollapseProgress(collapseProgress);

        // Reacts only to width changes; see onLayoutChanged.
        this.addOnLayoutChangeListener(this::onLayoutChanged);

        // Reports the top bar's height to the listener only when it differs from the last value
        // seen. previousHeight starts at 0, so the first non-empty layout is reported. If no
        // listener is set at that moment, the same height is not reported again until it changes.
        topBar.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            private int previousHeight = 0;

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int height = bottom - top;
                if (previousHeight != height) {
                    previousHeight = height;
                    HeaderListener headerListener = HeaderView.this.headerListener;
                    if (headerListener != null) {
                        headerListener.setHeaderHeight(height);
                    }
                }
            }
        });

        // Stays white when there is no organization or when MYCHART_CENTRAL is available;
        // otherwise it becomes the branded header colour.
        int color = Color.WHITE;

        OrganizationContext organizationContext = ContextProvider.get().getContext();
        if (organizationContext != null && organizationContext.getOrganization() != null) {
            int brandedColor = organizationContext.getOrganization().getTheme().getBrandedColor(HeaderView.this.getContext(), IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR);
            // Switcher tint when not pressed: a light or dark translucent overlay chosen against
            // the branded colour (alphas 0.10 and 0.45; see getContrastingAlphaColor).
            int unselectedColor = HeaderView.getContrastingAlphaColor(HeaderView.this.getContext(), brandedColor, 0.10f, 0.45f);

            // With MYCHART_CENTRAL the top bar stays white, so the arrow is drawn black and the
            // unpressed tint is removed.
            if (organizationContext.getOrganization().isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL)) {
                arrowImage.setColorFilter(Color.BLACK);
                unselectedColor = Color.TRANSPARENT;
            } else {
                color = brandedColor;
            }

            // The pressed tint is computed against the final bar colour, using alphas 0.20 and
            // 0.35.
            int selectedColor = HeaderView.getContrastingAlphaColor(HeaderView.this.getContext(), color, 0.20f, 0.35f);

            int contrastColor = ColorUtil.getContrastingTextColor(getContext(), color);

            //States for the proxy switcher background.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_pressed},  // pressed
                    new int[]{android.R.attr.state_enabled}, // enabled
            };

            int[] colors = new int[]{
                    selectedColor, //pressed
                    unselectedColor  //enabled
            };
            ColorStateList csl = new ColorStateList(states, colors);
            proxySwitcher.setBackgroundTintList(csl);

            topBar.setBackgroundColor(color);

            int white = HeaderView.this.getContext().getResources().getColor(com.brivitra.patientengagement.core.R.color.wp_White, null);
            // A white contrasting text colour means a dark bar, so the white logo is used; any
            // other contrasting colour selects the black logo and sets useDarkLogo.
            int drawable = contrastColor == white ? R.drawable.mychart_epiclogowhite : R.drawable.mychart_epiclogoblack;

            useDarkLogo = contrastColor != white;

            poweredByEpicImage.setImageResource(drawable);
        }

        poweredByEpicImage.setOnClickListener(this::onEpicLogoClick);
        actionBarLogo.setOnClickListener(this::onActionBarLogoClick);

        // Fun facts exist only in non-branded apps. The view model is scoped to the activity, so
        // this requires the context to be an AppCompatActivity, and loading the facts starts as
        // soon as the header is built.
        IApplicationComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (componentAPI != null) {
            if (!componentAPI.isBrandedApp()) {
                funFactsViewModel = new ViewModelProvider((AppCompatActivity) getContext()).get(FunFactsViewModel.class);
                funFactsViewModel.loadFacts();
            }
        }
    }

    /**
     * Tapping the switcher and tapping the patient image behave the same way; both go through
     * toggleMenu.
     */
    private void onProxySwitcherClick(View v) {
        toggleMenu();
    }

    private void onPatientImageClick(View v) {
        toggleMenu();
    }

    /**
     * Spins the logo once unless the listener reports an animation in progress. The tap then
     * closes fun facts if they are shown; otherwise, when the selector is enabled, it asks the
     * listener to refresh. With no facts and no enabled selector, the tap only spins the logo.
     */
    private void onEpicLogoClick(View v) {
        HeaderListener headerListener = this.headerListener;
        if (headerListener != null && !headerListener.isAnimating()) {
            // One full turn (0 to 360 degrees) around the image's centre, because 0.5 relative to
            // self is the midpoint on each axis; it runs for 300 ms.
            RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new FastOutSlowInInterpolator());
            rotateAnimation.setDuration(300);

            poweredByEpicImage.startAnimation(rotateAnimation);
        }

        // Uses the listener read at the top of the method, so the refresh decision matches the
        // listener that was checked for animation.
        if (composeView != null) {
            hideFunFacts(true);
        } else if (headerListener != null && headerListener.isSelectorEnabled()) {
            headerListener.refresh();
        }
    }

    private void onActionBarLogoClick(View v) {
        //This is not currently implemented
    }

    /**
     * Tapping the listener's header view while the menu is open closes the menu with animation and
     * runs the usual person check.
     */
    private void onMenuArrowClick(View v) {
        closeMenuThen(null, true);
    }

    /**
     * A new ProxySelectionHeader is built on every open. Fun facts are dismissed without animation
     * first, so the two overlays are never shown together. The search bar is faded out, the menu
     * is placed in the overlay, a tap on the header is wired to close it, and only then does the
     * visibility animation start.
     */
    private void showMenu(boolean shouldAnimate) {
        menuView = new ProxySelectionHeader(getContext(), userContext, person, menu, this);
        LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dismissFunFacts(false);
        setEpicLogoAltTextForFunFacts(false);
        animateSearchBarWithMargins(false);

        if (headerListener != null) {
            headerListener.setOverlayContent(menuView, layout);
        }

        // Makes TalkBack reach the menu right after the proxy switcher instead of in layout order,
        // because the menu lives in the listener's overlay rather than next to the switcher.
        ViewCompat.setAccessibilityDelegate(menuView, new AccessibilityDelegateCompat(){
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setTraversalAfter(proxySwitcher);
            }
        });

        if (headerListener != null) {
            headerListener.attachClickListener(headerListener.getHeaderView(), this::onMenuArrowClick);
        }

        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Focus moves to the menu title only once the open animation has ended, and then
                // the listener's reset runs.
                menuView.focusTitle();
                HeaderListener headerListener = HeaderView.this.headerListener;
                if (headerListener != null) {
                    headerListener.reset();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };

        if (headerListener != null) {
            // shouldAnimate is false when a web view was loading (see toggleMenu), so the menu
            // then appears without animation.
            headerListener.animateVisibility(ANIM_DURATION, listener, shouldAnimate);
        }
    }

    /**
     * Fades the search bar in or out, moving the welcome message and background below a bottom row search bar.
     */
    private void animateSearchBarWithMargins(boolean show) {
        if (searchBar != null && searchBarListener != null) {
            // During the fade the bottom container is shown only for showing in the bottom row,
            // while the wide container is kept visible. When the fade ends, the wide container
            // stays visible only when the bar is shown in the top row; in every other case it
            // becomes INVISIBLE.
            searchBarContainer.setVisibility(show && searchBarInBottomRow ? VISIBLE : GONE);
            wideSearchBarContainer.setVisibility(VISIBLE);

            ViewGroup.MarginLayoutParams welcomeLayout = (ViewGroup.MarginLayoutParams) welcomeMessageHolder.getLayoutParams();
            welcomeLayout.topMargin = HomePageDimens.getGeneralMargin(getContext());
            ViewGroup.MarginLayoutParams backgroundLayout = (ViewGroup.MarginLayoutParams) backgroundView.getLayoutParams();
            backgroundLayout.topMargin = 0;
            if (!show && searchBarInBottomRow) {
                welcomeLayout.topMargin += getBottomRowSearchBarAddedHeight();
                backgroundLayout.topMargin += getBottomRowSearchBarAddedHeight();
            }

            // The fade starts from the bar's current alpha, so reversing in the middle of a fade
            // does not jump.
            ObjectAnimator animator = ObjectAnimator.ofFloat(searchBar, "alpha", searchBar.getAlpha(), show ? 1f : 0f);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (show && !searchBarInBottomRow) {
                        return;
                    }
                    wideSearchBarContainer.setVisibility(INVISIBLE);
                }
            });
            animator.start();
        }
    }

    /**
     * Makes the same visibility and alpha changes as animateSearchBarWithMargins but leaves the
     * margins alone; the fun-facts path uses it because animateHeaderMargins moves the margins
     * there.
     */
    private void animateSearchBarAlpha(boolean show) {
        if (searchBar != null && searchBarListener != null) {
            searchBarContainer.setVisibility(show && searchBarInBottomRow ? VISIBLE : GONE);
            wideSearchBarContainer.setVisibility(VISIBLE);

            ObjectAnimator animator = ObjectAnimator.ofFloat(searchBar, "alpha", searchBar.getAlpha(), show ? 1f : 0f);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (show && !searchBarInBottomRow) {
                        return;
                    }
                    wideSearchBarContainer.setVisibility(INVISIBLE);
                }
            });
            animator.start();
        }
    }

    /**
     * Vibrates, then opens the menu if it is closed or closes it once its animation has ended.
     */
    private void toggleMenu() {
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator.hasVibrator()) {
            vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
        }

        if (menuView == null) {
            boolean shouldAnimate = true;
            if (searchBarListener != null && searchBarListener.isWebViewLoading()) {
                shouldAnimate = false;
                searchBarListener.setLoadingIndicator(false);
            }

            if (headerListener != null && headerListener.isSelectionVisible()) {
                showMenu(shouldAnimate);
            }
        } else if (menuView.getAnimation() == null || menuView.getAnimation().hasEnded()) {
            closeMenuThen(null, true);
        }
    }

    /**
     * getTopRowSearchBarWidth returns -1 when the top row cannot fit the bar. The bar is moved
     * between the two containers only when its row actually changes, and the float width is
     * truncated to whole pixels. The container visibility and the height report are applied only
     * while the logo is visible and the menu is closed; otherwise setHeaderHidden or the fade
     * helpers own the visibility.
     */
    private void updateSearchBarPlacement() {
        if (searchBar == null) {
            return;
        }

        int width = (int) getTopRowSearchBarWidth();
        boolean changed = false;

        if (width != -1) {
            wideSearchBarContainer.getLayoutParams().width = width;
            if (searchBarInBottomRow) {
                searchBarInBottomRow = false;
                changed = true;
                searchBarContainer.removeView(searchBar);
                wideSearchBarContainer.addView(searchBar);
            }
        } else if (!searchBarInBottomRow) {
            searchBarInBottomRow = true;
            changed = true;
            wideSearchBarContainer.removeView(searchBar);
            searchBarContainer.addView(searchBar);
        }

        boolean powerByEpicVisible = poweredByEpicImage.getVisibility() == VISIBLE;
        if(powerByEpicVisible && menuView == null) {
            searchBarContainer.setVisibility(searchBarInBottomRow ? VISIBLE : GONE);
            wideSearchBarContainer.setVisibility(searchBarInBottomRow ? INVISIBLE : VISIBLE);
            if (changed) {
                HeaderListener headerListener = this.headerListener;
                if (headerListener != null) {
                    headerListener.setHeaderHeight(getTopBarHeight());
                }
            }
        }
    }

    /**
     * Closes the menu or the fun facts if either is shown.
     *
     * @return True if the back event was handled by the header.
     */
    public boolean onBackPressed() {
        if (menuView != null) {
            closeMenuThen(null, true);
            return true;
        }

        if (composeView != null) {
            hideFunFacts(true);
            return true;
        }

        return false;
    }

    /**
     * Open the menu when the menu is not open.
     *
     * @return True if the menu was opened.
     */
    public boolean openMenu() {
        if (menuView == null) {
            boolean shouldAnimate = true;
            if (searchBarListener != null && searchBarListener.isWebViewLoading()) {
                searchBarListener.setLoadingIndicator(false);
                shouldAnimate = false;
            }

            if (headerListener != null && headerListener.isSelectionVisible()) {
                boolean finalShouldAnimate = shouldAnimate;
                showMenu(finalShouldAnimate);

                return true;
            }
        }

        return false;
    }

    /**
     * Collapses fully, hides the welcome message and background, and reports only the top bar's
     * height, so the header shrinks to its top bar.
     */
    public void hideHeaderContent() {
        setCollapseProgress(1.0f);
        for (View v : new View[]{welcomeMessageHolder, backgroundView}) {
            v.setVisibility(INVISIBLE);
        }

        HeaderListener headerListener = this.headerListener;
        if (headerListener != null) {
            headerListener.setHeaderHeight(getTopBarHeight());
        }
    }

    public boolean isMenuShowing() {
        return menuView != null;
    }

    /**
     * Request accessibility focus on the header.
     */
    @Override
    public boolean requestAccessibilityFocus() {
        if (searchBar != null) {
            AccessibilityUtil.setAccessibilityFocusAndSelect(actionBarLogo);
        } else {
            AccessibilityUtil.setAccessibilityFocusAndSelect(menuButton);
        }
        return true;
    }

    /**
     * Requests to show the Fun Facts content in an overlay.
     */
    public void showFunFacts() {
        composeView = new ComposeView(getContext());
        funFactsViewModel.setFactsListener(this);
        updateAccessibilityState(true);
        AuditUtil.logFeatureUse(AuditUtil.FeatureTrackingMetric.EPIC_FUN_FACTS);
        OrganizationContext organizationContext = ContextProvider.get().getContext();
        if (organizationContext != null && organizationContext.getOrganization() != null) {
            int color = organizationContext.getOrganization().getTheme().getBrandedColor(HeaderView.this.getContext(), IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR);
            int contrastColor = ColorUtil.getContrastingTextColor(HeaderView.this.getContext(), color);
            funFactsViewModel.bindContent(composeView, funFactsViewModel, color, contrastColor, person, AccessibilityUtil.isTalkBackEnabled(getContext()));
        }

        LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (headerListener != null) {
            headerListener.setOverlayContent(composeView, layout);
        }

        // Fully transparent black, the same value as Color.TRANSPARENT, so the action button added
        // for closing draws no colour of its own.
        int transparent = Color.argb(0, 0, 0, 0);
        if (headerListener != null) {
            headerListener.setActionButton(this::onEpicLogoClose, transparent);
        }

        Animation.AnimationListener expandListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animateSearchBarAlpha(false);
                // The height the facts need is taken from the view model scaled by the screen
                // density and saved in HomePageDimens. hideFunFacts reads that saved value back to
                // reverse the same offset.
                float density = HeaderView.this.getContext().getResources().getDisplayMetrics().density;
                HomePageDimens.setSavedHeaderHeight((int) funFactsViewModel.scale(density));
                if (headerListener != null) {
                    animateHeaderMargins(true);
                    headerListener.animateContentOffset(true, HomePageDimens.getSavedHeaderHeight());
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // In landscape the facts are closed again as soon as they finish opening; in
                // portrait focus moves into the facts content.
                if (!HomePageDimens.isPortrait()) {
                    hideFunFacts(false);
                } else {
                    composeView.requestFocus();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };

        if (headerListener != null) {
            // The facts open with shouldAnimate set to false; the margin and offset animations
            // started by the listener provide the visible motion.
            headerListener.animateVisibility(ANIM_DURATION, expandListener, false);
        }
    }

    /**
     * Ignored while the listener is animating or when no facts are shown. composeView is cleared
     * only when the animation ends, which lets animateHeaderMargins, which returns early on null,
     * still run in the start callback. The duration is ANIM_DURATION + 50 = 350 ms when animated,
     * otherwise 0.
     */
    private void hideFunFacts(boolean shouldAnimate) {
        if ((headerListener == null || !headerListener.isAnimating()) && composeView != null) {
            updateAccessibilityState(false);
            Animation.AnimationListener listener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (headerListener != null) {
                        animateSearchBarAlpha(true);
                        animateHeaderMargins(false);
                        headerListener.animateContentOffset(false, HomePageDimens.getSavedHeaderHeight());
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    composeView = null;
                    HeaderListener headerListener = HeaderView.this.headerListener;
                    if (headerListener != null) {
                        headerListener.collapse();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };

            if (headerListener != null) {
                headerListener.animateHeight(shouldAnimate ? ANIM_DURATION + 50 : 0, listener, COLLAPSE_ANIM_DURATION);
            }
        }
    }

    /**
     * Despite its name, hideFacts true runs the ratio from 0 to 1 and pushes the content down, as
     * showFunFacts needs; false runs it from 1 to 0. Does nothing without composeView.
     */
    private void animateHeaderMargins(boolean hideFacts) {
        if (composeView == null) {
            return;
        }

        // The saved height is read once, so later changes to it do not affect an animation that
        // has already started.
        int headerHeight = HomePageDimens.getSavedHeaderHeight();

        ViewGroup.MarginLayoutParams welcomeLayout = (ViewGroup.MarginLayoutParams) welcomeMessageHolder.getLayoutParams();
        ViewGroup.MarginLayoutParams backgroundLayout = (ViewGroup.MarginLayoutParams) backgroundView.getLayoutParams();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(hideFacts ? 0 : 1, hideFacts ? 1 : 0);
        ValueAnimator.AnimatorUpdateListener animatorUpdateListener = animation -> updateMargins(welcomeLayout, headerHeight, backgroundLayout, 120, animation);

        valueAnimator.addUpdateListener(animatorUpdateListener);

        valueAnimator.setDuration(ANIM_DURATION);
        valueAnimator.start();
    }

    /**
     * The welcome message moves down by the full animated height, while the background moves down
     * by 120 px less at the end. For example, with a height of 400 and a ratio of 0.5, the welcome
     * margin is the general margin plus 200 and the background margin is 200 - 60 = 140; at ratio
     * 1 they are the general margin plus 400 and 280.
     */
    private void updateMargins(ViewGroup.MarginLayoutParams welcomeLayout, int headerHeight, ViewGroup.MarginLayoutParams backgroundLayout, int offset, ValueAnimator animation) {
        float ratio = (float) animation.getAnimatedValue();
        int animHeight = (int) (headerHeight * ratio);
        welcomeLayout.topMargin = HomePageDimens.getGeneralMargin(getContext()) + animHeight;
        backgroundLayout.topMargin = animHeight - (int) (ratio * offset);

        welcomeMessageHolder.setLayoutParams(welcomeLayout);
        backgroundView.setLayoutParams(backgroundLayout);
    }

    /**
     * hideFacts true fades in and leaves the views VISIBLE; false fades out and leaves them
     * INVISIBLE. The welcome message is faded only when not fully collapsed, because at progress 1
     * setCollapseProgress has already driven its alpha below zero.
     */
    public void animateBackgroundAlpha(boolean hideFacts, int duration) {
        int visibility = hideFacts ? VISIBLE : INVISIBLE;
        float alphaStart = hideFacts ? 0 : 1;
        float alphaFinish = hideFacts ? 1 : 0;

        boolean animateWelcome = collapseProgress < 1;
        // Cancelling an Animator calls onAnimationCancel and then onAnimationEnd, so the previous
        // fade jumps to its final alpha and visibility before the new one starts.
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }

        fadeAnimator = new AnimatorSet();

        List<Animator> animators = new ArrayList<>();
        animators.add(ObjectAnimator.ofFloat(backgroundView, "alpha", alphaStart, alphaFinish));
        if (animateWelcome) {
            animators.add(ObjectAnimator.ofFloat(welcomeMessageHolder, "alpha", alphaStart, alphaFinish));
        }
        fadeAnimator.playTogether(animators);
        fadeAnimator.setDuration(duration);
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                backgroundView.setVisibility(View.VISIBLE);
                if (animateWelcome) {
                    welcomeMessageHolder.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                backgroundView.setVisibility(visibility);
                if (animateWelcome) {
                    welcomeMessageHolder.setVisibility(visibility);
                }
                // Clears the field so that setCollapseProgress does not cancel a fade that has
                // already finished.
                fadeAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                backgroundView.setAlpha(alphaFinish);
                if (animateWelcome) {
                    welcomeMessageHolder.setAlpha(alphaFinish);
                }
            }
        });
        fadeAnimator.start();
    }

    /**
     * Does nothing when the menu is closed; otherwise it closes it with the usual person check.
     */
    public void closeMenu(boolean animate) {
        if (menuView != null) {
            closeMenuThen(null, animate);
        }
    }

    /**
     * A patient context is looked up only when the person is an IPEPatient, so userContext must be
     * set; for other persons the title is requested with a null context. The icon takes the
     * person's colour, and a tap launches the change-shortcuts item for that person.
     */
    private void updateShortcutsButton(IPEPerson person) {
        PatientContext patientContext = null;
        if (person instanceof IPEPatient) {
            patientContext = ContextProvider.get().getContext(userContext.getOrganization(), userContext.getUser(), (IPEPatient) person);
        }

        HomePageComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, HomePageComponentAPI.class);
        if (componentAPI != null) {
            shortcutSettingsButton.setContentDescription(componentAPI.getPersonalizeShortcutsActivityTitle(patientContext, getContext()));
        }

        shortcutSettingsButton.setIconColorOverride(person.getColor(getContext()));

        shortcutSettingsButton.setOnClickListener((v) -> onQuickLinksClick(person, v));
    }

    /**
     * While the facts are visible, the logo's description becomes the close phrase, and the other
     * header items hide themselves and their descendants from accessibility, so TalkBack stays
     * with the facts.
     */
    private void updateAccessibilityState(boolean factsVisible) {
        String accessibilityPhrase;
        if (factsVisible) {
            accessibilityPhrase = getContext().getResources().getString(R.string.wp_header_accessibility_mychart_epic_logo_close);
        } else {
            accessibilityPhrase = getContext().getResources().getString(R.string.wp_header_accessibility_mychart_epic_logo);
        }
        poweredByEpicImage.setContentDescription(accessibilityPhrase);

        int importance = factsVisible ? IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS : IMPORTANT_FOR_ACCESSIBILITY_YES;

        welcomeMessageHolder.setImportantForAccessibility(importance);
        shortcutSettingsButton.setImportantForAccessibility(importance);
        menuButton.setImportantForAccessibility(importance);
        proxySwitcher.setImportantForAccessibility(importance);
        actionBarLogo.setImportantForAccessibility(importance);
    }

    /**
     * Set the current person and update the header for them.
     */
    public void setPerson(IPEPerson newPerson) {
        person = newPerson;
        patientImage.setPerson(person);
        setPersonName(person);
        updateShortcutsButton(person);
        updateWelcomeMessage(person);

        if (searchBar != null) {
            searchBar.bindPerson(person);
        } else {
            updateMenuButton(person);
        }
    }

    /**
     * Remove the fun facts if they are shown.
     *
     * @param animate If true, this will animate the collapse of the facts.
     * @return True if the facts were dismissed.
     */
    public boolean dismissFunFacts(boolean animate) {
        if (composeView != null) {
            hideFunFacts(animate);
            return true;
        }

        return false;
    }

    /**
     * The description is chosen in order: the proxy patient's nickname when present; otherwise the
     * "with proxies" text when there is more than one person and the organization does not have
     * both MYCHART_CENTRAL and MYCHART_CENTRAL_V1; otherwise the plain text. The icon and the
     * click target come from the "more" menu item.
     */
    private void updateMenuButton(IPEPerson person) {
        if (menuButton == null) {
            return;
        }

        PatientContext patientContext = null;
        if (person instanceof IPEPatient) {
            patientContext = ContextProvider.get().getContext(userContext.getOrganization(), userContext.getUser(), (IPEPatient) person);
        }

        String nickname = null;
        if (patientContext != null && patientContext.isPatientProxy() && patientContext.getPatient() != null) {
            nickname = patientContext.getPatient().getNickname(getContext(), true);
        }

        boolean mychartCentralV1 = userContext != null && userContext.getOrganization() != null &&
                userContext.getOrganization().isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL) &&
                userContext.getOrganization().isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL_V1);

        if (!StringUtils.isNullOrWhiteSpace(nickname)) {
            menuButton.setContentDescription(getResources().getString(R.string.wp_homepage_accessibility_view_all_menu_options_proxy, nickname));
        } else if (userContext.getPersonList() != null && userContext.getPersonList().size() > 1 && !mychartCentralV1) {
            menuButton.setContentDescription(getResources().getString(R.string.wp_homepage_accessibility_view_all_menu_options_self_with_proxies));
        } else {
            menuButton.setContentDescription(getResources().getString(R.string.wp_homepage_accessibility_view_all_menu_options));
        }

        menuButton.setToneColorOverride(HomePersonUtils.getContrastColor(getContext(), person));

        IMenuItem menuItem2 = MenuItemFactory.createMoreMenuItem(getContext());
        IImageDataSource icon = menuItem2.getIcon(getContext());
        if (icon != null) {
            menuButton.setIcon(icon, true, null);
        }

        menuButton.setOnClickListener((v) -> onMenuItemClick(person, menuItem2, v));
    }

    private void onEpicLogoClose(View v) {
        hideFunFacts(true);
    }

    /**
     * For a proxy patient, the welcome text uses the patient's nickname; otherwise it uses the
     * user's nickname. A blank nickname in either case falls back to the generic welcome text. A
     * null person takes the user path, because no patient context is looked up.
     */
    private void updateWelcomeMessage(IPEPerson person) {
        PatientContext patientContext = null;
        if (person instanceof IPEPatient) {
            patientContext = ContextProvider.get().getContext(userContext.getOrganization(), userContext.getUser(), (IPEPatient) person);
        }

        String nickname = null;
        if (patientContext != null && patientContext.isPatientProxy()) {
            if (patientContext.getPatient() != null) {
                nickname = patientContext.getPatient().getNickname(getContext(), true);
            }
            if (StringUtils.isNullOrWhiteSpace(nickname)) {
                welcomeMessage.setText(R.string.wp_home_header_welcome);
            } else {
                welcomeMessage.setText(getResources().getString(R.string.wp_home_header_welcome_with_proxy, nickname));
            }
        } else {
            if (userContext != null && userContext.getUser() != null) {
                nickname = userContext.getUser().getNickname(getContext(), true);
            }
            if (StringUtils.isNullOrWhiteSpace(nickname)) {
                welcomeMessage.setText(R.string.wp_home_header_welcome);
            } else {
                welcomeMessage.setText(getResources().getString(R.string.wp_home_header_welcome_with_name, nickname));
            }
        }

        // The gradient centre is recomputed because the new text can change the label's height;
        // the result is label bottom plus one general margin.
        backgroundView.setGradientLocationCenter(getHeaderLabelBottom() + HomePageDimens.getGeneralMargin(getContext()));

        HeaderListener headerListener = this.headerListener;
        if (headerListener != null) {
            headerListener.showPanel();
        }
    }

    /**
     * Request that the User Info Bar is dismissed.
     */
    @Override
    public void onDismiss() {
        closeMenuThen(null, true);
    }

    /**
     * The new image starts fully transparent and is added to the same parent with the same layout
     * parameters, so it sits exactly on top of the old image. Fading it in is left to the caller.
     * Code outside the class reaches it through createPersonImageFor.
     */
    private CollapsiblePersonImageView createPersonImage(IPEPerson person) {
        CollapsiblePersonImageView newPatientImage = new CollapsiblePersonImageView(getContext());
        newPatientImage.setPerson(person);
        newPatientImage.setAlpha(0);

        ViewGroup.LayoutParams layout = patientImage.getLayoutParams();
        ViewGroup oldParent = (ViewGroup) patientImage.getParent();

        oldParent.addView(newPatientImage, layout);

        return newPatientImage;
    }

    /**
     * Change the collapse progress for the header view.
     *
     * @param progress 0 is expanded, 1 is completely collapsed.
     */
    public void setCollapseProgress(float progress) {
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }

        this.collapseProgress = progress;
        int maxHeight = headerHeight - getBackgroundCollapsedHeight();

        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) backgroundView.getLayoutParams();
        layout.height = headerHeight - (int) (maxHeight * progress);
        backgroundView.setCollapseHeight(layout.height);
        backgroundView.setLayoutParams(layout);

        updateTopMargin(proxySwitcher);

        float newAlpha = 1 - 4 / 3f * progress;
        backgroundView.setGradientAlpha(newAlpha);

        if (!isMenuShowing() && (searchBarListener == null || !searchBarListener.isWebViewLoading())) {
            welcomeMessageHolder.setAlpha(1 - 5 * progress);
        }
    }

    /**
     * Height-only layout passes are ignored. A width change re-places the search bar, moves the
     * gradient centre, asks the listener to show the panel, and reapplies the current collapse
     * progress.
     */
    private void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int width = right - left;
        int oldWidth = oldRight - oldLeft;

        if (width == oldWidth) {
            return;
        }

        updateSearchBarPlacement();
        int center = getHeaderLabelBottom() + HomePageDimens.getGeneralMargin(getContext());
        backgroundView.setGradientLocationCenter(center);

        HeaderListener headerListener = this.headerListener;
        if (headerListener != null) {
            headerListener.showPanel();
        }

        setCollapseProgress(collapseProgress);
    }

    /**
     * Keeps the switcher below the top inset. getTopBarHeight also calls this before measuring, so
     * the margin is included in the height.
     */
    private void updateTopMargin(View view) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.topMargin = HomePageDimens.getTopInsetOffset(getContext());

        view.setLayoutParams(layoutParams);
    }

    /**
     * The logo stays invisible until its image loads, and a failed load leaves it hidden. With
     * MYCHART_SEARCH, the menu button is removed and a search bar is created with whatever
     * searchBarListener is set at that moment. Without it, both search containers are removed and
     * the logo's start edge is attached to the menu spacer.
     */
    public void setUserAndPerson(UserContext userContext, IPEPerson person) {
        this.userContext = userContext;
        this.person = person;

        actionBarLogo.setVisibility(INVISIBLE);

        if (userContext != null && userContext.getOrganization() != null) {
            IPEOrganization organization = userContext.getOrganization();
            actionBarLogo.setContentDescription(organization.getMyChartBrandName());
            organization.getBrandLogo(getContext(), new IImageLoaderListener() {
                @Override
                public void onImageLoaded(BitmapDrawable image, IImageDataSource source) {
                    actionBarLogo.setVisibility(VISIBLE);
                    actionBarLogo.setImageDrawable(image);
                }

                @Override
                public void onImageLoadFailed(IImageDataSource source) {

                }
            }, useDarkLogo);

            if (organization.isFeatureAvailable(SupportedFeature.MYCHART_SEARCH)) {
                topBar.removeView(menuButton);
                searchBar = new SearchBarView(getContext());
                searchBar.setSearchBarListener(searchBarListener);
                wideSearchBarContainer.addView(searchBar);

                int contrastColor = organization.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR);
                int white = getResources().getColor(R.color.wp_White, null);

                // ColorUtils.calculateContrast returns a ratio from 1 (identical colours) to 21.
                // Below 1.5 the header is nearly white, for example a white header gives exactly
                // 1, so a 2 dp padding is added around the search bar.
                double contrastRatio = ColorUtils.calculateContrast(white, contrastColor);

                //Pad the search bar when it contrasts poorly with the header background.
                if (contrastRatio < 1.5) {
                    int padding = (int) UiUtil.convertDPtoPX(getContext(), 2f);
                    searchBar.setPadding(padding, padding, padding, padding);
                }
            } else {
                topBar.removeView(searchBarContainer);
                topBar.removeView(wideSearchBarContainer);

                ConstraintSet constraints = new ConstraintSet();
                constraints.clone(topBar);
                constraints.clear(R.id.wp_actionbar_logo, ConstraintSet.START);
                constraints.connect(R.id.wp_actionbar_logo, ConstraintSet.START,
                        R.id.wp_menu_spacer, ConstraintSet.END);
                constraints.applyTo(topBar);
            }
        }

        if (this.person != null) {
            setPerson(person);
        } else {
            // Even without a person, the welcome message is set from the user's nickname.
            updateWelcomeMessage((IPEPerson) null);
        }
    }

    /**
     * The height is clamped first, and a clamped value equal to the current one does nothing.
     * Otherwise the background animates, or jumps, to the new height.
     */
    public void setBackgroundHeight(int height, boolean animate) {
        height = HomePageDimens.getClampedHeight(getContext(), height);
        if (headerHeight == height) {
            return;
        }

        headerHeight = height;

        backgroundView.animateToHeight(headerHeight, animate);
    }

    /**
     * This is the close routine for the menu. It does nothing while the listener is animating, and
     * in that case the continuation listener is never called. When the menu is already closed, the
     * continuation runs at once with a null Animation. Unless currentPerson is true, the current
     * person must still be in the person list and must not have a FAILED feature load; otherwise a
     * toast is shown and the menu stays open.
     */
    private void animatePersonSwitch(Animation.AnimationListener listener, boolean currentPerson, boolean animate){
        HeaderListener headerListener = this.headerListener;
        if (headerListener != null && headerListener.isAnimating()) {
            return;
        }
        if (menuView == null) {
            if (listener != null) {
                listener.onAnimationEnd(null);
            }
            return;
        }

        if (!currentPerson) {
            boolean validProxy = false;
            if (userContext != null) {
                List<IPEPerson> pList = userContext.getPersonList();
                if (pList != null) {
                    String id = person.getIdentifier();
                    for (IPEPerson p : pList) {
                        if (p.getIdentifier().equals(id)) {
                            validProxy = true;
                            break;
                        }
                    }
                }
            }

            if (!validProxy || person.getFeatureLoadStatus() == IAuthenticationComponentAPI.FeatureLoadStatus.FAILED) {
                // A person who is still in the list but failed to load gets the connection-error
                // text; a person missing from the list, or any person when userContext is null,
                // gets the lost-access text.
                String error = getResources().getString(validProxy ? R.string.wp_home_remote_proxies_connection_error : R.string.wp_home_remote_proxies_lost_access_toast, person.getNickname());
                ToastUtil.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        HeaderListener headerListenerFinal = this.headerListener;
        if(headerListenerFinal != null) {
            headerListenerFinal.hidePanel();

        }
        Animation.AnimationListener cListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // menuView is cleared only here, when the height animation ends, so isMenuShowing
                // stays true until the close finishes.
                menuView = null;
                animateSearchBarWithMargins(true);
                HeaderListener headerListener = HeaderView.this.headerListener;
                if (headerListener != null) {
                    // Afterwards the logo's description is the plain phrase when the selector is
                    // enabled, and the "spin" phrase otherwise.
                    setEpicLogoAltTextForFunFacts(headerListener.isSelectorEnabled());
                }

                headerListener = HeaderView.this.headerListener;
                if (headerListener != null) {
                    headerListener.onSelectorClosed(animate);
                }

                if (listener != null) {
                    listener.onAnimationEnd(null);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        headerListener = this.headerListener;
        if (headerListener != null) {
            headerListener.animateHeight(animate ? ANIM_DURATION : 0, cListener, COLLAPSE_ANIM_DURATION);
        }
    }

    /**
     * Always passes currentPerson as false, so every close re-checks that the current person is
     * still valid.
     */
    private void closeMenuThen(Animation.AnimationListener listener, boolean animate) {
        animatePersonSwitch(listener, false, animate);
    }

    /**
     * Without animation, the visibilities are set at once. With animation, the listener is told it
     * is loading, every view is made visible at the starting alpha, and all views fade together
     * over 500 ms. The final visibilities and the loading flag are set only when the fade ends. In
     * both cases the bottom search row is shown only when the header is not hidden and the bar is
     * in that row.
     */
    public void setHeaderHidden(boolean hide, boolean animate) {
        View[] views = new View[]{menuButton, wideSearchBarContainer, poweredByEpicImage, proxySwitcher, welcomeMessageHolder, backgroundView};

        if (!animate) {
            for (View v : views) {
                v.setVisibility(hide ? INVISIBLE : VISIBLE);
            }

            searchBarContainer.setVisibility(!hide && searchBarInBottomRow ? VISIBLE : GONE);

            HeaderListener headerListener = this.headerListener;
            if (headerListener != null) {
                headerListener.setHeaderHeight(getTopBarHeight());
            }
        } else {
            HeaderListener headerListener = this.headerListener;
            if (headerListener != null) {
                headerListener.setLoading(true);
            }

            float startAlpha = hide ? 1 : 0;
            float endAlpha = hide ? 0 : 1;
            List<Animator> animators = new ArrayList<>();

            for (View v : views) {
                v.setVisibility(VISIBLE);
                v.setAlpha(startAlpha);
                animators.add(ObjectAnimator.ofFloat(v, "alpha", startAlpha, endAlpha));
            }

            if (searchBarInBottomRow) {
                searchBarContainer.setVisibility(VISIBLE);
                searchBarContainer.setAlpha(startAlpha);
                animators.add(ObjectAnimator.ofFloat(searchBarContainer, "alpha", startAlpha, endAlpha));
            }

            // The height is also reported before the fade starts, so the listener sizes for the
            // top bar during the fade as well as after it.
            HeaderListener listener = headerListener;
            if (listener != null) {
                listener.setHeaderHeight(getTopBarHeight());
            }

            AnimatorSet set = new AnimatorSet();
            set.playTogether(animators);
            set.setDuration(500);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    for (View v : views) {
                        v.setVisibility(hide ? INVISIBLE : VISIBLE);
                    }
                    searchBarContainer.setVisibility(!hide && searchBarInBottomRow ? VISIBLE : GONE);

                    HeaderListener headerListener = HeaderView.this.headerListener;
                    if (headerListener != null) {
                        headerListener.setHeaderHeight(getTopBarHeight());
                    }

                    headerListener = HeaderView.this.headerListener;
                    if (headerListener != null) {
                        headerListener.setLoading(false);
                    }
                }
            });
            set.start();
        }

        // The logo is repositioned as well: when hidden it is centred between the parent's edges;
        // when shown it starts at the parent's start with a search bar, or after the menu spacer
        // without one. Its end constraint is cleared and only restored in the hidden case.
        ConstraintSet constraints = new ConstraintSet();
        constraints.clone(topBar);
        constraints.clear(R.id.wp_actionbar_logo, ConstraintSet.START);
        constraints.clear(R.id.wp_actionbar_logo, ConstraintSet.END);

        if (hide) {
            constraints.connect(R.id.wp_actionbar_logo, ConstraintSet.START,
                    ConstraintSet.PARENT_ID, ConstraintSet.START);
            constraints.connect(R.id.wp_actionbar_logo, ConstraintSet.END,
                    ConstraintSet.PARENT_ID, ConstraintSet.END);
        } else {
            if (searchBar != null) {
                constraints.connect(R.id.wp_actionbar_logo, ConstraintSet.START,
                        ConstraintSet.PARENT_ID, ConstraintSet.START);
            } else {
                constraints.connect(R.id.wp_actionbar_logo, ConstraintSet.START,
                        R.id.wp_menu_spacer, ConstraintSet.END);
            }
        }

        // The transition must begin before applyTo, so that the constraint change is captured and
        // animated over 300 ms.
        if (animate) {
            TransitionSet transition = new AutoTransition()
                    .setDuration(300)
                    .setInterpolator(new AccelerateDecelerateInterpolator());
            TransitionManager.beginDelayedTransition(topBar, transition);
        }

        constraints.applyTo(topBar);

    }

    private void onMenuItemClick(IPEPerson person, IMenuItem item, View v) {
        quickLinksListener.launchMenuItem(getContext(), person, item);
    }

    private void onQuickLinksClick(IPEPerson person, View v) {
        quickLinksListener.launchMenuItem(getContext(), person, MenuItemFactory.createChangeShortcutsItem());
    }

    /**
     * The background of the user info will either be white or black with some opacity based on the
     * branded color. The logic to determine that contrast is contained in this method.
     *
     * @param context   The context.
     * @param color     The branded color for the background.
     * @param alphaHigh The alpha to apply to a white background if it is needed.
     * @param alphaLow  The alpha to apply to a black background if it is needed.
     * @return The color that ends up being the background.
     */
    private static int getContrastingAlphaColor(Context context, int color, float alphaHigh, float alphaLow) {
        int white = context.getResources().getColor(com.brivitra.patientengagement.core.R.color.wp_White, null);
        int black = context.getResources().getColor(com.brivitra.patientengagement.core.R.color.wp_Black, null);

        int contrastColor;
        double contrastRatio = ColorUtils.calculateContrast(color, white);
        if (contrastRatio > 3.3) {
            contrastColor = ColorUtils.setAlphaComponent(white, Math.round(alphaHigh * 255f));
        } else {
            contrastColor = ColorUtils.setAlphaComponent(black, Math.round(alphaLow * 255f));
        }

        return contrastColor;
    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs, so the result is the bar's natural content height
     * rather than its current size. While the menu is open and the search bar is in the bottom
     * row, that row's height is added so the overlay starts below it.
     */
    public int getTopBarHeight() {
        updateTopMargin(proxySwitcher);
        topBar.measure(0, 0);
        int height = topBar.getMeasuredHeight();

        if (isMenuShowing() && searchBarInBottomRow) {
            height += getBottomRowSearchBarAddedHeight();
        }

        return height;
    }

    /**
     * true sets the plain logo description; false sets the "spin" description. It is called with
     * false when the menu opens and with isSelectorEnabled when it closes.
     */
    public void setEpicLogoAltTextForFunFacts(boolean isTreeVisible) {
        if (isTreeVisible) {
            poweredByEpicImage.setContentDescription(getContext().getResources()
                    .getString(R.string.wp_header_accessibility_mychart_epic_logo));
        } else {
            poweredByEpicImage.setContentDescription(getContext().getResources()
                    .getString(R.string.wp_header_accessibility_mychart_epic_logo_spin));
        }
    }

    /**
     * When the item's launch URI matches the logout item's URI, ignoring case, currentPerson is
     * passed as true and the person check is skipped. The item is then forwarded to
     * headerListener, which must not be null.
     */
    @Override
    public void launchMenuItem(Context context, IPEPerson person, IMenuItem item) {
        animatePersonSwitch(null, item.getLaunchUri().equalsIgnoreCase(MenuItemFactory.createLogoutItem(getContext()).getLaunchUri()), true);
        headerListener.launchMenuItem(context, person, item);
    }

    /**
     * Starts closing the menu and forwards the URI at once, without waiting for the close
     * animation; headerListener must be set.
     */
    @Override
    public void launchUri(Context context, IPEPerson person, String uri, String title) {
        closeMenuThen(null, true);
        headerListener.launchUri(context, person, uri, title);
    }

    /**
     * Ignored while the listener is animating. The selected person must be in the user's list
     * (checked only when a list exists) and must not have a FAILED load; either failure shows a
     * toast and stops here. Otherwise the header switches to the person at once, and the menu
     * closes with a HeaderPersonSwapListener. newUser, from equals against the previous person, is
     * passed to that listener.
     */
    @Override
    public void onPersonSelected(IPEPerson person) {
        if (headerListener != null && headerListener.isAnimating()) {
            return;
        }
        if (userContext != null) {
            List<IPEPerson> pList = userContext.getPersonList();
            if (pList != null) {
                boolean validProxy = false;
                String id = person.getIdentifier();
                for (IPEPerson p : pList) {
                    if (p.getIdentifier().equals(id)) {
                        validProxy = true;
                        break;
                    }
                }

                if (!validProxy) {
                    String error = getContext().getString(R.string.wp_home_remote_proxies_lost_access_toast, person.getNickname());
                    Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        if (person.getFeatureLoadStatus() == IAuthenticationComponentAPI.FeatureLoadStatus.FAILED) {
            String error = getResources().getString(R.string.wp_home_remote_proxies_connection_error, person.getNickname());
            ToastUtil.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
            return;
        }

        boolean newUser = !person.equals(this.person);
        this.person = person;
        setPersonName(person);
        headerListener.onPersonSelected(person);
        updateWelcomeMessage(person);
        closeMenuThen(new HeaderPersonSwapListener(this, person, newUser), true);
    }

    /**
     * A person list with exactly one entry selects the "single" description; any other size, or a
     * null list, selects the general one. userContext must be set.
     */
    private void setPersonName(IPEPerson person) {
        if (userContext.getPersonList() != null && userContext.getPersonList().size() == 1) {
            proxySwitcher.setContentDescription(getResources().getString(R.string.wp_homepage_accessibility_viewing_chart_single, person.getNickname(getContext(), true)));
        } else {
            proxySwitcher.setContentDescription(getResources().getString(R.string.wp_homepage_accessibility_viewing_chart, person.getNickname(getContext(), true)));
        }
    }

    /**
     * The selected fact URL is run through the deep-link component when it is available, and the
     * facts are then closed without animation.
     */
    @Override
    public void onSelected(String url) {
        IDeepLinkComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (componentAPI != null) {
            componentAPI.execute(getContext(), url);
        }

        hideFunFacts(false);
    }

    /**
     * Expanded header height: the background's expanded height plus the top bar's natural height.
     */
    public int getExpandedHeight() {
        return headerHeight + getTopBarHeight();
    }

    /**
     * The label is measured with an AT_MOST width of this view's measured width and an unspecified
     * height, then one general margin is added above and one below. For example, a 60 px label
     * with a 16 px margin gives 92.
     */
    public int getHeaderLabelBottom() {
        welcomeMessageHolder.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST), 0);
        return welcomeMessageHolder.getMeasuredHeight() + 2 * getResources().getDimensionPixelSize(R.dimen.wp_general_margin);
    }

    public View getPatientImage() {
        return patientImage;
    }

    /**
     * Uses the override when one is set; otherwise the icon size.
     */
    private int getBackgroundCollapsedHeight() {
        return (int) ObjectUtils.firstNonNullOrDefault(backgroundCollapseHeightOverride, HomePageDimens.getIconSize(getContext()));
    }

    /**
     * Extra height a bottom-row search bar adds: one general margin plus the bar's height.
     */
    private int getBottomRowSearchBarAddedHeight() {
        return HomePageDimens.getGeneralMargin(getContext()) + getContext().getResources().getDimensionPixelSize(R.dimen.wp_header_search_bar_height);
    }

    /**
     * phoneMargin is the logo's inner edge moved four general margins toward the centre. distance
     * is twice the gap from the search container's centre to that point, so it is the widest bar
     * that stays centred without reaching the logo. If distance is below the minimum width, -1
     * sends the bar to the bottom row.
     */
    private float getTopRowSearchBarWidth() {
        int phoneMargin;

        int layoutDirection = getResources().getConfiguration().getLayoutDirection();
        if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            phoneMargin = poweredByEpicImage.getRight() + getResources().getDimensionPixelSize(R.dimen.wp_general_margin) * 4;
        } else {
            phoneMargin = poweredByEpicImage.getLeft() - getResources().getDimensionPixelSize(R.dimen.wp_general_margin) * 4;
        }

        int searchContainerPosition = wideSearchBarContainer.getLeft() + wideSearchBarContainer.getWidth() / 2;
        float distance = Math.abs(phoneMargin - searchContainerPosition) * 2;
        float escapeDistance = getResources().getDimensionPixelSize(R.dimen.wp_header_min_search_bar_width);

        //If the distance is less than the minimum search bar width, then put the search bar in the second row.
        if (distance < escapeDistance) {
            return -1;
        }

        // Looks for a narrower width aligned to the quick-link grid. The first and last positions
        // are dropped, and only positions right of the centre count. For each one, the width
        // reaching its far edge is tried first, then the width reaching its middle if the first is
        // wider than distance. A candidate is kept only when it lies between the current best and
        // distance. For example, with centre 500, distance 600, minimum 300, spacing 100 and
        // positions 520 and 620: 520 gives 240 (rejected) and 620 gives 440 (kept). Without any
        // match, the full distance is returned.
        boolean foundPoint = false;
        HomePageDimens.GridLayout2 layout = HomePageDimens.layoutQuickLinks(getContext(), getMeasuredWidth(), 6);
        float spacing = layout.getItemWidth();
        float[] rows = layout.getPositions();
        rows = Arrays.copyOfRange(rows, 1, rows.length - 1);

        for (float x : rows) {
            if (x > searchContainerPosition) {
                float firstPoint;

                float compPosition = x + spacing / 2f;
                firstPoint = Math.abs(compPosition + spacing / 2f - searchContainerPosition) * 2;
                if (firstPoint > distance) {
                    firstPoint = Math.abs(compPosition - searchContainerPosition) * 2;
                }

                if (firstPoint > escapeDistance && firstPoint < distance) {
                    foundPoint = true;
                    escapeDistance = firstPoint;
                }
            }
        }

        if (!foundPoint) {
            return distance;
        }

        return escapeDistance;
    }

    /**
     * Reapplies the current progress so the new collapsed height takes effect immediately.
     */
    public void setBackgroundCollapseHeightOverride(int heightOverride) {
        this.backgroundCollapseHeightOverride = heightOverride;
        setCollapseProgress(collapseProgress);
    }

    @Keep
    public void setCollapse(float progress) {
        setCollapseProgress(progress);
    }

    public void setHeaderListener(HeaderListener headerListener) {
        this.headerListener = headerListener;
    }

    public void setMenu(MenusLiveModel menu) {
        this.menu = menu;
    }

    public void setQuickLinksListener(QuickLinkListener quickLinksListener) {
        this.quickLinksListener = quickLinksListener;
    }

    public void setSearchBarListener(HeaderWebController searchBarListener) {
        this.searchBarListener = searchBarListener;
    }

    /**
     * Has effect only while fun facts are shown.
     */
    public void setTalkBackEnabled(boolean isEnabled) {
        if(composeView != null) {
            funFactsViewModel.setVisible(isEnabled);
        }
    }

    /**
     * Because initView lets the window draw under the system bars, this pads the welcome message
     * sideways and the top bar by the system-bar and cutout insets (the top bar gets an extra 8 dp
     * on each side). The listener receives the side and bottom insets as margins.
     */
    public void setWindowInsets(WindowInsetsCompat windowInsets) {
        Insets systemInsets = windowInsets.getInsets(
                WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

        welcomeMessageHolder.setPadding(systemInsets.left, welcomeMessageHolder.getPaddingTop(), systemInsets.right, 0);

        int padding = (int) UiUtil.convertDPtoPX(getContext(), 8f);
        topBar.setPadding(systemInsets.left + padding, padding, systemInsets.right + padding, padding);

        HeaderListener headerListener = this.headerListener;
        if (headerListener != null) {
            headerListener.setMargins(systemInsets.left, 0, systemInsets.right, systemInsets.bottom);
        }
    }

    /**
     * The static accessors give other code access to the listener, the menu button and image
     * creation without making those members public on instances.
     */
    public static HeaderListener getHeaderListener(HeaderView view) {
        return view.headerListener;
    }

    public static CoreButton getMenuButtonFor(HeaderView view) {
        return view.menuButton;
    }

    public static CollapsiblePersonImageView createPersonImageFor(HeaderView view, IPEPerson person) {
        return view.createPersonImage(person);
    }
}
