package com.brivitra.patientengagement.core.onboarding;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The class that holds the other Onboarding related views.
 */
public class OnboardingView extends RelativeLayout implements ViewPager.OnPageChangeListener, IOnboardingHeaderListener, IOnboardingPageFragmentListener {

    /**
     * The listeners notified when the Onboarding flow is dismissed.
     */
    private List<IOnboardingListener> _listeners;

    /**
     * The index of the current page.
     */
    private int _currentPosition = 0;

    /**
     * User context for appearance-related context
     */
    protected UserContext _userContext;

    /**
     * The view holding the Onboarding page fragments.
     */
    private ViewPager _pager;

    /**
     * The {@link OnboardingHeaderView}.
     */
    private OnboardingHeaderView _headerView;

    /**
     * The {@link ViewGroup} holding the page view dots.
     */
    private ViewGroup _dotContainer;

    /**
     * The adapter for our {@link ViewPager}.
     */
    protected OnboardingAdapter _adapter;

    /**
     * The list of fragments to be added to the adapter.
     */
    private List<Fragment> _adapterFragmentList;

    /**
     * The base fragment manager.
     */
    protected FragmentManager _fragmentManager;

    /**
     * The component host for implementing embedded component activities.
     */
    protected IComponentHost _componentHost;

    /**
     * {@inheritDoc}
     */
    public OnboardingView(Context context) {
        super(context);
        // Kept only when the context itself implements IComponentHost; otherwise the host stays
        // null.
        setComponentHost(context);
    }

    /**
     * Method to initialize the onboarding view for if it is provided a fragment manager
     *
     * @param userContext the user context to be used for formatting
     * @param listener the listener for this view
     * @param fragmentManager the specific fragment manager to be used for the view pager adapter
     */
    public void setUpView(UserContext userContext, IOnboardingListener listener, FragmentManager fragmentManager) {
        // Must be set before the two-argument setUpView, because setUpAdapter only falls back to
        // the activity's manager when this is null.
        _fragmentManager = fragmentManager;
        setUpView(userContext, listener);
    }

    /**
     * Method to initialize the onboarding view
     *
     * @param userContext the user context to be used for formatting
     * @param listener the listener for this view
     */
    public void setUpView(UserContext userContext, IOnboardingListener listener){
        _userContext = userContext;
        // A new list replaces any earlier one, so listeners added before a second setUpView call
        // are dropped.
        _listeners = new ArrayList<>();
        _listeners.add(listener);

        initView();
    }

    /**
     * {@inheritDoc}
     */
    public OnboardingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setComponentHost(context);
    }

    /**
     * {@inheritDoc}
     */
    public OnboardingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setComponentHost(context);
    }

    private void addAdapterFragments(boolean shouldReverseForRtl) {
        // The list is reversed in place, so the caller's list changes too; a second reverse would
        // restore LTR order, which is why onConfigurationChanged passes false.
        if (LocaleUtil.isRightToLeft(getContext()) && shouldReverseForRtl) {
            Collections.reverse(_adapterFragmentList);
        }

        for (Fragment currentFragment : _adapterFragmentList) {
            _adapter.addFragment(currentFragment);
        }
    }

    private void applyTheme() {
        if (_userContext != null && _userContext.getOrganization() != null) {
            IPETheme theme = _userContext.getOrganization().getTheme();

            if (theme != null) {
                setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR));
            }
        }
    }

    /**
     * Handles coloring the page view dots.
     * Colors the current page's dot darker than the others, mirrored in RTL.
     */
    private void colorDots() {
        // 0-indexed page position needs to be increased by one for VoiceOver
        _dotContainer.setContentDescription(
                getResources().getString(
                        R.string.wp_core_accessibility_onboarding_page_control,
                        Integer.toString(_currentPosition + 1),
                        Integer.toString(_adapter.getCount())));

        // The content description is always updated, but dots are tinted only when a theme exists.
        if (_userContext != null && _userContext.getOrganization() != null && _userContext.getOrganization().getTheme() != null) {
            for (int i = 0; i < _adapter.getCount(); i++) {
                ImageView dot = (ImageView) _dotContainer.getChildAt(i);

                if (LocaleUtil.isRightToLeft(getContext())) {
                    // In RTL, pages are stored reversed and dots are mirrored back. With 4 pages
                    // and position 3, dot 0 is the current one.
                    if (i == (_adapter.getCount() - 1) - _currentPosition) {
                        dot.setColorFilter(Color.DKGRAY);
                    } else {
                        dot.setColorFilter(Color.GRAY);
                    }
                } else {
                    if (i == _currentPosition) {
                        dot.setColorFilter(Color.DKGRAY);
                    } else {
                        dot.setColorFilter(Color.GRAY);
                    }
                }
            }
        }
    }

    private void initView() {
        _headerView = findViewById(R.id.wp_onboarding_header);
        _pager = findViewById(R.id.wp_onboarding_pager);
        _dotContainer = findViewById(R.id.wp_dot_container);

        applyTheme();
        setUpAdapter(true);

        if (LocaleUtil.isRightToLeft(getContext())) {
            // The reversed list puts the first page last, so RTL starts at the highest index. With
            // 4 pages this is item 3.
            _pager.setCurrentItem(_adapter.getCount() - 1);
            _currentPosition = _adapter.getCount() - 1;
        }

        // Called after the RTL start position is set, so the correct dot is drawn full from the
        // beginning.
        setUpDots();
        _pager.addOnPageChangeListener(this);

        _headerView.setVisibility(VISIBLE);

        if (_userContext != null) {
            _headerView.setUpContent(_userContext, OnboardingView.this);
        }
    }

    private void setComponentHost(Context context) {
        if (context instanceof IComponentHost) {
            _componentHost = (IComponentHost) context;
        }
    }

    /**
     * Sets up the adapter for the view pager.
     */
    private void setUpAdapter(boolean shouldReverseForRtl){
        // Without a given manager, the context is cast to AppCompatActivity, so this view needs
        // that kind of context.
        FragmentManager topMostManager = (_fragmentManager == null) ? ((AppCompatActivity)getContext()).getSupportFragmentManager() : _fragmentManager;
        _adapter = new OnboardingAdapter(topMostManager);
        addAdapterFragments(shouldReverseForRtl);
        _pager.setAdapter(_adapter);
    }

    /**
     * Handles placing and coloring the page view dots.
     * The current page's dot is shown full, the others empty, mirrored in RTL.
     */
    private void setUpDots() {
        // A single page shows no dots, and the container keeps its layout visibility.
        if (_adapter.getCount() == 1) {
            return;
        }

        _dotContainer.removeAllViews();
        _dotContainer.setVisibility(VISIBLE);

        // Padding is 2 dp in pixels; the density is cut to a whole number first, so a density of
        // 2.75 gives 4 px, not 5.5.
        int imageSize = 2 * (int) getResources().getDisplayMetrics().density;

        for (int i = 0; i < _adapter.getCount(); i++) {
            ImageView image = new ImageView(getContext());

            if (LocaleUtil.isRightToLeft(getContext())) {
                if (i == (_adapter.getCount() - 1) - _currentPosition) {
                    image.setImageResource(R.drawable.wp_dot_indicator_full);
                } else {
                    image.setImageResource(R.drawable.wp_dot_indicator_empty);
                }
            } else {
                if (i == _currentPosition) {
                    image.setImageResource(R.drawable.wp_dot_indicator_full);
                } else {
                    image.setImageResource(R.drawable.wp_dot_indicator_empty);
                }
            }

            image.setPadding(imageSize, imageSize, imageSize, imageSize);

            _dotContainer.addView(image);
        }
        colorDots();
    }

    /**
     * Adds a listener to this view's list of listeners.
     *
     * @param listener The listener.
     */
    public void addAdditionalListener(IOnboardingListener listener) {
        _listeners.add(listener);
    }


    /**
     * Backs up the view pager by one page.
     */
    @Override
    public void back() {
        if (LocaleUtil.isRightToLeft(getContext())) {
            // In RTL the first page is the last index, so back from there ends the flow, as back
            // from index 0 does in LTR.
            if (_pager.getCurrentItem() == _pager.getAdapter().getCount() - 1) {
                dismissPager(false);
                return;
            }
        } else {
            if (_pager.getCurrentItem() == 0) {
                dismissPager(false);
                return;
            }
        }

        if (LocaleUtil.isRightToLeft(getContext())) {
            // Index moves opposite to reading order because RTL pages are stored reversed.
            _pager.setCurrentItem(_currentPosition + 1);
        } else {
            _pager.setCurrentItem(_currentPosition - 1);
        }
    }

    @Override
    public void dismissPager(boolean shouldShowTransition) {
        if (!_listeners.isEmpty()) {
            for (IOnboardingListener currentListener : _listeners) {
                currentListener.onboardingDismissed(shouldShowTransition);
            }
        }
    }

    /**
     * Makes the skip button on the header view visible.
     *
     * @param skipString The {@link String} to be shown on the skip button.
     */
    public void enableSkipButton(String skipString) {
        _headerView.enableSkipButton(skipString);
    }


    /**
     * Gets the current position.
     * Clamps the current page index so it is not larger than the last page index.
     *
     * @return The current position.
     */
    public int getCurrentPosition() {
        // Clamps and also writes back, so a position left past the end after the adapter shrinks
        // is corrected for good.
        if (_currentPosition >= _adapter.getCount()) {
            _currentPosition = _adapter.getCount() - 1;
        }

        return _currentPosition;
    }

    /**
     * Gets the onboarding header view.
     *
     * @return The {@link OnboardingHeaderView}.
     */
    public OnboardingHeaderView getHeaderView() { return _headerView; }

    /**
     * Handles what should happen when the back button in the action bar is pressed.
     *
     * @return Whether or not the back button should perform its default action.
     */
    public boolean handleBackButton() {
        if (_pager == null) {
            return false;
        }

        if (LocaleUtil.isRightToLeft(getContext())) {
            // Returning false on the first page leaves the system back action to the caller, while
            // back() would dismiss the flow.
            if (_pager.getCurrentItem() == _adapter.getCount() - 1) {
                return false;
            }
        } else {
            if (_pager.getCurrentItem() == 0) {
                return false;
            }
        }

        back();

        return true;
    }

    /**
     * Progresses the view pager by one page.
     */
    @Override
    public void next() {
        if (LocaleUtil.isRightToLeft(getContext())) {
            // Stored order is reversed in RTL, so moving forward lowers the index.
            _pager.setCurrentItem(_currentPosition - 1);
        } else {
            _pager.setCurrentItem(_currentPosition + 1);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The fragment list was already reversed when first set up, so reversing again would undo
        // RTL order.
        boolean shouldReverseForRtl = false;
        setUpAdapter(shouldReverseForRtl);

        // Restores the page shown before the adapter was rebuilt.
        _pager.setCurrentItem(_currentPosition);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (position != _currentPosition) {
            // Reads the old position through the clamp so an index past the end cannot look up a
            // dot that does not exist.
            int currentPagePosition = getCurrentPosition();
            // for RTL we need to set up the array opposite as that all the children in the tab layout are going to be reversed
            // in order to compensate for the reversed index for the children we need to reverse it for the index to make sure we have the correct dot
            int headerArrayPosition = currentPagePosition;

            if (LocaleUtil.isRightToLeft(getContext())) {
                headerArrayPosition = (_adapter.getCount() - 1) - currentPagePosition;
            }

            // getChildAt returns null when the index is out of range, for example with no dots on
            // a single page, hence the null check.
            ImageView dotImageView = ((ImageView) _dotContainer.getChildAt(headerArrayPosition));

            if (dotImageView != null) {
                dotImageView.setImageResource(R.drawable.wp_dot_indicator_empty);
            }

            // The state is updated only after the old dot is emptied, since that step needs the
            // old index.
            _currentPosition = position;
            currentPagePosition = getCurrentPosition();

            headerArrayPosition = currentPagePosition;

            if (LocaleUtil.isRightToLeft(getContext())) {
                headerArrayPosition = (_adapter.getCount() - 1) - currentPagePosition;
            }

            dotImageView = ((ImageView) _dotContainer.getChildAt(headerArrayPosition));

            if (dotImageView != null) {
                dotImageView.setImageResource(R.drawable.wp_dot_indicator_full);
            }

            colorDots();

            // Moves accessibility focus to skip on every page change.
            _headerView.focusSkip();
        }
    }


    /**
     * Sets the list of content fragments to be added to the adapter.
     *
     * @param adapterFragmentList The list of fragments.
     */
    public void setAdapterFragmentList(List<Fragment> adapterFragmentList) {
        _adapterFragmentList = adapterFragmentList;
    }

    /**
     * Updates the padding for the header view of this view.
     *
     * @param spaceStart The padding to be applied in the view direction depending on its RTL or LTR.
     * @param spaceTop The top padding to be added.
     * @param spaceEnd The padding to be applied at the end of the view direction, the opposite from spaceStart.
     * @param spaceBottom The bottom padding to be added.
     */
    public void setHeaderPadding(int spaceStart, int spaceTop, int spaceEnd, int spaceBottom) {
        _headerView.setHeaderPadding(spaceStart, spaceTop, spaceEnd, spaceBottom);
    }

    /**
     * Dismisses the Onboarding flow.
     */
    @Override
    public void skipTapped() {
        dismissPager(false);
    }
}
