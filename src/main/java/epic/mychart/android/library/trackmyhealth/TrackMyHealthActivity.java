/*
 * Hosts one fragment container that shows either the flowsheet list or one flowsheet's detail.
 * When the list reports a selection through showFlowsheet, the detail replaces the list.
 * initFragments reuses fragments the FragmentManager already holds under their tags and adds the
 * list only when neither fragment is attached. Date-picker and day/week/month/year choices are
 * forwarded to the detail fragment only while it is attached. When the activity finishes, onPause
 * removes both fragments and onDestroy clears the session, while onOffsetChanged keeps the
 * container's bottom margin in step with the app bar.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.fragments.DateSelectionFragment;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.SessionUtil;

import java.util.Calendar;

/**
 * Activity for displaying a widget listing of Flowsheets or flowsheet information.
 */
public class TrackMyHealthActivity extends TitledMyChartActivity implements FlowsheetListFragment.FlowsheetListListener,
        DateSelectionFragment.DateSelectionListener, DatePickerFragment.DateSetListener
{
    /**
     * These tags let initFragments and showFlowsheet find fragments the FragmentManager restored
     * after recreation, instead of adding duplicates.
     */
    private static final String TAG_FLOWSHEET_LIST = "TrackMyHealthActivity#TAG_FLOWSHEET_LIST";
    private static final String TAG_FLOWSHEET_DETAIL = "TrackMyHealthActivity#TAG_FLOWSHEET_DETAIL";

    private FrameLayout fragmentContainer;
    private FlowsheetListFragment flowsheetListFragment;
    private FlowsheetDetailFragment flowsheetDetailFragment;

    public static Intent createIntent(Context context)
    {
        // Returns null when Track My Health is unavailable, so callers must check before starting
        // the intent.
        return !TrackMyHealthAvailability.isAvailable() ? null : new Intent(context, BaseFeatureType.TRACK_MY_HEALTH.getActivityClass());
    }

    //region Toolbar handling

    @Override
    public boolean shouldHandle(Object contentState)
    {
        return false;
    }

    @Nullable
    @Override
    public Object getContentState()
    {
        return null;
    }

    @Override
    public void initFragments()
    {
        fragmentContainer = (FrameLayout) findViewById(R.id.wp_general_fragment_container);
        setTitle(BaseFeatureType.TRACK_MY_HEALTH.getName(this));

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the manager may already hold the list fragment under its tag, so it is
        // looked up before a new one is made.
        flowsheetListFragment = (FlowsheetListFragment) fragmentManager.findFragmentByTag(TAG_FLOWSHEET_LIST);

        if (flowsheetListFragment == null)
        {
            flowsheetListFragment = FlowsheetListFragment.newInstance();
        }

        // If the list is not attached but a detail fragment is, the user was viewing a flowsheet,
        // so the list is not added on top of it.
        if (!flowsheetListFragment.isAdded())
        {
            // Assigning the field here lets onDateSet and onDayWeekMonthYearSelected reach a
            // detail fragment restored after recreation.
            flowsheetDetailFragment = (FlowsheetDetailFragment) fragmentManager.findFragmentByTag(TAG_FLOWSHEET_DETAIL);
            if(flowsheetDetailFragment == null || !flowsheetDetailFragment.isAdded())
            {
                fragmentManager.beginTransaction().add(R.id.wp_general_fragment_container, flowsheetListFragment, TAG_FLOWSHEET_LIST).commit();
            }
        }
    }

    @Override
    public void onFragmentsRestored(Bundle savedInstanceState)
    {
    }

    @Override
    public void onResumeContent()
    {

    }

    @Override
    public void onPatientChanged()
    {

    }

    @Override
    public boolean isRefreshing()
    {
        return false;
    }

    @Override
    public void onListReady()
    {

    }

    @Override
    public boolean isLoadingEnabled()
    {
        return false;
    }

    @Override
    public void onStateRestore(@Nullable Bundle savedInstanceState)
    {

    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (this.isFinishing())
        {
            // Runs only on a real finish; isFinishing is false when the activity is destroyed for
            // a configuration change, so the session survives a rotation.
            SessionUtil.clearSession();
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset)
    {
        super.onOffsetChanged(appBarLayout, offset);
        if (fragmentContainer != null && appBarLayout != null)
        {
            // The listener's offset is 0 when the app bar is fully expanded and negative as it
            // scrolls away. Example: a bar measured at 200 px with offset -50 gives a bottom
            // margin of 150; fully collapsed at -200 it gives 0.
            int marginBottom = offset + appBarLayout.getMeasuredHeight();
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) fragmentContainer.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, marginBottom);
            // Needed so the changed margins take effect in the next layout pass.
            fragmentContainer.requestLayout();
        }
    }

    //endregion

    //region Callback methods

    //Called when a flowsheet is selected from the FlowsheetListFragment so the FlowsheetDetailFragment can be displayed
    @Override
    public void showFlowsheet(Flowsheet flowsheet, boolean isEditable)
    {
        // Replaces the feature title set in initFragments with the selected flowsheet's name.
        setTitle(flowsheet.getName());

        FragmentManager manager = getSupportFragmentManager();

        //Create the detail fragment for the selected flowsheet
        flowsheetDetailFragment = (FlowsheetDetailFragment) manager.findFragmentByTag(TAG_FLOWSHEET_DETAIL);
        // A detail fragment found by tag is reused as-is, so this call's flowsheet and isEditable
        // are used only when a new one must be created.
        if (flowsheetDetailFragment == null)
        {
            flowsheetDetailFragment = FlowsheetDetailFragment.newInstance(flowsheet, isEditable);
        }

        //Replace the current fragment with the flowsheet detail fragment
        if (!flowsheetDetailFragment.isAdded())
        {
            // replace removes the list fragment from the container, and no back-stack entry is
            // added.
            manager.beginTransaction().replace(R.id.wp_general_fragment_container, flowsheetDetailFragment, TAG_FLOWSHEET_DETAIL).commit();
        }
        // Cleared because replace has already removed the list, so onPause does not try to remove
        // it again.
        flowsheetListFragment = null;
    }

    @Override
    public boolean onDateSet(DatePickerFragment fragment, int year, int monthOfYear, int dayOfMonth)
    {
        // monthOfYear is zero-based as in Calendar, so 0 is valid for the first month; the year
        // and day must be positive.
        if (year > 0 && monthOfYear >= 0 && dayOfMonth > 0)
        {
            if (flowsheetDetailFragment != null && flowsheetDetailFragment.isAdded())
            {
                Calendar cal = Calendar.getInstance(LocaleUtil.getCurrentLocale());
                // Only year, month and day are set, so the time of day from getInstance is kept in
                // the date passed on.
                cal.set(year, monthOfYear, dayOfMonth);
                flowsheetDetailFragment.setSelectedDate(cal.getTime());
            }
        }

        // Returns true even when the date was rejected or no detail fragment is attached.
        return true;
    }

    @Override
    public void onDayWeekMonthYearSelected(DayWeekMonthYear dayWeekMonthYear)
    {
        if (flowsheetDetailFragment != null && flowsheetDetailFragment.isAdded())
        {
            flowsheetDetailFragment.setDayWeekMonthYear(dayWeekMonthYear);
        }
    }

    //endregion

    @Override
    public void onPause()
    {
        super.onPause();
        // Fragments are removed only on a real finish, not when pausing for navigation or
        // rotation; each removal is its own transaction.
        if(isFinishing())
        {
            if(flowsheetListFragment != null)
            {
                getSupportFragmentManager().beginTransaction().remove(flowsheetListFragment).commit();
            }

            if(flowsheetDetailFragment != null)
            {
                getSupportFragmentManager().beginTransaction().remove(flowsheetDetailFragment).commit();
            }
        }
    }
}
