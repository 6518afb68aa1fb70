/*
 * Screen that shows one flowsheet in a FlowsheetDetailFragment. The flowsheet travels as a
 * Parcelable extra: createIntent stores it and onCreate reads it back under the same key.
 * Date-range choices and date-picker results from dialogs are passed on to the fragment, but only
 * while it is attached. The data and state hooks from the base class are empty, because all data
 * comes with the intent.
 */
package epic.mychart.android.library.trackmyhealth;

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
import epic.mychart.android.library.fragments.DateSelectionFragment;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.Calendar;

/**
 *
 * A TitledMyChartActivity subtype specialized for showing a FlowsheetDetailFragment.
 *
 */
public class FlowsheetDetailActivity extends TitledMyChartActivity implements DateSelectionFragment.DateSelectionListener, DatePickerFragment.DateSetListener {
    private Flowsheet flowsheet;
    private FlowsheetDetailFragment detailFragment;
    private FrameLayout containerView;

    @Override
    public void restoreState(Bundle savedInstanceState) {
    }

    @Override
    public boolean handleRetainedObject(Object o) {
        return false;
    }

    /**
     * The extra key must match the one onCreate reads.
     */
    public static Intent createIntent(Context context, Flowsheet flowsheet) {
        Intent intentBuilder = new Intent(context, FlowsheetDetailActivity.class);
        intentBuilder.putExtra("epic.mychart.android.library.trackmyhealth.FlowsheetDetailActivity#MakeIntent", flowsheet);
        return intentBuilder;
    }

    /**
     * Ignored while the fragment is absent or detached.
     */
    @Override
    public void onDayWeekMonthYearSelected(DayWeekMonthYear dayWeekMonthYear) {
        if (detailFragment != null && detailFragment.isAdded()) {
            detailFragment.setDayWeekMonthYear(dayWeekMonthYear);
        }
    }

    @Override
    public boolean onDateSet(DatePickerFragment datePickerFragment, int year, int month, int dayOfMonth) {
        boolean isDetailFragmentAdded = detailFragment != null && detailFragment.isAdded();
        if(year > 0 && month >= 0 && dayOfMonth > 0 && isDetailFragmentAdded) {
            Calendar cal = Calendar.getInstance(LocaleUtil.getLocale());
            cal.set(year, month, dayOfMonth);
            detailFragment.setSelectedDate(cal.getTime());
        }
        if(isDetailFragmentAdded) {
            detailFragment.onDatePickerClosed();
        }
        return true;
    }

    @Override
    public void onDatePickerCancelled() {
        if (detailFragment != null && detailFragment.isAdded()) {
            detailFragment.onDatePickerClosed();
        }
    }

    @Override
    public void fetchData() {
    }

    @Override
    public void refreshData() {
    }

    @Override
    public boolean isDataFetched() {
        return false;
    }

    @Override
    public boolean needsRefresh() {
        return false;
    }

    @Override
    public Object getRetainedState() {
        return null;
    }

    /**
     * After recreation, the fragment manager may already hold the fragment in the container, and
     * it is reused. It is added only when not yet attached, so a second copy is not stacked.
     */
    @Override
    public void initViews() {
        containerView = findViewById(R.id.wp_general_fragment_container);

        setTitle(flowsheet.getName());

        FragmentManager fragmentManager = getSupportFragmentManager();
        detailFragment = (FlowsheetDetailFragment) fragmentManager.findFragmentById(R.id.wp_general_fragment_container);
        if (detailFragment == null) {
            detailFragment = FlowsheetDetailFragment.newInstance(flowsheet, false);
        }

        if (!detailFragment.isAdded()) {
            fragmentManager.beginTransaction().add(R.id.wp_general_fragment_container, detailFragment).commit();
        }
    }

    @Override
    public void saveState(Bundle outState) {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        flowsheet = getIntent().getParcelableExtra("epic.mychart.android.library.trackmyhealth.FlowsheetDetailActivity#MakeIntent");
    }

    /**
     * The bottom margin equals the app bar's measured height plus the offset, which AppBarLayout
     * gives as zero when expanded and negative while collapsing. For example, height 200 and
     * offset -50 give a margin of 150.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        super.onOffsetChanged(appBarLayout, verticalOffset);

        if (containerView == null || appBarLayout == null) {
            return;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) containerView.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, appBarLayout.getMeasuredHeight() + verticalOffset);
        containerView.requestLayout();
    }

    /**
     * The fragment is removed only when the activity is really finishing, not on an ordinary
     * pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isFinishing() && detailFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(detailFragment).commit();
        }
    }
}
