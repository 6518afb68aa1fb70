package com.brivitra.patientengagement.homepage.onboarding;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.homepage.R;

/**
 * A view that pages through the onboarding screens with a dot indicator.
 */
public class OnboardingView extends RelativeLayout
        implements ViewPager.OnPageChangeListener, SkipListener, OnboardingPageCallback {

    public ViewPager pager;
    public ViewGroup dotContainer;
    public OnboardingHeaderView headerView;
    public OnboardingPagerAdapter pagerAdapter;
    public UserContext userContext;
    public OnboardingCompletionListener listener;
    public IComponentHost componentHost;
    /**
     * Pager position of the visible page. In RTL the page order is reversed, so the first page has
     * the highest index.
     */
    public int currentPage = 0;

    public OnboardingView(Context context) {
        super(context);
        setComponentHost(context);
    }

    public OnboardingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setComponentHost(context);
    }

    public OnboardingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setComponentHost(context);
    }

    /**
     * Apply colors from organization theme
     */
    private void applyBackground() {
        if (userContext != null && userContext.getOrganization() != null) {
            IPETheme currentTheme = userContext.getOrganization().getTheme();
            if (currentTheme == null) return;

            // The branded header color fills the whole view, which is why the header uses white
            // text on a transparent background.
            setBackgroundColor(currentTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR));
        }
    }

    /**
     * Update the UI to show the current onboarding page being displayed.
     */
    private void updateIndicators() {
        // Get the page number of the total pages (starts at 1)
        dotContainer.setContentDescription(getResources().getString(
                R.string.wp_homepage_accessibility_onboarding_page_control,
                Integer.toString(currentPage + 1), Integer.toString(pagerAdapter.getCount())));

        // Without a theme the dot colors stay as buildDots set them; only the description is
        // updated.
        if (userContext == null || userContext.getOrganization() == null) return;
        if (userContext.getOrganization().getTheme() == null) return;

        int pageIndex;
        int highlightColor = Color.DKGRAY;
        int defaultColor = Color.GRAY;

        for (pageIndex = 0; pageIndex < pagerAdapter.getCount(); pageIndex++) {

            ImageView dot = (ImageView) dotContainer.getChildAt(pageIndex);

            // Dot order needs to be highlighted appropriately
            int focusIndex = pageIndex;
            if (LocaleUtil.isRightToLeft(getContext())) {
                // In RTL the pages are reversed, so page index i is shown by dot count-1-i; with 4
                // pages, page 3 lights dot 0.
                focusIndex = (pagerAdapter.getCount() - 1) - currentPage;
            } else {
                focusIndex = currentPage;
            }

            dot.setColorFilter(focusIndex == pageIndex ? highlightColor : defaultColor);
        }
    }

    private void initViews() {
        headerView = findViewById(R.id.wp_onboarding_header);
        pager = findViewById(R.id.wp_onboarding_pager);
        dotContainer = findViewById(R.id.wp_dot_container);

        applyBackground();

        // Allow TalkBack to read screen if it is enabled
        if (AccessibilityUtil.isTalkBackEnabled(getContext())) {
            announceForAccessibility(
                    getResources().getString(R.string.wp_homepage_accessibility_onboarding_announcement));
        }

        setupPager();
        // In RTL the first logical page is the last adapter item, so the pager starts at the end.
        if (LocaleUtil.isRightToLeft(getContext())) {
            pager.setCurrentItem(pagerAdapter.getCount() - 1);
            currentPage = pagerAdapter.getCount() - 1;
        }

        // Built after currentPage is set so the starting dot is highlighted.
        buildDots();
        pager.addOnPageChangeListener(this);
        headerView.setVisibility(View.VISIBLE);

        // Without a user context the header stays unbound and skip does nothing.
        if (userContext != null) {
            headerView.bind(userContext, this);
        }
    }

    /**
     * Set up the pager adapter with an ordered list of supported pages.
     */
    private void setupPager() {
        // The context must be an AppCompatActivity or this cast throws.
        pagerAdapter = new OnboardingPagerAdapter(((AppCompatActivity) getContext()).getSupportFragmentManager());

        OnboardingPage page0 = MyChartOnboardingPageFactory.create(userContext, true, false);
        page0.setCallback(this);
        page0.setComponentHost(componentHost);

        OnboardingPage page1 = ShareOnboardingPageFactory.create(userContext, false, false);
        page1.setCallback(this);
        page1.setComponentHost(componentHost);

        // With no proxy subjects the subjects page is marked last and the proxy page is left out.
        boolean hasProxySubjects = userContext.hasProxySubjects();
        OnboardingPage page2 = OnboardingSubjectsPageFactory.create(userContext, false,
                !(hasProxySubjects));
        page2.setCallback(this);
        page2.setComponentHost(componentHost);

        OnboardingPage page3 = OnboardingProxyPageFactory.create(userContext, false, true);
        page3.setCallback(this);
        page3.setComponentHost(componentHost);

        // If this is a RTL language, then we add pages in reverse-order
        if (LocaleUtil.isRightToLeft(getContext())) {
            if (hasProxySubjects) {
                pagerAdapter.addPage(page3);
            }
            pagerAdapter.addPage(page2);
            pagerAdapter.addPage(page1);
            pagerAdapter.addPage(page0);
        } else {
            pagerAdapter.addPage(page0);
            pagerAdapter.addPage(page1);
            pagerAdapter.addPage(page2);
            if (hasProxySubjects) {
                pagerAdapter.addPage(page3);
            }
        }

        pager.setAdapter(pagerAdapter);
    }

    private void buildDots() {
        dotContainer.removeAllViews();
        dotContainer.setVisibility(View.VISIBLE);

        // Compute scaled dimension to use for dot view padding
        int distancePx = 2 * (int) getResources().getDisplayMetrics().density; //convert dp to px

        int dotIterator;
        for (dotIterator = 0; dotIterator < pagerAdapter.getCount(); dotIterator++) {
            ImageView dot = new ImageView(getContext());

            // Highlight dots based on RTL or not
            int focusIndex = dotIterator;
            if (LocaleUtil.isRightToLeft(getContext())) {
                focusIndex = (pagerAdapter.getCount() - 1) - currentPage;
            } else {
                focusIndex = currentPage;
            }
            dot.setImageResource(focusIndex == dotIterator ? R.drawable.wp_dot_indicator_full : R.drawable.wp_dot_indicator_empty);

            dot.setPadding(distancePx, distancePx, distancePx, distancePx);
            dotContainer.addView(dot);
        }
        updateIndicators();
    }

    private void setComponentHost(Context context) {
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost) context;
        }
    }

    /**
     * Marks the provided onboarding version as complete
     */
    private void setOnboardingComplete(String onboardingVersionComplete) {
        // The preference holds the completed onboarding version string; an empty or missing value
        // means not yet complete.
        SharedPreferences sharedPreferences =
                getContext().getApplicationContext().getSharedPreferences("isOnboardingComplete", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("isOnboardingComplete", onboardingVersionComplete);
        editor.apply();
    }

    /**
     * Change the page that is currently visible in the pager.
     */
    @Override
    public void goToPrevious() {
        if (LocaleUtil.isRightToLeft(getContext())) {
            // In RTL the previous page has a higher adapter index.
            pager.setCurrentItem(currentPage + 1);
        } else {
            pager.setCurrentItem(currentPage - 1);
        }
    }

    /**
     * Initializes the view and binds the user context
     */
    public void bind(UserContext userContext, OnboardingCompletionListener listener) {
        this.userContext = userContext;
        this.listener = listener;

        initViews();
    }

    @Override
    public void onSkipped() {
        finishOnboarding();
    }

    @Override
    public void finishOnboarding() {
        // Stores the completion version before notifying, so onboarding is recorded as complete
        // even without a listener.
        setOnboardingComplete("9.6.4");
        if (listener != null) {
            listener.onCompleted(userContext.hasProxySubjects());
        }
    }

    /**
     * Go back if possible.
     *
     * @return False if the current page is the first page; True otherwise
     */
    public boolean goBackIfPossible() {
        if (LocaleUtil.isRightToLeft(getContext())) {
            // In RTL the first logical page is the last adapter item.
            if (pager.getCurrentItem() == pagerAdapter.getCount() - 1)
                return false;
        } else {
            if (pager.getCurrentItem() == 0)
                return false;
        }

        goToPrevious();
        return true;
    }

    /**
     * Get the page that is currently visible in the pager.
     *
     * @return Current position of the visible page in the pager.
     */
    public int getCurrentPosition() {
        // Clamps currentPage after the page count has shrunk, such as after pages are rebuilt.
        if (currentPage >= pagerAdapter.getCount()) {
            currentPage = pagerAdapter.getCount() - 1;
        }
        return currentPage;
    }

    /**
     * Change the page that is currently visible in the pager.
     */
    @Override
    public void next() {
        if (LocaleUtil.isRightToLeft(getContext())) {
            pager.setCurrentItem(currentPage - 1);
        } else {
            pager.setCurrentItem(currentPage + 1);
        }
    }

    /**
     * Rebuild the pages when the configuration changes
     *
     * @param newConfig The new device configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Pages and adapter are rebuilt, but the dots are not, so their count follows the earlier
        // build.
        setupPager();
        pager.setCurrentItem(currentPage);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // We don't need to do anything on page scrolled
    }

    @Override
    public void onPageSelected(int newPage) {
        // We do not need to update any indicators if the page selected is the same as the previous selection
        if (newPage == currentPage) return;

        // Unselect the dot indicator of the current page
        int unselectPage = getCurrentPosition();
        // Dots are mapped in reverse in RTL, as in updateIndicators.
        int unselectIndex = unselectPage;
        if (LocaleUtil.isRightToLeft(getContext())) {
            unselectIndex = (pagerAdapter.getCount() - 1) - unselectPage;
        }

        // getChildAt returns null for an index with no dot, so both dot updates are guarded.
        ImageView unselectingDot = (ImageView) dotContainer.getChildAt(unselectIndex);
        if (unselectingDot != null) {
            unselectingDot.setImageResource(R.drawable.wp_dot_indicator_empty);
        }

        // Now we want to select the dot of the new page
        currentPage = newPage;
        int selectPage = getCurrentPosition();
        int selectDot = selectPage;
        if (LocaleUtil.isRightToLeft(getContext())) {
            selectDot = (pagerAdapter.getCount() - 1) - selectPage;
        }
        ImageView selectingDot = (ImageView) dotContainer.getChildAt(selectDot);
        if (selectingDot != null) {
            selectingDot.setImageResource(R.drawable.wp_dot_indicator_full);
        }

        // Dont forget to update the pager indicator content description as well
        updateIndicators();

        // Focus on the skip button
        headerView.sendFocusEvent();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // We dont need to do anything on page scrolled state changed
    }

    /***
     * Returns true when homepage onboarding is suppressed for the organization or a completed onboarding
     * version has been stored.
     */
    public static boolean shouldShowOnboarding(Context context, UserContext userContext) {
        // Returns true when onboarding is suppressed for the organization; shouldShowOnboarding
        // does not return true for "show".
        if (userContext.getOrganization().shouldSuppressHomepageOnboarding(context)) {
            return true;
        } else {
            SharedPreferences sharedPreferences =
                    context.getApplicationContext().getSharedPreferences("isOnboardingComplete", Context.MODE_PRIVATE);
            String isOnboardingComplete = sharedPreferences.getString("isOnboardingComplete", "");

            // Compares references to the default literal, so a stored string equal to "" but not
            // the same object still counts as complete.
            return isOnboardingComplete != "";
        }
    }
}
