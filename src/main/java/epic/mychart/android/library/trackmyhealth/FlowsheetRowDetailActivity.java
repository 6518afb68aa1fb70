package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.fragments.DateSelectionFragment;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.ColorUtil2;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.SessionUtil;

import java.util.Calendar;

/**
 * An activity that displays a list of the readings for a particular row in a flowsheet.
 */
public class FlowsheetRowDetailActivity extends TitledMyChartActivity
        implements DateSelectionFragment.DateSelectionListener, DatePickerFragment.DateSetListener {

    /** The flowsheet row with this row's readings. */
    private FlowsheetRowWithReadings flowsheetRow;

    /** The flowsheet that contains this row. */
    private Flowsheet flowsheet;

    /** The ID of the row whose readings should be displayed. */
    private String flowsheetRowId;

    /** The buttons displayed in the action bar. */
    private Button[] dayButtons = new Button[4];

    /** The container for the buttons in the action bar. */
    private LinearLayout buttonContainer;

    /** True if the device is currently using landscape orientation. */
    private boolean isLandscape;

    /** True if the device is set to a right-to-left language, false if not. */
    private boolean isRightToLeft;

    /** The fragment containing the reading information. */
    private FlowsheetRowDetailFragment detailFragment;

    /** The container for the fragment */
    private FrameLayout fragmentContainer;

    /**
     * Runs after onCreate has filled flowsheetRow, so a missing row for the given ID fails here at
     * getName rather than later.
     */
    @Override
    public void initializeLayout() {
        //Find the fragment container and add a margin so the fragment doesn't overlap the appbar
        fragmentContainer = (FrameLayout) findViewById(R.id.wp_general_fragment_container);
        // The app bar height is unknown until the first measure, so the margin is set just before
        // the first draw instead of here.
        fragmentContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Returning true lets the frame draw without a margin; the listener stays
                // registered and tries again on the next pre-draw.
                if (appBarLayout == null) {
                    return true;
                }

                // Removed before changing layout so the requestLayout below does not fire this
                // listener again.
                fragmentContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) fragmentContainer.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, appBarLayout.getMeasuredHeight());
                fragmentContainer.requestLayout();

                return true;
            }
        });

        String title = flowsheetRow.getName();
        String unit = flowsheetRow.getUnit();
        // Exact class match, so a subclass of the insulin row would take the unit branch instead
        // of the fixed units label.
        if (flowsheetRow.getClass() == FlowsheetInsulinRowWithReadings.class) {
            title = getString(R.string.wp_flowsheet_row_detail_title_with_unit, title, getString(R.string.wp_trackmyhealth_units));
        } else if (!StringUtils.isNullOrWhiteSpace(unit)) {
            title = getString(R.string.wp_flowsheet_row_detail_title_with_unit, title, unit);
        }

        setTitle(title);

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragment, and reusing it
        // avoids adding a second copy on top of it.
        detailFragment = (FlowsheetRowDetailFragment) fm.findFragmentById(R.id.wp_general_fragment_container);
        if (detailFragment == null) {
            detailFragment = FlowsheetRowDetailFragment.newInstance(flowsheet, flowsheetRowId);
        }

        if (!detailFragment.isAdded()) {
            fm.beginTransaction()
                    .add(R.id.wp_general_fragment_container, detailFragment)
                    .commit();
        }

        // buttonContainer is assigned in setUpActionBarButtons, so that method must have run first
        // or this call fails on a null container.
        updateButtonContainerVisibility();
    }

    /** {@inheritDoc} */
    @Override
    public int getLayoutResId() {
        return R.layout.wp_general_fragment_container;
    }

    /** Callback to update the fragment when a new period is selected. */
    @Override
    public void onPeriodSelected(DayWeekMonthYear selectedPeriod) {
        if ((detailFragment != null) && detailFragment.isAdded()) {
            detailFragment.onPeriodSelected(selectedPeriod);
        }

        // The tab index is flipped for right-to-left layouts to match the reversed button order
        // built in setUpActionBarButtons.
        selectTab(selectedPeriod.getPosition(isRightToLeft));
    }

    /*
   * Activity Callbacks
   */
    /** {@inheritDoc} */
    @Override
    public void saveState(Bundle outState) {}

    /** {@inheritDoc} */
    @Override
    public void loadState(Bundle savedInstanceState) {}

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captured once here and kept current in onConfigurationChanged, which the button
        // visibility depends on.
        isLandscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

        flowsheet = getIntent().getParcelableExtra(EXTRA_FLOWSHEET);
        flowsheetRowId = getIntent().getStringExtra(EXTRA_FLOWSHEET_ROW_ID);
        // The row comes from the session cache keyed by episode and row ID, not from the intent;
        // it is null if the cache lacks that ID.
        flowsheetRow = (FlowsheetRowWithReadings) SessionUtil.getFlowsheetRows(
                flowsheet.getEpisodeId()).get(flowsheetRowId);

        isRightToLeft = com.brivitra.patientengagement.core.utilities.LocaleUtil.isRightToLeft(getBaseContext());
    }

    /** {@inheritDoc} */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        isLandscape = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        updateButtonContainerVisibility();
    }

    /** {@inheritDoc} */
    @Override
    public boolean handlePendingData(Object data) {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public void onPageLoaded() {}

    /** {@inheritDoc} */
    @Override
    public void onPageError() {}


    /** {@inheritDoc} */
    @Override
    public boolean isEmpty() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isLoading() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public void onRefresh() {
        if ((detailFragment != null) && detailFragment.isAdded()) {
            detailFragment.updateDisplay();
        }
    }

    /** Callback to update the fragment when a date is selected. */
    @Override
    public boolean onDateSet(DatePickerFragment fragment, int year, int month, int day) {
        boolean fragmentIsAdded = ((detailFragment != null) && (detailFragment.isAdded()));

        // Values of zero or below are treated as no date chosen; month is zero-based as Calendar
        // expects, so 0 means January.
        if ((year > 0) && (month >= 0) && (day > 0) && fragmentIsAdded) {
            Calendar calendar = Calendar.getInstance(LocaleUtil.getCurrentLocale());
            calendar.set(year, month, day);

            detailFragment.setSelectedDate(calendar.getTime());
        }

        // The display is refreshed even when no valid date was set.
        if (fragmentIsAdded) {
            detailFragment.updateDisplay();
        }

        return true;
    }

    /** {@inheritDoc} */
    @Override
    public void onPause() {
        super.onPause();

        // Removing the fragment only when the activity is truly finishing keeps it alive across
        // rotation and other recreations.
        if (isFinishing() && (detailFragment != null)) {
            getSupportFragmentManager().beginTransaction().remove(detailFragment).commit();
        }
    }

    /** {@inheritDoc} */
    @Override
    public Object getPendingData() {
        return null;
    }

    /**
     * Creates a button with the style appropriate for use on the AppBar, showing the text provided by textIdentifier.
     * @param textIdentifier   Resource identifier for the text that is displayed on the button.
     * @return The created button.
     */
    private Button createDayButton(int textIdentifier) {
        Button button = (Button)getLayoutInflater().inflate(R.layout.wp_day_week_month_year_button, buttonContainer, false);
        button.setText(textIdentifier);
        return button;
    }

    /**
     * Sets the button at buttonIndex to a selected / pressed state.
     * @param buttonIndex Index of button to select.
     */
    private void setButtonSelected(int buttonIndex) {
        dayButtons[buttonIndex].setTextColor(ContextProvider.getThemeForCurrentOrganization().getBrandedColor(this, IPETheme.BrandedColor.BAR_TINT_COLOR));
        dayButtons[buttonIndex].setBackgroundResource(R.color.wp_White);
    }

    /**
     * Sets the button at buttonIndex to the unselected state.
     * @param buttonIndex Index of button to unselect.
     */
    private void setButtonUnselected(int buttonIndex) {
        dayButtons[buttonIndex].setTextColor(ResourcesCompat.getColor(getResources(), R.color.wp_White, null));
        dayButtons[buttonIndex].setBackgroundResource(R.drawable.wp_day_week_month_year_background);
    }

    /**
     * Selects tabAtIndex button, sets all other buttons to unselected.
     * @param tabAtIndex The index of the button that should be selected.
     */
    private void selectTab(int tabAtIndex) {
        for (int i = 0; i < dayButtons.length; ++i) {
            if (tabAtIndex == i) {
                // The chosen index is stored in FlowsheetValueParser so setUpActionBarButtons can
                // restore the same tab later.
                FlowsheetValueParser.setSelectedPeriodIndex(tabAtIndex);
                setButtonSelected(i);
            }
            else {
                setButtonUnselected(i);
            }
        }
    }

    /**
     * Returns the Labels for the tabs at the top of the page.
     * @return An array of resource labels that'll be used as the tabs.
     */
    private int[] getTabLabels() {
        return new int[] {R.string.wp_day_week_month_year_tab_day_lite, R.string.wp_day_week_month_year_tab_week_lite, R.string.wp_day_week_month_year_tab_month_lite, R.string.wp_day_week_month_year_tab_year_lite};
    }

    /*
   * Action Bar Helpers
   */
    /**
     * Sets up the action bar buttons.
     */
    @Override
    public void setUpActionBarButtons() {
        // With no action bar or no login, buttonContainer stays null, and
        // updateButtonContainerVisibility would then fail.
        if (actionBar != null && TextViewUtil.isLoggedIn()) {
            actionBar.setBackgroundDrawable(ColorUtil2.getActionBarBackground(this));
            buttonContainer = (LinearLayout)actionBar.getCustomView().findViewById(R.id.wp_actionbar_right_container);

            // Set up the tabs, in reverse order for right-to-left languages
            int[] tabLabels = getTabLabels();

            for (int i = 0; i < dayButtons.length; ++i) {
                Button button = createDayButton(tabLabels[i]);
                // In right-to-left the array is filled back to front while views are added in
                // label order. For example, with 4 tabs the day label (i = 0) goes to slot 3.
                int pos = (isRightToLeft) ? (tabLabels.length - i - 1) : i;
                dayButtons[pos] = button;

                buttonContainer.addView(button);
            }

            for (int i = 0; i < dayButtons.length; ++i) {
                final int tabIndex = i;
                dayButtons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // tabIndex is the array slot, which is already reversed for right-to-left,
                        // so DayWeekMonthYear.get is told the direction to map it back.
                        onPeriodSelected(DayWeekMonthYear.get(tabIndex, isRightToLeft));
                    }
                });
            }

            // Select the tab of the stored period
            setButtonSelected(FlowsheetValueParser.getSelectedPeriodIndex(isRightToLeft));
        }
    }

    /**
     * Updates the visibility of buttonContainer based on the type of flowsheet row and current screen orientation.
     */
    private void updateButtonContainerVisibility() {
        // The period tabs are shown only on phones in landscape, and only for rows that can be
        // graphed.
        if (isLandscape && DeviceUtil.isPhone(this) && flowsheetRow.isGraphable()) {
            buttonContainer.setVisibility(View.VISIBLE);
        }
        else {
            buttonContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the fragment container's bottom margin in line with the appBar's offset.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        super.onOffsetChanged(appBarLayout, i);
        if (fragmentContainer != null && appBarLayout != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) fragmentContainer.getLayoutParams();
            // i is zero or negative as the bar scrolls away, so the margin shrinks with it. For
            // example, a 150 px bar at offset -50 gives a 100 px margin.
            layoutParams.setMargins(0, 0, 0, appBarLayout.getMeasuredHeight() + i);
            fragmentContainer.requestLayout();
        }
    }

    /**
     * Creates the intent for this activity. For use on phones and tablets.
     * @param context The application context needed to create the intent.
     * @param flowsheet The flowsheet containing the desired row.
     * @param rowKey The ID of the row whose readings should be displayed.
     * @return The intent needed to start a flowsheet row detail activity.
     */
    public static Intent createIntent(Context context, Flowsheet flowsheet, String rowKey) {
        Intent intent = new Intent(context, FlowsheetRowDetailActivity.class);
        intent.putExtra(EXTRA_FLOWSHEET, flowsheet);
        intent.putExtra(EXTRA_FLOWSHEET_ROW_ID, rowKey);

        return intent;
    }

    /**
     * Prefixing the keys with the class name keeps these extras from clashing with keys used by
     * other activities.
     */
    private static final String CLASS_NAME = "epic.mychart.android.library.trackmyhealth.FlowsheetRowDetailActivity#";

    private static final String EXTRA_FLOWSHEET = CLASS_NAME + "EXTRA_FLOWSHEET";
    private static final String EXTRA_FLOWSHEET_ROW_ID = CLASS_NAME + "EXTRA_FLOWSHEET_ROW_ID";
}
