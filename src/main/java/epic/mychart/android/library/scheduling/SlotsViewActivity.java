/*
 * Shows a horizontal strip of calendar days for appointment scheduling, with the open slots for
 * the selected day listed below it. The extras written by createIntent are read back in onCreate,
 * which builds the SlotLoader and sizes the date range before the base class calls initViews to
 * build the strip and the slot list. initialize and reload go through selectDate, which resets the
 * per-date counters and calls loadDate; loadDate either starts a fetch through slotLoader or calls
 * onContentReady directly. onContentReady fills the slot list from the first result, skips past
 * unavailable days during the first load, and then prefetches the days that follow. The dates list
 * is shared by the activity, DateListAdapter and the retained state, while scrolling and the month
 * arrows keep the month header in step.
 */
package epic.mychart.android.library.scheduling;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.custominterfaces.RecyclerItemTouchCallback;
import epic.mychart.android.library.custominterfaces.ResultCallback;
import epic.mychart.android.library.customobjects.RecyclerItemTouchListener;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

public class SlotsViewActivity extends TitledMyChartActivity
{

    /**
     * Each extra key here must match the key onCreate reads back. The reason index is stored as a
     * long, and onCreate falls back to -1 when it is missing.
     */
    public static Intent createIntent(Context context, HashMap providerIds, Date startDate, Date endData, long reasonIndex, Provider provider, ScheduleStartActivity.Origin origin)
    {
        Intent intent = new Intent(context, SlotsViewActivity.class);
        intent.putExtra("epic.mychart.android.library.scheduling.SlotsViewActivity.intent_extra_provider_ids", providerIds);
        intent.putExtra("epic.mychart.android.library.scheduling.SlotsViewActivity.intent_extra_start_date", startDate);
        intent.putExtra("epic.mychart.android.library.scheduling.SlotsViewActivity.intent_extra_end_date", endData);
        intent.putExtra("epic.mychart.android.library.scheduling.SlotsViewActivity.intent_extra_reason_index", reasonIndex);
        intent.putExtra("epic.mychart.android.library.scheduling.SlotsViewActivity.intent_extra_provider", provider);
        intent.putExtra("epic.mychart.android.library.scheduling.SlotsViewActivity.EXTRA_ORIGIN", origin);
        return intent;
    }

    /**
     * Key under which saveState stores the first visible strip position and loadState reads it
     * back into pendingScrollIndex.
     */
    private static final String scrollPositionKey = null;
    /**
     * The same list instance is handed to DateListAdapter and returned by getRetainedState, so
     * status changes on its SlotDate objects show up in the strip and survive recreation.
     */
    private final ArrayList<SlotDate> dates = new ArrayList<>();
    private RecyclerView dateRecycler;
    private DateListAdapter dateAdapter;
    private long reasonIndex;

    private ImageView previousMonthButton;
    private ImageView nextMonthButton;
    /**
     * Backs SlotAdapter; onContentReady refills it in place and then notifies the adapter.
     */
    private final ArrayList<Slot> slots = new ArrayList<>();
    private HashMap providerIds;
    private Date startDate;
    /**
     * Number of day cells built by setUpDateRecycler when no dates were retained.
     */
    private long dayCount;

    private SlotAdapter slotAdapter;
    private Provider provider;
    private ScheduleStartActivity.Origin origin;

    private SlotLoader slotLoader;
    private LinearLayoutManager layoutManager;
    /**
     * True from onCreate until a date that is not Unavailable comes back, or until the user taps a
     * date; while it is set, unavailable dates are skipped automatically.
     */
    private boolean pendingScroll = false;
    /**
     * Number of onContentReady calls since the last selectDate. Only the first call fills the slot
     * list; later calls prefetch the dates that follow.
     */
    private int loadCount = 0;
    /**
     * Number of results with at least one slot since the last selectDate; prefetching stops once
     * it reaches 7.
     */
    private int nonEmptyDateCount = 0;
    /**
     * Index into dates of the day whose slots are listed; it is saved in saveState and restored in
     * loadState.
     */
    private int selectedIndex = 0;
    /**
     * Set in onCreate when the full range is longer than 180 days; it enables the "more dates"
     * snackbar at the right end of the strip.
     */
    private boolean hasMoreDates;

    // Activity Components
    private View slotListView;
    private View emptyView;
    private View loadingView;

    // Used to maintain scroll position across rotates.
    private int pendingScrollIndex = -1;
    /**
     * Cleared while arrow or tap navigation runs, so the scroll listener does not show the
     * snackbar for those scrolls.
     */
    private boolean navigationIdle = true;

    @Override
    public void loadState(Bundle savedInstanceState)
    {
        // Restore selected index
        selectedIndex = savedInstanceState.getInt("bundle.selected_date");

        // Restore recycle position.
        pendingScrollIndex = savedInstanceState.getInt(scrollPositionKey);
    }

    /**
     * Shows or hides the month arrows and sets the header text for the window from firstIndex to
     * lastIndex. For example, if dates run from mid-March to early September and the window covers
     * March 28 to April 5, the text is "March/April" and the back arrow is shown because
     * firstIndex is above 0. A lastIndex below 0, as from onResume before layout, sets only the
     * first month's name.
     */
    private void updateMonthHeader(int firstIndex, int lastIndex)
    {
        // Figure out what we expect the start and end months to be.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dates.get(0).getDate());
        int startMonth = calendar.get(Calendar.MONTH);
        int startYear = calendar.get(Calendar.YEAR);
        calendar.setTime(dates.get(dates.size() - 1).getDate());
        int endMonth = calendar.get(Calendar.MONTH);

        // Get the month for the passed-in position, and get the year.
        calendar.setTime(dates.get(firstIndex).getDate());
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentYear = calendar.get(Calendar.YEAR);

        TextView monthText = findViewById(R.id.SlotsView_MonthText);

        // The header takes the organization's tint colour only when a theme is present; otherwise
        // it keeps its layout colour.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if(theme != null)
        {
            int tintColor = theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR);
            monthText.setTextColor(tintColor);
        }

        // First month that we have slots for, hide the back arrow.
        if (currentMonth == startMonth && currentYear == startYear)
        {
            previousMonthButton.setVisibility(View.INVISIBLE);
            previousMonthButton.setEnabled(false);
        }
        else
        {
            previousMonthButton.setVisibility(View.VISIBLE);
            previousMonthButton.setEnabled(true);
        }
        // Last month, or the last date is already visible, hide the forward arrow.
        if (currentMonth == endMonth || lastIndex == dates.size() - 1)
        {
            nextMonthButton.setVisibility(View.INVISIBLE);
            nextMonthButton.setEnabled(false);
        }
        else
        {
            nextMonthButton.setVisibility(View.VISIBLE);
            nextMonthButton.setEnabled(true);
        }


        String monthString = DateUtil.formatWithPattern(calendar.getTime(), "MMMM");

        // On first load, the end position is less than start, so just set the month text
        // and get out.
        if (lastIndex < 0)
        {
            monthText.setText(monthString);
            return;
        }

        // If this is not the end month, then show next month after a slash.
        calendar.setTime(dates.get(lastIndex).getDate());
        // A window that straddles two months re-enables the back arrow even when it starts in the
        // first month, unless it begins at index 0.
        if (currentMonth != calendar.get(Calendar.MONTH))
        {
            monthString += "/" + DateUtil.formatWithPattern(calendar.getTime(), "MMMM");

            if (firstIndex > 0)
            {
                previousMonthButton.setVisibility(View.VISIBLE);
                previousMonthButton.setEnabled(true);
            }
        }

        monthText.setText(monthString);
    }

    /**
     * Scrolls back by a month unless the left edge is already in the strip's first month. If the
     * first and last visible days share a month, such as April 10 to 18, the target is March. If
     * they span two months, such as March 28 to April 5, the target is March, so the strip moves
     * to the start of the month already at the left edge.
     */
    public void previousMonth(View v)
    {
        navigationIdle = false;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dates.get(0).getDate());
        // Current start month and year
        int startMonth = calendar.get(Calendar.MONTH);
        int startYear = calendar.get(Calendar.YEAR);
        // Month and year at beginning of current display.
        SlotDate startDate = layoutManager.findFirstVisibleItemPosition() >= 0 ? dates.get(layoutManager.findFirstVisibleItemPosition()) : dates.get(0);
        calendar.setTime(startDate.getDate());
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentYear = calendar.get(Calendar.YEAR);
        // end month
        SlotDate endDate = layoutManager.findLastVisibleItemPosition() >= 0 ? dates.get(layoutManager.findLastVisibleItemPosition()) : dates.get(0);
        calendar.setTime(endDate.getDate());
        int endMonth = calendar.get(Calendar.MONTH);

        // If we are not currently in the first month, then scroll back. If we are in
        // the end month and we aren't at the beginning of the month, then scroll to the
        // beginning of the month.
        if(currentMonth != startMonth || currentYear != startYear)
            scrollToMonth(currentMonth == endMonth ? currentMonth-1 : currentMonth);

        navigationIdle = true;
    }

    /**
     * Scrolls forward to the month after the first fully visible day. It does nothing when that
     * day is already in the strip's last month or when the last date is fully visible.
     */
    public void nextMonth(View v)
    {
        navigationIdle = false;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dates.get(dates.size() - 1).getDate());
        // Current end month.
        int endMonth = calendar.get(Calendar.MONTH);
        // Month at the beginning of the view.
        SlotDate startDate = layoutManager.findFirstCompletelyVisibleItemPosition() >= 0 ? dates.get(layoutManager.findFirstCompletelyVisibleItemPosition()) : dates.get(0);
        calendar.setTime(startDate.getDate());
        int currentMonth = calendar.get(Calendar.MONTH);

        // If we aren't at the end month or the end of the month, then scroll forward.
        if(currentMonth != endMonth && layoutManager.findLastCompletelyVisibleItemPosition() != dates.size() - 1)
            scrollToMonth(currentMonth + 1);

        navigationIdle = true;
    }

    /**
     * The extras are read and the loader is built before super.onCreate, because the base class
     * then calls initViews and the loading callbacks, which use these fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Get intent extras.
        Intent intent = getIntent();
        providerIds = (HashMap) intent.getSerializableExtra("epic.mychart.android.library.scheduling.SlotsViewActivity.intent_extra_provider_ids");
        startDate = (Date) intent.getSerializableExtra("epic.mychart.android.library.scheduling.SlotsViewActivity.intent_extra_start_date");
        Date endDate = (Date) intent.getSerializableExtra("epic.mychart.android.library.scheduling.SlotsViewActivity.intent_extra_end_date");
        reasonIndex = intent.getLongExtra("epic.mychart.android.library.scheduling.SlotsViewActivity.intent_extra_reason_index", -1);
        provider = intent.getParcelableExtra("epic.mychart.android.library.scheduling.SlotsViewActivity.intent_extra_provider");
        origin = (ScheduleStartActivity.Origin) intent.getSerializableExtra("epic.mychart.android.library.scheduling.SlotsViewActivity.EXTRA_ORIGIN");


        slotLoader = new SlotLoader(reasonIndex, null, false, providerIds);
        // The same helper is called twice: 180 sizes the strip, and Integer.MAX_VALUE measures the
        // whole range so hasMoreDates can be set when it exceeds 180.
        dayCount = DateUtil.daysBetween(startDate, endDate, 180);

        long allDays = DateUtil.daysBetween(startDate, endDate, Integer.MAX_VALUE);
        if (allDays > 180)
            hasMoreDates = true;

        // Lets onContentReady skip past unavailable dates and scroll to the first date that has slots.
        pendingScroll = true;

        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.wp_sch_slots_view;
    }

    @Override
    public void initViews()
    {
        setTitle(R.string.wp_slotsview_title);

        loadingView = findViewById(R.id.SlotsView_Loading);
        loadingView.setVisibility(View.VISIBLE);
        slotListView = findViewById(R.id.SlotsView_SlotList);
        emptyView = findViewById(R.id.SlotsView_Empty);

        previousMonthButton = findViewById(R.id.SlotsView_PreviousMonth);
        UiUtil.colorifyDrawable(this, previousMonthButton.getDrawable());
        nextMonthButton = findViewById(R.id.SlotsView_NextMonth);
        UiUtil.colorifyDrawable(this, nextMonthButton.getDrawable());

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if(theme != null)
        {
            findViewById(R.id.SlotsView_Container)
                    .setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        setUpDateRecycler();
        setUpSlotList();
    }

    /**
     * Builds the horizontal date strip with its scroll and tap handling, then restores the scroll
     * position saved before rotation.
     */
    private void setUpDateRecycler()
    {
        // Dates restored through handleRetainedObject keep their loaded statuses. They are
        // rebuilt only when nothing was retained.
        if (dates.isEmpty())
        {
            int dayIdx ;
            // Makes one SlotDate per day from startDate; for a dayCount of 3 from June 1 this
            // gives June 1, 2 and 3.
            for (dayIdx = 0; dayIdx < dayCount; dayIdx++)
            {
                SlotDate date = new SlotDate(DateUtil.addDays(startDate, dayIdx));
                dates.add(date);
            }
        }
        final Snackbar moreDatesSnackbar = Snackbar.make(slotListView, R.string.wp_more_scheduling_dates, Snackbar.LENGTH_SHORT);
        dateRecycler = findViewById(R.id.SlotsView_dateRecycle);
        dateRecycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        dateRecycler.setLayoutManager(layoutManager);
        dateAdapter = new DateListAdapter(this, dates);
        dateRecycler.setAdapter(dateAdapter);
        dateRecycler.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // The snackbar appears only when scrolling settles with no room left to scroll
                // right, and only if more days exist past the strip.
                if (hasMoreDates && navigationIdle)
                {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && !dateRecycler.canScrollHorizontally(1))
                        moreDatesSnackbar.show();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                // Runs on every scroll step, so the header and arrows follow the visible window.
                updateMonthHeader(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
            }
        });
        dateRecycler.addOnItemTouchListener(new RecyclerItemTouchListener(this, dateRecycler, new RecyclerItemTouchCallback()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // A tap turns off auto-skipping, so a tapped unavailable day stays selected and
                // shows its empty message.
                pendingScroll = false;
                navigationIdle = false;
                selectDate(position, false);
                navigationIdle = true;
            }

            @Override
            public void onItemLongClick(View view, int position)
            {
                // no-op
            }

            @Override
            public void onItemDoubleClick(View view, int position)
            {
                // no-op
            }
        }));

        // If we rotated, re-scroll back to last scroll position.
        if (pendingScrollIndex >= 0)
        {
            // The index is reset to -1 before scrolling, so the saved position is applied only
            // once.
            int scrollIndex = pendingScrollIndex;
            pendingScrollIndex = -1;
            layoutManager.scrollToPositionWithOffset(scrollIndex, 0);
        }
    }

    /**
     * The empty view is attached to the ListView so it appears when the selected day has no slots.
     * The list starts hidden until onContentReady or selectDate shows it.
     */
    private void setUpSlotList()
    {
        slotAdapter = new SlotAdapter(this, slots);
        ListView list = (ListView) slotListView;
        list.setAdapter(slotAdapter);
        list.setVisibility(View.GONE);
        list.setEmptyView(emptyView);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int position, long id)
            {
                // The tapped slot stays highlighted; selectDate clears this highlight when the
                // user moves to another day.
                slotAdapter.setSelectedPosition(position);
                Slot slot = (Slot) slotAdapter.getItem(position);

                Intent intent = SlotReviewActivity.newIntent(SlotsViewActivity.this, slot, reasonIndex, providerIds, origin);
                // FLAG_ACTIVITY_FORWARD_RESULT sends the review screen's result to whatever
                // started this activity rather than to this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
            }
        });

        slotListView.setNestedScrollingEnabled(true);
        slotListView.startNestedScroll(View.SCROLL_AXIS_NONE);
    }

    /**
     * Finds the first date of the month through the adapter and selects it. The forward distance
     * is the number of cells times the width of the first child; for example, going from position
     * 3 to 10 with 120-pixel cells scrolls 840 pixels.
     */
    private void scrollToMonth(Integer month)
    {
        int position = dateAdapter.getPositionForMonth(month);

        int firstPos = layoutManager.findFirstCompletelyVisibleItemPosition();

        // Align the first completely visible item, then scroll forward by whole items
        // or back to the month's first date, and select that date.
        layoutManager.scrollToPositionWithOffset(firstPos, 0);
        if (firstPos <= position)
        {
            int distance = (position - firstPos) * dateRecycler.getChildAt(0).getWidth();
            dateRecycler.smoothScrollBy(distance, 0);
            selectDate(position, false);
        }
        else
        {
            dateRecycler.smoothScrollToPosition(position);
            selectDate(position, false);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A negative first position is clamped to 0, while a negative last position makes
        // updateMonthHeader set only the month name.
        updateMonthHeader(layoutManager.findFirstVisibleItemPosition() < 0 ? 0 : layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
    }

    /**
     * Replaces the freshly built dates with the retained ones so loaded statuses and slots are
     * kept, and points the loader at the day given by selectedIndex at this point. An empty or
     * null object leaves dates as they are, and the result reports whether any dates exist.
     */
    @Override
    public boolean handleRetainedObject(Object obj)
    {
        if (obj != null)
        {
            Collection allDates = (Collection) obj;
            if (!allDates.isEmpty())
            {
                dates.clear();
                dates.addAll(allDates);
                slotLoader.setCurrentDate(dates.get(selectedIndex));
            }
        }

        return !dates.isEmpty();
    }

    /**
     * Handles the result for the loader's current date, not for any date passed in. When a date is
     * selected at index 5, its result fills the list and loads index 6. Index 6 then loads 7, and
     * so on. This stops once 7 days with slots have come back or 21 results have arrived, which
     * covers at most indices 5 to 25.
     */
    @Override
    public void onContentReady()
    {
        SlotDate date = slotLoader.getCurrentDate();
        if (loadCount == 0)
        {
            slots.clear();
            slots.addAll(date.getSlots());
            slotAdapter.notifyDataSetChanged();
        }
        loadCount++;

        if (!date.getSlots().isEmpty())
        {
            // During the first load, the first day found with slots is scrolled into view.
            if (pendingScroll && nonEmptyDateCount == 0)
                dateRecycler.smoothScrollToPosition(selectedIndex);

            nonEmptyDateCount++;
        }

        // If an unavailable date comes back during the initial load, jump to the next date.
        if (date.getStatus() == SlotDate.SlotStatus.Unavailable && pendingScroll)
        {
            // selectDate resets the counters, so the next day is treated as a new selection. The
            // chain ends at the end of the strip, where selectDate takes its out-of-range branch.
            selectDate(selectedIndex+1, false);
        }
        else
        {
            pendingScroll = false;
            slotListView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);

            if (nonEmptyDateCount < 7 && loadCount < 21)
                loadDate(selectedIndex + loadCount, null);
        }

        dateAdapter.notifyDataSetChanged();

    }

    @Override
    public void initialize()
    {
        reload();
    }

    @Override
    public void onContentUnavailable()
    {
    }

    /**
     * Passes reload as true so selectDate skips its early return and the current index goes
     * through loadDate again.
     */
    @Override
    public void reload()
    {
        selectDate(selectedIndex, true);
    }

    /**
     * Makes position the selected day and starts its load. An index outside the strip only shows
     * the list and hides the spinner; this is how the unavailable-day skip ends at the last date.
     */
    private void selectDate(int position, boolean reload)
    {
        if (position < dateAdapter.getItemCount() && position >= 0)
        {
            SlotDate date = dateAdapter.getDate(position);
            // Unless reloading, do nothing when this date is already selected.
            if (selectedIndex == position && !reload)
                return;

            // The slot highlight is cleared only for a user-driven change, not on reload or while
            // unavailable days are being skipped.
            if (!reload && !pendingScroll)
                slotAdapter.setSelectedPosition(ListView.INVALID_POSITION);

            // Counters are reset before loading so onContentReady treats the next result as the first
            // one for this date.
            loadCount = 0;
            nonEmptyDateCount = 0;
            selectedIndex = position;
            slotLoader.reset();
            dateAdapter.setSelectedPosition(selectedIndex);

            if(dates.get(selectedIndex) != null)
                ((TextView) emptyView).setText(getString(R.string.wp_slotsview_empty_with_date, DateUtil.formatDate(this, dates.get(selectedIndex)
                        .getDate(), DateUtil.DateFormatType.DATE)));

            // The list and the empty view stay hidden behind the spinner until onContentReady
            // shows the list.
            slotListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);

            loadDate(position, date);

            dateAdapter.notifyDataSetChanged();
        }
        else
        {
            slotListView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Points the loader at the date and acts on its status. An Unknown date is marked Loading and
     * fetched, and its callback later calls onContentReady. A date already Loading waits for that
     * earlier callback. Any other status has results already, so onContentReady runs at once.
     */
    private void loadDate(int position, SlotDate date)
    {
        if (position < dateAdapter.getItemCount() && position >= 0)
        {
            if (date == null)
                date = dateAdapter.getDate(position);
            slotLoader.setCurrentDate(date);

            if (date.getStatus() == SlotDate.SlotStatus.Unknown)
            {
                date.setStatus(SlotDate.SlotStatus.Loading);
                slotLoader.loadSlots(this, new SlotDateCallback());
            }
            else if (date.getStatus() != SlotDate.SlotStatus.Loading)
                onContentReady();
        }
        else
        {
            slotListView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * The date argument is not used; onContentReady reads the loader's current date instead.
     */
    public void onDateLoaded(SlotDate date)
    {
        onContentReady();
    }


    /**
     * Pairs with loadState, which reads both values back under the same keys.
     */
    @Override
    public void saveState(Bundle outState)
    {
        // Save selected date index
        outState.putInt("bundle.selected_date", selectedIndex);

        // Save recycle position.
        outState.putInt(scrollPositionKey, layoutManager.findFirstVisibleItemPosition());
    }

    /**
     * Both checks answer false whatever has been loaded; progress is tracked per SlotDate status
     * instead.
     */
    @Override
    public boolean isContentLoaded()
    {
        return false;
    }

    @Override
    public boolean isContentAvailable()
    {
        return false;
    }

    @Override
    public Object getRetainedState()
    {
        // Loaded dates, with their statuses and slots, are kept across recreation and handed back
        // to handleRetainedObject.
        return dates;
    }

    /**
     * Created only in loadDate through its private constructor; each fetch result is sent through
     * onDateLoaded.
     */
    public class SlotDateCallback implements ResultCallback
    {
        private SlotDateCallback()
        {
        }

        @Override
        public void onResult(Object result)
        {
            // The result is cast to SlotDate, so the loader must deliver that type.
            onDateLoaded((SlotDate) result);
        }
    }
}
