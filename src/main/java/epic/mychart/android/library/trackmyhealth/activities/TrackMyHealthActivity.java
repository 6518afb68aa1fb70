package epic.mychart.android.library.trackmyhealth.activities;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.fragments.DayWeekMonthYearFragment;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.trackmyhealth.fragments.FlowsheetDetailFragment;
import epic.mychart.android.library.trackmyhealth.fragments.FlowsheetListFragment;
import epic.mychart.android.library.trackmyhealth.models.Flowsheet;
import epic.mychart.android.library.trackmyhealth.supportclasses.EpisodeReadingCache;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.Calendar;

/**
 * Activity to display a user's Flowsheet information that can be tracked.
 *
 * @see Flowsheet
 * @see FlowsheetListFragment
 * @see FlowsheetDetailFragment
 */
public class TrackMyHealthActivity extends TitledMyChartActivity implements
        FlowsheetListFragment.FlowsheetSelectionListener,
        DayWeekMonthYearFragment.OnDateRangeChangedListener,
        DatePickerFragment.DatePickerListener
{
    /**
     * Strings used to identify Fragments for retrieval.
     */
    private static final String TAG_FLOWSHEET_LIST = "TrackMyHealthActivity#TAG_FLOWSHEET_LIST";
    /**
     * Tags let onAfterCreate and onFlowsheetSelected find fragments the fragment manager restored
     * after recreation.
     */
    private static final String TAG_FLOWSHEET_DETAIL = "TrackMyHealthActivity#TAG_FLOWSHEET_DETAIL";

    /**
     * The container of the main content.
     */
    private FrameLayout fragFlowsheetListAndDetailsContainer;

    /**
     * The fragment containing all of the flowsheet information to choose from.
     */
    private FlowsheetListFragment fragFlowsheetList;

    /**
     * The fragment containing all the detailed Flowsheet information.
     */
    private FlowsheetDetailFragment fragFlowsheetDetails;

    // Clears the cached episode readings once the activity finishes.
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The cache is cleared only when the activity is finishing, so a configuration change
        // keeps the episode readings that detail screens look up.
        if (isFinishing())
        {
            EpisodeReadingCache.clearAll();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Fragments are removed only on finish; on a configuration change they stay so the tag
        // lookups can recover them.
        if (isFinishing())
        {
            if (fragFlowsheetList != null)
            {
                getSupportFragmentManager().beginTransaction().remove(fragFlowsheetList).commit();
            }

            if (fragFlowsheetDetails != null)
            {
                getSupportFragmentManager().beginTransaction().remove(fragFlowsheetDetails).commit();
            }
        }
    }

    // region FlowsheetListFragment.FlowsheetSelectionListener

    @Override
    public void onFlowsheetSelected(Flowsheet flowsheet, boolean isDisconnectFlow)
    {
        // Set the toolbar text
        setTitle(flowsheet.getName());

        // Get a manager
        FragmentManager fragmentManager = getSupportFragmentManager();

        // If the Fragment hasn't been created before, create a new one
        fragFlowsheetDetails = (FlowsheetDetailFragment) fragmentManager.findFragmentByTag(TAG_FLOWSHEET_DETAIL);
        // An existing fragment under the detail tag is reused, and a new one is built only when
        // none exists.
        if (fragFlowsheetDetails == null)
        {
            fragFlowsheetDetails = FlowsheetDetailFragment.newInstance(flowsheet, isDisconnectFlow);
        }

        // If it doesn't exist, add it to the layout
        if (!fragFlowsheetDetails.isAdded())
        {
            // replace takes the list out of the container, so the details are the only content
            // shown.
            fragmentManager.beginTransaction().replace(R.id.wp_general_fragment_container, fragFlowsheetDetails,
                    TAG_FLOWSHEET_DETAIL).commit();
        }

        // The list has just been replaced, so it is dropped here and onPause does not try to
        // remove it.
        fragFlowsheetList = null;
    }

    // endregion

    // region DatePickerListener

    @Override
    public boolean onDateSelected(DatePickerFragment fragment, int year, int month, int dayOfMonth)
    {
        // month is zero-based as in Calendar. The date is forwarded only for positive year and day
        // values and only while the details fragment is attached.
        if (year > 0 && month >= 0 && dayOfMonth > 0 && fragFlowsheetDetails != null && fragFlowsheetDetails.isAdded())
        {
            Calendar calendar = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
            // Only the date fields are set, so the time of day stays at the current time.
            calendar.set(year, month, dayOfMonth);
            fragFlowsheetDetails.onDateSelected(calendar.getTime());
        }
        return true;
    }

    @Override
    public void onDatePickerCancelled()
    {
        // Empty concrete implementation of onDatePickerCancelled.
    }

    public boolean isDrawerEnabled()
    {
        return false;
    }

    // endregion

    // region OnDateRangeChangedListener

    @Override
    public void onRangeSelected(@NonNull DayWeekMonthYear rangeSelected)
    {
        if (fragFlowsheetDetails != null && fragFlowsheetDetails.isAdded())
        {
            fragFlowsheetDetails.onDayWeekMonthYearChanged(rangeSelected);
        }
    }

    // endregion

    @Override
    public void onPostLoginCreate(Bundle savedInstanceState)
    {
        // Empty concrete implementation required when extending TitledMyChartActivity.
    }

    @Override
    public void onAfterCreate()
    {
        // Find views
        fragFlowsheetListAndDetailsContainer = findViewById(R.id.wp_general_fragment_container);

        // Set the title of the page to be the name of the feature
        setTitle(BaseFeatureType.TRACK_MY_HEALTH.getName(this));

        // Get the Fragment
        FragmentManager fm = getSupportFragmentManager();
        fragFlowsheetList = (FlowsheetListFragment) fm.findFragmentByTag(TAG_FLOWSHEET_LIST);

        // If the Fragment hasn't been created before, create a new one
        if (fragFlowsheetList == null)
        {
            fragFlowsheetList = FlowsheetListFragment.newInstance();
        }

        // If the list Fragment is not already displayed in the container
        if (!fragFlowsheetList.isAdded())
        {
            // Only show the list if no details Fragment from a previous run is showing
            fragFlowsheetDetails = (FlowsheetDetailFragment) fm.findFragmentByTag(TAG_FLOWSHEET_DETAIL);
            // After recreation with details showing, adding the list would stack it on top of the
            // restored details fragment.
            if (fragFlowsheetDetails == null || !fragFlowsheetDetails.isAdded())
            {
                // Add the Flowsheet-list fragment to the layout in the container
                fm.beginTransaction().add(R.id.wp_general_fragment_container, fragFlowsheetList, TAG_FLOWSHEET_LIST).commit();
            }
        }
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

    @Override
    public boolean shouldShowToolbar()
    {
        return false;
    }

    @Override
    public Object getRetainedState()
    {
        return null;
    }

    @Override
    public boolean handleRetainedObject(Object eventData)
    {
        return false;
    }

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
        if (fragFlowsheetListAndDetailsContainer != null && appBarLayout != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fragFlowsheetListAndDetailsContainer.getLayoutParams();
            // Same rule as the detail activity: the bottom margin is the bar height plus the
            // non-positive offset, for example 168 + (-56) = 112.
            params.setMargins(0, 0, 0, appBarLayout.getMeasuredHeight() + verticalOffset);
            fragFlowsheetListAndDetailsContainer.requestLayout();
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
