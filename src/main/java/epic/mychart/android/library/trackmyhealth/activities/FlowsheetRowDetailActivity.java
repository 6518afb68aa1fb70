package epic.mychart.android.library.trackmyhealth.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.classes.WPAPIUserManager;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.fragments.DayWeekMonthYearFragment;
import epic.mychart.android.library.trackmyhealth.fragments.FlowsheetRowDetailFragment;
import epic.mychart.android.library.trackmyhealth.models.Flowsheet;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetInsulinRowWithReadings;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetRowWithReadings;
import epic.mychart.android.library.trackmyhealth.supportclasses.EpisodeReadingCache;
import epic.mychart.android.library.trackmyhealth.supportclasses.TrackMyHealthUtils;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.ViewUtil;

import java.util.Calendar;

/**
 * Activity to display a single Flowsheet row.
 *
 * @see epic.mychart.android.library.trackmyhealth.models.Flowsheet
 * @see FlowsheetRowDetailFragment
 */
public class FlowsheetRowDetailActivity extends TitledMyChartActivity implements
        DayWeekMonthYearFragment.OnDateRangeChangedListener,
        DatePickerFragment.DatePickerListener
{
    /**
     * An extra key to store a Flowsheet object for rehydration.
     */
    private static final String EXTRA_FLOWSHEET = FlowsheetRowDetailActivity.class.getName() + "#EXTRA_FLOWSHEET";

    /**
     * An extra key to store the row id for rehydration.
     */
    private static final String EXTRA_FLOWSHEET_ROW_ID = FlowsheetRowDetailActivity.class.getName() + "#EXTRA_FLOWSHEET_ROW_ID";

    /**
     * Day, week, month, year tabs, referenced by index.
     */
    private final Button[] tabs = new Button[4];

    /**
     * The Button bar used to set the day/week/month/year.
     */
    private LinearLayout svTabs;

    /**
     * The container of the main content.
     */
    private FrameLayout fragFlowsheetDetailsContainer;

    /**
     * The fragment containing all the detailed Flowsheet Row information.
     */
    private FlowsheetRowDetailFragment fragDetail;

    /**
     * The Flowsheet that this Flowsheet Row is in.
     */
    private Flowsheet flowsheet;

    /**
     * The id of the Flowsheet Row this Activity should use.
     */
    private String rowId;

    /**
     * The Flowsheet Row that we'll be viewing.
     */
    private FlowsheetRowWithReadings flowsheetRow;

    /**
     * Set to true if the current layout is landscape.
     */
    private boolean isLandscape;

    /**
     * Checks if the current layout of the device is right-to-left.
     */
    private boolean isRightToLeft;

    /**
     * Create a new intent to open this activity
     * @param context A {@link Context} in which to open this activity
     * @param flowsheet A {@link Flowsheet} to display
     * @param rowId The Flowsheet Row id
     * @return A valid {@link Intent} ready to start the activity
     */
    public static Intent createIntent(Context context, Flowsheet flowsheet, String rowId)
    {
        Intent intent = new Intent(context, FlowsheetRowDetailActivity.class);
        intent.putExtra(EXTRA_FLOWSHEET, flowsheet);
        intent.putExtra(EXTRA_FLOWSHEET_ROW_ID, rowId);
        return intent;
    }

    @Override
    public void onPostLoginCreate(Bundle savedInstanceState)
    {
        // Empty concrete implementation required when extending TitledMyChartActivity.
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Read once here; onConfigurationChanged keeps it current when the activity handles
        // rotation itself.
        this.isLandscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

        // Rehydrate the Flowsheet
        this.flowsheet = getIntent().getParcelableExtra(EXTRA_FLOWSHEET);

        // Rehydrate the Flowsheet Row id
        this.rowId = getIntent().getStringExtra(EXTRA_FLOWSHEET_ROW_ID);

        // Get the row
        this.flowsheetRow = (FlowsheetRowWithReadings) EpisodeReadingCache.keyMapFor(flowsheet.getEpisodeId())
                .get(rowId);

        // Set Right to Left layout
        this.isRightToLeft = com.brivitra.patientengagement.core.utilities.LocaleUtil.isRightToLeft(getBaseContext());

        // Last: the title bar and the detail (onAfterCreate) are built inside it, from the fields read above.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAfterCreate()
    {
        refreshToolbar();
        // Find views
        this.fragFlowsheetDetailsContainer = findViewById(R.id.wp_general_fragment_container);
        ViewTreeObserver vto = this.fragFlowsheetDetailsContainer.getViewTreeObserver();
        // Sets the container's bottom margin to the app bar height once, before the first frame
        // where appBarLayout is available.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw()
            {
                // Until the app bar exists, let drawing go on and keep the listener registered so
                // a later pass can try again.
                if(appBarLayout == null)
                {
                    return true;
                }
                // Removed before adjusting so the margin is applied only once; onOffsetChanged
                // handles later changes.
                fragFlowsheetDetailsContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fragFlowsheetDetailsContainer.getLayoutParams();
                params.setMargins(0, 0, 0, appBarLayout.getMeasuredHeight());
                fragFlowsheetDetailsContainer.requestLayout();
                return true;
            }
        });

        // Set the title of the page to be the name of the row
        String title = flowsheetRow.getDescription();
        String unit = flowsheetRow.getComment();
        // Exact class match, so a subclass of FlowsheetInsulinRowWithReadings takes the
        // comment-based branch instead. Insulin rows always show the units string, whatever their
        // comment holds.
        if (flowsheetRow.getClass() == FlowsheetInsulinRowWithReadings.class)
        {
            title = getString(R.string.wp_flowsheet_row_detail_title_with_unit, title, getString(R.string.wp_trackmyhealth_units));
        }
        else if (!StringUtils.isNullOrWhiteSpace(unit))
        {
            title = getString(R.string.wp_flowsheet_row_detail_title_with_unit, title, unit);
        }
        setTitle(title);

        // Get the Fragment
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager restores the old fragment into the container;
        // reusing it avoids stacking a second copy.
        fragDetail = (FlowsheetRowDetailFragment) fm.findFragmentById(R.id.wp_general_fragment_container);

        // If the Fragment hasn't been created before
        if (fragDetail == null)
        {
            fragDetail = FlowsheetRowDetailFragment.newInstance(flowsheet, rowId);
        }

        // If it doesn't exist, add it to the layout
        if (!fragDetail.isAdded())
        {
            fm.beginTransaction().add(R.id.wp_general_fragment_container, fragDetail).commit();
        }

        updateTabVisibility();
    }

    @Override
    public int getLayoutResource()
    {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    public void loadState(Bundle savedInstanceState)
    {
        // Empty concrete implementation required when extending TitledMyChartActivity.
    }

    public void refreshToolbar()
    {
        // If the toolbar has been created
        // If the user is fully authenticated
        if (actionBar != null && WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.FULLY_AUTHENTICATED)
        {
            // Color the toolbar
            actionBar.setBackgroundDrawable(ViewUtil.getBarTintDrawable(this));

            // Entitle tabs
            svTabs = (LinearLayout) actionBar.getCustomView().findViewById(R.id.wp_actionbar_right_container);
            int[] tabTitleIds = getTabTitles();
            // In RTL the tabs are stored in reverse: the day title (index 0) lands in tabs[3] and
            // the year title in tabs[0], so array order always matches screen order.
            for (int index = 0; index < tabs.length; index++)
            {
                // Inflate the tab view
                Button tab = createTabButton(tabTitleIds[index]);

                // Set it to the start or end depending on RTL or LTR
                int i = isRightToLeft ? tabTitleIds.length - index - 1 : index;
                tabs[i] = tab;

                // Add it to the container
                svTabs.addView(tab);
            }

            // Add click listeners to the tabs
            for (int index = 0; index < tabs.length; index++)
            {
                // Copied into a final local because the lambda cannot capture the changing loop
                // variable.
                final int j = index;
                // The listener passes the screen position; onTabClicked turns it back into a range
                // using isRightToLeft.
                InstrumentationCallbacks.setOnClickListenerCalled(tabs[index], (view) -> onTabClicked(j, view));
            }

            // The stored position is read with the RTL flag so the highlighted tab lines up with
            // the reversed array.
            int selectedTabIndex = TrackMyHealthUtils.loadRangePosition(isRightToLeft);
            styleSelectedTab(selectedTabIndex);
        }
    }

    @Override
    public boolean shouldShowToolbar()
    {
        return false;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig)
    {
        // Store the boolean that states if we're in landscape and hide/show layout accordingly.
        super.onConfigurationChanged(newConfig);
        isLandscape = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        updateTabVisibility();
    }

    /**
     * Manages the visibility of the time range tabs.
     */
    private void updateTabVisibility()
    {
        // Tabs show only in landscape on large screens, and only for rows that support date
        // ranges.
        if (isLandscape && DeviceUtil.isLargeScreen(this) && flowsheetRow.isGraphable())
        {
            svTabs.setVisibility(View.VISIBLE);
        }
        else
        {
            svTabs.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates a button for the tab bar.
     * @param tabTitleId The resource ID for the day/week/month/year strings.
     * @return A new tab.
     */
    private Button createTabButton(int tabTitleId)
    {
        // Inflate the tab view
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with svTabs as parent for its layout params but not attached; refreshToolbar
        // adds it.
        Button tab = (Button) inflater.inflate(R.layout.wp_day_week_month_year_button, svTabs, false);
        // Update the tab title
        tab.setText(tabTitleId);
        // Return the ready-to-be-added tab.
        return tab;
    }

    @Override
    public boolean handleRetainedObject(Object eventData)
    {
        return false;
    }

    @Override
    public Object getRetainedState()
    {
        return null;
    }

    private int[] getTabTitles()
    {
        return new int[] {R.string.wp_day_week_month_year_tab_day_lite, R.string.wp_day_week_month_year_tab_week_lite,
                R.string.wp_day_week_month_year_tab_month_lite, R.string.wp_day_week_month_year_tab_year_lite};
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Removed only when finishing; a configuration change keeps the fragment so setupViews can
        // find it again.
        if (isFinishing() && fragDetail != null)
        {
            getSupportFragmentManager().beginTransaction().remove(fragDetail).commit();
        }
    }

    /**
     * When a time range tab is clicked
     * @param index The index of the selected range
     * @param v The view
     */
    private void onTabClicked(int index, View v)
    {
        // index is a screen position, so the RTL flag is needed to map it back to the right range.
        DayWeekMonthYear rangeToSelect = DayWeekMonthYear.get(index, isRightToLeft);
        onRangeSelected(rangeToSelect);
    }

    @Override
    public void onRangeSelected(@NonNull DayWeekMonthYear rangeSelected)
    {
        // The fragment is updated only while it is attached; the tab highlight changes either way.
        if (fragDetail != null && fragDetail.isAdded())
        {
            fragDetail.setDayWeekMonthYear(rangeSelected);
        }
        // Deselect previous tab and select the replacement
        selectTab(rangeSelected.getPosition(isRightToLeft));
    }

    // region DatePickerListener

    @Override
    public boolean onDateSelected(DatePickerFragment dialog, int year, int month, int day)
    {
        boolean hasDetailFragment = fragDetail != null && fragDetail.isAdded();
        // month is zero-based as in Calendar, so 0 is January. The date is not forwarded when any
        // part is out of range.
        if (year > 0 && month >= 0 && day >= 0 && hasDetailFragment)
        {
            Calendar calendar = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
            // Only the date fields are set, so the time of day stays at the current time.
            calendar.set(year, month, day);
            fragDetail.navigateToDate(calendar.getTime());
        }
        if (hasDetailFragment)
        {
            // Runs whether the picker returned a usable date or not, as long as the fragment is
            // attached.
            fragDetail.resetOrientationAndLocale();
        }
        // true is returned even when no date was applied.
        return true;
    }

    @Override
    public void onDatePickerCancelled()
    {
        if (fragDetail != null && fragDetail.isAdded())
        {
            fragDetail.resetOrientationAndLocale();
        }
    }

    public boolean isDrawerEnabled()
    {
        return false;
    }

    // endregion

    // region Selection highlighting
    /**
     * Styles the specified range.
     *
     * @param index The index of the {@link DayWeekMonthYear} to select
     */
    private void styleSelectedTab(int index)
    {
        // Select the tabs
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null)
        {
            // Without a theme the text keeps its current color, and only the background changes.
            tabs[index].setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TINT_COLOR));
        }
        tabs[index].setBackgroundResource(R.color.wp_White);
    }

    /**
     * Deselects the previously selected range.
     *
     * @param index The index of the {@link DayWeekMonthYear} to deselect
     */
    private void styleUnselectedTab(int index)
    {
        // Returns text to white (unselected)
        tabs[index].setTextColor(getResources().getColor(R.color.wp_White, null));
        // Returns button to the default tab background
        tabs[index].setBackgroundResource(R.drawable.wp_day_week_month_year_background);
    }

    /**
     * Selects a range.
     *
     * @param selectedIndex The index of the range to select
     */
    private void selectTab(int selectedIndex)
    {
        // Update other tabs
        for (int j = 0; j < tabs.length; j++)
        {
            if (selectedIndex == j)
            {
                // Only the selected position is saved, so it can be restored the next time the
                // toolbar is built.
                TrackMyHealthUtils.saveRangePosition(j);
                styleSelectedTab(j);
            }
            else
            {
                styleUnselectedTab(j);
            }
        }
    }
    // endregion

    public void onRequestDismiss()
    {
        // Empty concrete implementation of onRequestDismiss.
    }

    public void onReset()
    {
        // Empty concrete implementation of onReset.
    }

    @Override
    public void onOffsetChanged(@NonNull AppBarLayout appBarLayout, int verticalOffset)
    {
        super.onOffsetChanged(appBarLayout, verticalOffset);
        if (fragFlowsheetDetailsContainer != null && appBarLayout != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fragFlowsheetDetailsContainer.getLayoutParams();
            // verticalOffset is 0 when the app bar is fully expanded and negative while it
            // collapses. For example, with a 168 px bar and an offset of -56, the bottom margin
            // becomes 112.
            params.setMargins(0, 0, 0, appBarLayout.getMeasuredHeight() + verticalOffset);
            fragFlowsheetDetailsContainer.requestLayout();
        }
    }

    @Override
    public void initialize()
    {

    }

    @Override
    protected void saveState(Bundle outState)
    {

    }

    @Override
    public void onContentReady()
    {

    }

    @Override
    public void onContentUnavailable()
    {

    }

    @Override
    public boolean isContentAvailable()
    {
        return false;
    }

    @Override
    public boolean isContentLoaded()
    {
        return false;
    }
}
