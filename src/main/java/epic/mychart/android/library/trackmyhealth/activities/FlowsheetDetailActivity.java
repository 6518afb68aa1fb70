/*
 * Hosts one FlowsheetDetailFragment for the flowsheet passed in the launch intent. onCreate reads
 * the flowsheet, and initialize titles the screen with its name, then reuses or creates the
 * fragment and adds it. Range and date picks are forwarded to the fragment only while it is added.
 * The content container's bottom margin follows the collapsing app bar.
 */
package epic.mychart.android.library.trackmyhealth.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.fragments.DayWeekMonthYearFragment;
import epic.mychart.android.library.trackmyhealth.fragments.FlowsheetDetailFragment;
import epic.mychart.android.library.trackmyhealth.models.Flowsheet;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.Calendar;

/**
 * Activity to host the Flowsheet detail fragment.
 */
public class FlowsheetDetailActivity extends TitledMyChartActivity implements DayWeekMonthYearFragment.OnDateRangeChangedListener, DatePickerFragment.DatePickerListener {
    private FlowsheetDetailFragment detailFragment;
    /**
     * The extra key is prefixed with this class's name so it cannot collide with other intent
     * extras.
     */
    private static final String FLOWSHEET_EXTRAS_KEY = "epic.mychart.android.library.trackmyhealth.activities.FlowsheetDetailActivity#MakeIntent";
    private Flowsheet flowsheet;

    private FrameLayout contentContainer;

    public static Intent createIntent(Context context, Flowsheet flowsheet) {
        Intent intent = new Intent(context, FlowsheetDetailActivity.class);
        intent.putExtra(FLOWSHEET_EXTRAS_KEY, flowsheet);
        return intent;
    }

    @Override
    public void onRangeSelected(DayWeekMonthYear range) {
        if (detailFragment != null && detailFragment.isAdded()) {
            detailFragment.onDayWeekMonthYearChanged(range);
        }
    }

    @Override
    public boolean onDateSelected(DatePickerFragment fragment, int year, int month, int day) {
        // Computed once so that the date forwarding and the locale restore below test the same
        // condition.
        boolean isAdded = detailFragment != null && detailFragment.isAdded();
        // Calendar months are zero-based, so month may be 0. set(year, month, day) keeps the
        // current time of day.
        if (year > 0 && month >= 0 && day > 0 && isAdded) {
            Calendar date = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
            date.set(year, month, day);
            detailFragment.onDateSelected(date.getTime());
        }
        if (isAdded) {
            // The default locale is restored after any date selection by an added fragment, even
            // when the date values fail the check above.
            detailFragment.restoreDefaultLocale();
        }
        return true;
    }

    @Override
    public void onDatePickerCancelled() {

    }

    @Override
    public boolean handleRetainedObject(Object obj) {
        return false;
    }

    @Override
    public Object getRetainedState() {
        return null;
    }

    @Override
    public void initialize() {
        contentContainer = findViewById(R.id.wp_general_fragment_container);

        // This requires the FLOWSHEET_EXTRAS_KEY extra, since onCreate leaves flowsheet null when
        // the intent lacks it.
        setTitle(flowsheet.getName());

        FragmentManager manager = getSupportFragmentManager();
        int resourceId = R.id.wp_general_fragment_container;

        // Get fragment if we're rotating
        detailFragment = (FlowsheetDetailFragment) manager.findFragmentById(resourceId);
        // A fragment is only created when the container holds none, so a recreated activity reuses
        // the existing one.
        if(detailFragment == null) {
            detailFragment = FlowsheetDetailFragment.newInstance(flowsheet, false);
        }

        // Add the fragment
        if (!detailFragment.isAdded()) {
            manager.beginTransaction().add(resourceId, detailFragment).commit();
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    public void loadState(Bundle savedInstanceState) {

    }

    @Override
    public void saveState(Bundle outState) {

    }

    public void restoreLocale() {
        if (detailFragment != null && detailFragment.isAdded()) {
            detailFragment.restoreDefaultLocale();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        flowsheet = intent.getParcelableExtra(FLOWSHEET_EXTRAS_KEY);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        super.onOffsetChanged(appBarLayout, verticalOffset);

        if (contentContainer != null && appBarLayout != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentContainer.getLayoutParams();
            // The bottom margin is the app bar height plus its offset, which is 0 when the bar is
            // expanded and negative while it collapses. For example, with height 200 the margin is
            // 200 when the bar is expanded, 150 at offset -50, and 0 at offset -200.
            params.setMargins(0, 0, 0, appBarLayout.getMeasuredHeight() + verticalOffset);

            // The margin change only takes effect after a new layout pass.
            contentContainer.requestLayout();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only when the activity is finishing, not on an ordinary pause, is the fragment removed.
        if (isFinishing() && detailFragment != null) {
            FragmentManager manager = getSupportFragmentManager();
            manager.beginTransaction().remove(detailFragment).commit();
        }
    }

    @Override
    public void onContentReady() {

    }

    @Override
    public void onContentUnavailable() {

    }

    @Override
    public boolean isContentAvailable() {
        return false;
    }

    @Override
    public boolean isContentLoaded() {
        return false;
    }
}
