/*
 * Shows a day/week/month/year tab bar with a text line for the date range the selected tab covers,
 * ending today. The range to start on arrives as a tab position in the arguments, is turned back
 * into a range in onCreate, and setUpTabs selects its tab once the tabs are built. Each tab
 * selection passes through one listener, which stores the range, rewrites the range text and its
 * content description, and tells the host activity. The host must implement
 * OnDateRangeChangedListener, and the instance is retained, so its fields outlive each view and
 * are re-read when the view is rebuilt.
 */
package epic.mychart.android.library.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.google.android.material.tabs.TabLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.utilities.ColorHelper;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.ViewUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Fragment containing day/week/month/year tab bar.
 */

public class DayWeekMonthYearFragment extends MyChartFragment {

    /**
     * Bundle key whose value is a tab position from DayWeekMonthYear.getPosition, not the enum
     * itself; onCreate turns it back with DayWeekMonthYear.get.
     */
    private static final String ARG_DEFAULT_WHICH = "epic.mychart.android.library.fragments.DayWeekMonthYearFragment#ARG_DEFAULT_WHICH";

    public interface OnDateRangeChangedListener {
        void onRangeSelected(DayWeekMonthYear newRange);
    }

    private TabLayout tabLayout;
    private TextView rangeText;

    /**
     * Written on every tab selection, so when the retained fragment rebuilds its view, setUpTabs
     * selects the tab chosen last rather than the one passed in.
     */
    private DayWeekMonthYear defaultRange;
    /**
     * Captured once in onCreate; all range texts end at this moment, and it is not refreshed while
     * the fragment is retained.
     */
    private Date currentDate;
    private boolean rightToLeft;

    private OnDateRangeChangedListener listener;
    private TabLayout.OnTabSelectedListener tabSelectedListener;

    public static DayWeekMonthYearFragment newInstance(DayWeekMonthYear defaultWhich) {
        DayWeekMonthYearFragment frag = new DayWeekMonthYearFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DEFAULT_WHICH, defaultWhich.getPosition(LocaleUtil.isRightToLeft(frag.getContext())));
        frag.setArguments(args);
        return frag;
    }

    /**
     * Gets a display title for the passed DayWeekMonthYear and sets the matching content description
     * @param which DayWeekMonthYear to make a title for
     * @return A title for the DayWeekMonthYear
     */
    private String getTitleForWhich(DayWeekMonthYear which) {
        // Besides returning the title, each branch sets rangeText's content description as a side
        // effect, so rangeText must already be bound.
        String title;
        switch (which) {
            case DAY:
                title = DateUtil.formatDateOfType(getContext(), currentDate, DateUtil.DateFormatType.LONG_WITHOUT_YEAR);
                rangeText.setContentDescription(getString(R.string.wp_trackmyhealth_acc_display_range_today, title));
                break;
            case WEEK:
                // Get the date 7 days ago
                Calendar weekCalendar = Calendar.getInstance();
                weekCalendar.setTime(currentDate);
                weekCalendar.add(Calendar.DAY_OF_YEAR, -7);
                Date weekBeforeCurrentDate = weekCalendar.getTime();

                // Decide whether the year is needed. If this year is the same as the current, then we won't show the year
                DateUtil.DateFormatType displayFormat = DateUtil.DateFormatType.LONG_WITHOUT_YEAR;
                // The earlier date decides the format, and both ends then use it; with the current
                // date on January 3 the week starts on December 27 of the previous year, so both
                // dates show their year.
                if (!DateUtil.isSameYearAsNow(weekBeforeCurrentDate)) {
                    displayFormat = DateUtil.DateFormatType.LONG;
                }

                // Get the display values for each date
                String previousDateString = DateUtil.formatDateOfType(getContext(), weekBeforeCurrentDate, displayFormat);
                String currentDateString = DateUtil.formatDateOfType(getContext(), currentDate, displayFormat);

                // [x] - [y]
                title = getString(R.string.wp_day_week_month_year_from_to, previousDateString, currentDateString);

                // Content description for the displayed range
                rangeText.setContentDescription(getString(R.string.wp_trackmyhealth_acc_display_range, previousDateString, currentDateString));
                break;
            case MONTH:
                // Get the date 1 month ago
                Calendar monthCalendar = Calendar.getInstance();
                monthCalendar.setTime(currentDate);
                // Calendar clamps the day when the earlier month is shorter; March 31 becomes the
                // last day of February.
                monthCalendar.add(Calendar.MONTH, -1);
                Date monthBeforeCurrentDate = monthCalendar.getTime();

                // Decide whether the year is needed. If this year is the same as the current, then we won't show the year
                displayFormat = DateUtil.DateFormatType.LONG_WITHOUT_YEAR;
                if (!DateUtil.isSameYearAsNow(monthBeforeCurrentDate)) {
                    displayFormat = DateUtil.DateFormatType.LONG;
                }

                // Get the display values for each date
                previousDateString = DateUtil.formatDateOfType(getContext(), monthBeforeCurrentDate, displayFormat);
                currentDateString = DateUtil.formatDateOfType(getContext(), currentDate, displayFormat);

                // [x] - [y]
                title = getString(R.string.wp_day_week_month_year_from_to, previousDateString, currentDateString);

                // Content description for the displayed range
                rangeText.setContentDescription(getString(R.string.wp_trackmyhealth_acc_display_range, previousDateString, currentDateString));
                break;
            // Any value not matched above falls through to the YEAR branch, whose two ends always
            // lie in different years, so LONG is used without a check.
            default:
            case YEAR:
                // Get the date 1 year ago
                Calendar yearCalendar = Calendar.getInstance();
                yearCalendar.setTime(currentDate);
                yearCalendar.add(Calendar.YEAR, -1);
                Date yearBeforeCurrentDate = yearCalendar.getTime();

                // [x] - [y]
                displayFormat = DateUtil.DateFormatType.LONG;
                previousDateString = DateUtil.formatDateOfType(getContext(), yearBeforeCurrentDate, displayFormat);
                currentDateString = DateUtil.formatDateOfType(getContext(), currentDate, displayFormat);
                title = getString(R.string.wp_day_week_month_year_from_to, previousDateString, currentDateString);

                // Content description for the displayed range
                rangeText.setContentDescription(getString(R.string.wp_trackmyhealth_acc_display_range, previousDateString, currentDateString));
        }
        return title;
    }

    /**
     * Notifies the listener that the range has changed.
     * @param which The new range.
     */
    private void notifyListener(DayWeekMonthYear which) {
        // listener is set only between onAttach and onDetach, and tab selections arrive while the
        // view exists, which is inside that span.
        listener.onRangeSelected(which);
    }

    /**
     * Updates the range text field to reflect the new range
     * @param range The new range
     */
    private void updateRangeText(DayWeekMonthYear range) {
        String dateString = getTitleForWhich(range);
        rangeText.setText(dateString);
        rangeText.setVisibility(View.VISIBLE);
    }

    /**
     * Gets the content descriptions for the tabs
     */
    private int[] getTabContentDescriptions() {
        // Index i matches tab position i and the title at the same index in getTabTitles, so both
        // arrays must keep the same order.
        int[] titleIds;

        if (rightToLeft) {
            titleIds = new int[]{
                    R.string.wp_trackmyhealth_acc_display_year,
                    R.string.wp_trackmyhealth_acc_display_month,
                    R.string.wp_trackmyhealth_acc_display_week,
                    R.string.wp_trackmyhealth_acc_display_today};
        } else {
            titleIds = new int[]{
                    R.string.wp_trackmyhealth_acc_display_today,
                    R.string.wp_trackmyhealth_acc_display_week,
                    R.string.wp_trackmyhealth_acc_display_month,
                    R.string.wp_trackmyhealth_acc_display_year};
        }

        return titleIds;
    }

    private int[] getTabTitles() {
        int[] titleIds;
        if (rightToLeft) {
            // In right-to-left layouts the order is reversed, so position 0 is the year tab;
            // DayWeekMonthYear.get and getPosition take rightToLeft to map between positions and
            // ranges.
            titleIds = new int[]{
                    R.string.wp_day_week_month_year_tab_year,
                    R.string.wp_day_week_month_year_tab_month,
                    R.string.wp_day_week_month_year_tab_week,
                    R.string.wp_day_week_month_year_tab_day};
        } else {
            titleIds = new int[]{
                    R.string.wp_day_week_month_year_tab_day,
                    R.string.wp_day_week_month_year_tab_week,
                    R.string.wp_day_week_month_year_tab_month,
                    R.string.wp_day_week_month_year_tab_year};
        }

        return titleIds;
    }

    private void setUpTabs() {

        // Unselected tab text uses this color; selected text and the indicator use black unless
        // the organization theme supplies a branded color.
        int green = ColorHelper.getColorOrBlack(getContext(), R.color.wp_TabBarItemColor);
        int selectedColor = ColorHelper.getColorOrBlack(getContext(), R.color.wp_Black);

        final IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            selectedColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TAB_BAR_SELECTED_ITEM_COLOR);
        }

        tabLayout.setBackground(ViewUtil.getTabBarBackground(getContext()));
        tabLayout.setSelectedTabIndicatorColor(selectedColor);
        tabLayout.setTabTextColors(green, selectedColor);

        int[] titleIds = getTabTitles();
        int[] contentDescriptionIds = getTabContentDescriptions();

        // Assumes the two arrays have equal length, four entries each.
        for (int i = 0; i < titleIds.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(titleIds[i]);
            tab.setContentDescription(contentDescriptionIds[i]);
            tabLayout.addTab(tab);
        }

        tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Reads the position from the layout instead of the tab argument, then maps it to
                // a range for the current text direction.
                DayWeekMonthYear newSelection = DayWeekMonthYear.get(tabLayout.getSelectedTabPosition(), rightToLeft);
                defaultRange = newSelection;
                updateRangeText(newSelection);
                notifyListener(newSelection);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // nothing to do here
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // nothing to do here
            }
        };
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        // Selecting the range fires the listener above, updating the text and notifying the host
        // once at start; the listener must be added first for that to happen. The first tab is
        // already selected by addTab, so for it the host is notified directly.
        int defaultPosition = defaultRange.getPosition(rightToLeft);
        if (tabLayout.getSelectedTabPosition() == defaultPosition) {
            notifyListener(defaultRange);
        }
        // When the default is the first tab, select does nothing new, which is why the branch
        // above notifies the host itself.
        selectTab(defaultPosition);
    }

    /**
     * Does nothing before the view and its tabs exist; index must be a valid tab position, 0 to 3.
     */
    public void selectTab(int index) {
        if (tabLayout != null) {
            tabLayout.getTabAt(index).select();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails fast if the host cannot take range changes. super.onAttach also records the host
        // when it is an EventListener.
        if (context instanceof OnDateRangeChangedListener) {
            listener = (OnDateRangeChangedListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement " + OnDateRangeChangedListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps defaultRange, currentDate and rightToLeft across
        // configuration changes, while the view and tabs are rebuilt each time.
        setRetainInstance(true);
        rightToLeft = LocaleUtil.isRightToLeft(getContext());
        if (getArguments() != null) {
            int defaultWhichId = getArguments().getInt(ARG_DEFAULT_WHICH);
            // setUpTabs reads defaultRange without a null check, so the fragment is expected to be
            // created through newInstance with its argument.
            defaultRange = DayWeekMonthYear.get(defaultWhichId, rightToLeft);
        }
        currentDate = new Date();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.wp_day_week_month_year, container, false);

        // Set up range text field
        rangeText = (TextView) fragView.findViewById(R.id.wp_day_week_month_year_text);
        // Fills the text for the first tab, year in right-to-left and day otherwise, which matches
        // the tab addTab selects first; setUpTabs then replaces it if the default range differs.
        updateRangeText(rightToLeft ? DayWeekMonthYear.YEAR : DayWeekMonthYear.DAY);

        // Set up tab bar
        tabLayout = (TabLayout) fragView.findViewById(R.id.wp_day_week_month_year_tablayout);
        // Must run after rangeText is bound, since selecting the default tab updates that text.
        setUpTabs();

        final IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if(theme != null) {
            int selectedColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TAB_BAR_SELECTED_ITEM_COLOR);
            rangeText.setTextColor(selectedColor);
        }

        return fragView;
    }

    @Override
    public void onDestroyView() {
        // The retained fragment outlives this TabLayout; removing the listener stops it from
        // updating a dead view, and setUpTabs adds a fresh one on the next view.
        tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the activity so the retained fragment does not hold it after
        // detaching.
        listener = null;
    }
}
