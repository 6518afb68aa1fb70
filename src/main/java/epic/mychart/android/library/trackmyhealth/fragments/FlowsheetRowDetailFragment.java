/*
 * Shows one flowsheet row's readings as a graph over a day, week, month or year range and as a
 * list grouped under per-day section headers, and lets the user add new readings. onCreate looks
 * the row up in EpisodeReadingCache by the key given to newInstance. loadReadings then turns the
 * row's readings, and for two-value rows the second row's readings, into displayedReadings. That
 * list feeds the list adapter, the last-reading panel and graph-touch lookups, which binary-search
 * it by time and scroll the list to the match. On phones in landscape, the list, range tabs and
 * add button give way to a full-height graph with a last-reading panel. After the add-readings
 * activity returns OK, readings are reloaded from the cache and the graph and list are rebuilt.
 */
package epic.mychart.android.library.trackmyhealth.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.fragments.DayWeekMonthYearFragment;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.graphics.BarGraphView;
import epic.mychart.android.library.graphics.GraphArrayUtil;
import epic.mychart.android.library.graphics.GraphDataView;
import epic.mychart.android.library.graphics.GraphView;
import epic.mychart.android.library.graphics.InsulinGraphView;
import epic.mychart.android.library.graphics.LineGraphView;
import epic.mychart.android.library.trackmyhealth.activities.AddFlowsheetReadingsActivity;
import epic.mychart.android.library.trackmyhealth.models.DummyReading;
import epic.mychart.android.library.trackmyhealth.models.Flowsheet;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetInsulinRowWithReadings;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetReading;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetRowWithReadings;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetTwoReadings;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetTwoRowsWithReadings;
import epic.mychart.android.library.trackmyhealth.supportclasses.EpisodeReadingCache;
import epic.mychart.android.library.trackmyhealth.supportclasses.FlowsheetChartBuilder;
import epic.mychart.android.library.trackmyhealth.supportclasses.TrackMyHealthUtils;
import epic.mychart.android.library.trackmyhealth.ui.adapters.FlowsheetRowDetailAdapter;
import epic.mychart.android.library.trackmyhealth.ui.sectionheaders.FlowsheetReadingSectionHeader;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FlowsheetRowDetailFragment extends MyChartFragment {
    /**
     * Argument key for the parcelled Flowsheet read back in onCreate.
     */
    private static final String EXTRA_FLOWSHEET = "epic.mychart.android.library.trackmyhealth.fragments.FlowsheetRowDetailFragment#EXTRA_FLOWSHEET";
    /**
     * Argument key for the row key used to look the row up in EpisodeReadingCache's map for the
     * flowsheet's episode.
     */
    private static final String EXTRA_FLOWSHEET_ROW_ID = "epic.mychart.android.library.trackmyhealth.fragments.FlowsheetRowDetailFragment#EXTRA_FLOWSHEET_ROW_ID";
    /**
     * Request code for the add-readings activity; onActivityResult reloads only when the result
     * carries this code.
     */
    private static final int ADD_READING_REQUEST = 12345;
    /**
     * Fragment tag under which the date picker is shown in the child fragment manager.
     */
    private static final String DATE_PICKER_TAG = "FlowsheetRowDetailFragment#launchAddReadings";
    private Flowsheet flowsheet;
    private FlowsheetRowWithReadings row;
    /**
     * The row's readings as given by row.getReadings(); the merge in buildDisplayedReadings relies
     * on them being ordered newest first.
     */
    private List readings;
    /**
     * Set by loadReadings for two-row rows and never cleared; it selects the pairing branch in
     * buildDisplayedReadings.
     */
    private boolean hasSecondRow = false;
    private List secondRowReadings;
    /**
     * Rebuilt in place by buildDisplayedReadings, newest first; index 0 is treated as the latest
     * reading and indices here are what the graph-touch search returns.
     */
    private final List displayedReadings = new ArrayList<>();
    /**
     * Current range. Its start and end dates scale graph positions to times and size the
     * last-reading date spacers.
     */
    private DayWeekMonthYear dayWeekMonthYear = DayWeekMonthYear.DAY;
    private boolean isLandscape;
    private boolean isRightToLeft;

    private GraphView graphView;
    private RecyclerView rowsView;
    private LinearLayoutManager rowsLayoutManager;
    private TextView lastReadingText;
    private TextView lastReadingText2;
    private TextView lastReadingDateText;
    private TextView lastReadingUnitText;
    private TextView slashText;
    private View leftEmptyView;
    private View rightEmptyView;
    private LinearLayout lastReadingRoot;
    private DayWeekMonthYearFragment dayWeekMonthYearFragment;
    private CoreButton addReadingsButton;
    private FrameLayout dayWeekMonthYearContainer;
    private Locale defaultLocale;
    private View rootView;
    private View abnormalValuesView;

    /**
     * Only accumulates in buildDisplayedReadings; reloadReadings is the one place that clears it
     * before recounting.
     */
    private boolean hasAbnormalValues = false;

    /**
     * The flowsheet and row key travel in the arguments bundle so onCreate can restore them when
     * the fragment is recreated.
     */
    public static FlowsheetRowDetailFragment newInstance(Flowsheet flowsheet, String key) {
        FlowsheetRowDetailFragment result = new FlowsheetRowDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_FLOWSHEET, flowsheet);
        args.putString(EXTRA_FLOWSHEET_ROW_ID, key);
        result.setArguments(args);

        return result;
    }

    /**
     * Handles only a successful add-readings result. The row is refilled from the cache and
     * displayedReadings rebuilt, in that order, before they are read. The owner activity is marked
     * OK, and it is finished when nothing is left to display.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity ownerActivity = this.getActivity();
        if (ownerActivity == null) {
            return;
        }

        if (requestCode == ADD_READING_REQUEST && resultCode == Activity.RESULT_OK) {
            // new readings were added
            reloadReadings();
            loadReadings();

            // pass result back to our owner
            ownerActivity.setResult(Activity.RESULT_OK);
            if (displayedReadings.isEmpty()) {
                ownerActivity.finish();
            }

            updateGraph(dayWeekMonthYear);
            populateRowsAdapter();
        }
    }

    /**
     * Recomputes the orientation flag before relayout, because isWideLayout reads it.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;

        updateLayoutForOrientation();
    }

    /**
     * Restores the saved range position, adjusted for right-to-left layouts, and finds the row in
     * the episode cache. onCreateView dereferences flowsheet and row, so they must be set here.
     * The default locale is captured so resetOrientationAndLocale can restore it after
     * launchAddReadings changes it.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isRightToLeft = com.brivitra.patientengagement.core.utilities.LocaleUtil.isRightToLeft(this.getContext());
        dayWeekMonthYear = DayWeekMonthYear.get(TrackMyHealthUtils.loadRangePosition(isRightToLeft), isRightToLeft);
        isLandscape = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        if (getArguments() != null) {
            this.flowsheet = getArguments().getParcelable(EXTRA_FLOWSHEET);
            String key = getArguments().getString(EXTRA_FLOWSHEET_ROW_ID);
            this.row = (FlowsheetRowWithReadings) EpisodeReadingCache.rowMapFor(flowsheet.getEpisodeId()).get(key);
        }

        defaultLocale = Locale.getDefault();
    }

    /**
     * Binds every view field used later. Editable flowsheets get bottom padding on the list so the
     * add button does not cover the last rows, and only editable rows get the range tabs.
     */
    @NonNull
    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View widgetView = inflater.inflate(R.layout.wp_tmh_flowsheet_row_detail_fragment, container, false);
        rootView = widgetView.findViewById(R.id.wp_flowsheet_row_detail_root);
        dayWeekMonthYearContainer = widgetView.findViewById(R.id.wp_day_week_month_year_layout);
        lastReadingRoot = widgetView.findViewById(R.id.wp_tmh_last_reading_root);
        leftEmptyView = widgetView.findViewById(R.id.wp_tmh_left_empty);
        rightEmptyView = widgetView.findViewById(R.id.wp_tmh_right_empty);
        lastReadingText = widgetView.findViewById(R.id.wp_tmh_last_reading);
        lastReadingText2 = widgetView.findViewById(R.id.wp_tmh_last_reading2);
        slashText = widgetView.findViewById(R.id.wp_tmh_slash);
        lastReadingDateText = widgetView.findViewById(R.id.wp_tmh_last_reading_date);
        lastReadingUnitText = widgetView.findViewById(R.id.wp_tmh_last_reading_unit);
        abnormalValuesView = widgetView.findViewById(R.id.wp_flowsheet_row_detail_abnormal_values_view);

        graphView = widgetView.findViewById(R.id.wp_flowsheet_row_graph);
        graphView.setOnTouchListener((v, event) -> onGraphTouch(v, event));
        lastReadingRoot.setBackgroundColor(getResources().getColor(R.color.wp_graph_canvas_background));

        rowsView = widgetView.findViewById(R.id.wp_flowsheet_rows_view);
        rowsLayoutManager = new LinearLayoutManager(getActivity());
        rowsView.setLayoutManager(rowsLayoutManager);
        addReadingsButton = widgetView.findViewById(R.id.wp_add_readings);
        if (flowsheet.isEditable()) {
            rowsView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.wp_room_for_bottom_button));
            addReadingsButton.setVisibility(View.VISIBLE);
            addReadingsButton.setOnClickListener(view -> onAddReadingsClicked(view));
            addReadingsButton.setRecyclerView(rowsView);
        }
        addReadingsButton.setContentDescription(getString(R.string.wp_trackmyhealth_acc_add_readings_btn, flowsheet.getName()));

        if (row.isEditable()) {
            setupDayWeekMonthYearFragment();
        }

        // Set theme colors.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            widgetView.setBackgroundColor(theme.getBrandedColor(this.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        return widgetView;
    }

    /**
     * Builds displayedReadings before anything reads it. The DAY graph drawn first is redrawn with
     * the saved range by updateLayoutForOrientation, which also calls updateGraph.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        loadReadings();
        updateGraph(DayWeekMonthYear.DAY);
        populateRowsAdapter();
        updateLayoutForOrientation();
    }

    /**
     * Returns the index of the displayed reading at the point in time represented by the graph position indicated
     * by the given x-coordinate, found with a binary search over the displayed readings.
     *
     * @param graphDataView the GraphDataView from which to retrieve the graph position; only line, bar and insulin
     *                      graphs are searched, otherwise the view is determined to contain no data
     * @param x             x-coordinate of the graph position
     * @return The lowest index of the readings in the matched time interval. Returns -1 if there are no readings,
     *         the view has no data or the position falls outside the graph's data.
     */
    private int getReadingIndexAt(GraphDataView graphDataView, float x) {
        // No readings means no index, whatever the touch position.
        if (displayedReadings.isEmpty()) {
            return -1;
        }

        // Only these three graph kinds are mapped to times; any other data view yields -1.
        if (graphDataView instanceof LineGraphView || graphDataView instanceof BarGraphView || graphDataView instanceof InsulinGraphView) {
            // Get the corresponding graph position from the x-coordinate
            double graphPosition = graphDataView.toDataValue(x);

            // If the position is before the first or after the last data point, no readings apply, return -1
            if (graphPosition <= 0 || graphPosition >= 1) {
                return -1;
            }

            // The range length scales the 0-to-1 graph position to a time; for example, a range of
            // 1000 ms with position 0.25 gives a target 250 ms after the start date.
            long distFromStartDate = dayWeekMonthYear.getEndDate().getTime() - dayWeekMonthYear.getStartDate().getTime();
            long timeDiff = Math.round(distFromStartDate * graphPosition);
            long targetDate = timeDiff + dayWeekMonthYear.getStartDate().getTime();
            // The date fields two readings must share to count as the same time bucket depend on
            // the range; see getTimeIntervals.
            int[] intervals = getTimeIntervals();
            // Searches the whole list; rightIdx is exclusive, so size() is passed.
            int bestReadingIndex = findClosestReadingIndex(displayedReadings, 0, displayedReadings.size(), targetDate, intervals);

            // Step back to the first reading that falls into the same time interval
            while (bestReadingIndex > 0) {
                // The search may stop on any reading in the matched bucket, so this walk moves to
                // the lowest (newest) index of that bucket. The list scroll then lands on the
                // bucket's first row.
                FlowsheetReading bestReading = (FlowsheetReading) displayedReadings.get(bestReadingIndex);
                FlowsheetReading targetReading = (FlowsheetReading) displayedReadings.get(bestReadingIndex - 1);
                if (DateUtil.isSameForFields(bestReading.getInstantTaken(), targetReading.getInstantTaken(), intervals)) {
                    bestReadingIndex--;
                } else {
                    break;
                }
            }

            return bestReadingIndex;
        } else {
            return -1;
        }
    }

    // Binary search over readings ordered newest first: returns a reading that matches the target in the given
    // fields, or the one closest to it
    private int findClosestReadingIndex(List readings, int leftIdx, int rightIdx, long targetDate, int[] intervals) {
        // rightIdx is exclusive. The midpoint equals rightIdx only when the range is empty, and
        // then the reading just before it is returned. For example, recursing into [2, 2) after
        // checking index 1 returns 1.
        int midpoint = (leftIdx + rightIdx) / 2;

        if (midpoint == rightIdx) {
            return midpoint - 1;
        }

        // getInstantTaken may be null here (the null checks below); for two-value readings the
        // second date is checked as well.
        FlowsheetReading flowsheetReading = (FlowsheetReading) readings.get(midpoint);
        final Date readingDate = flowsheetReading.getInstantTaken();
        // With more than one reading left the search narrows. A width-one range (midpoint equals
        // leftIdx) skips to the nearest-neighbour check below.
        if (midpoint != leftIdx) {
            Date targetReadingDate = new Date(targetDate);
            boolean isAfterReadingDate;
            if (readingDate != null) {
                if (DateUtil.isSameForFields(readingDate, targetReadingDate, intervals)) {
                    return midpoint;
                }
                // With readings newest first, a target later than this reading lies toward lower
                // indices. A null first date sends the search left.
                isAfterReadingDate = targetDate > readingDate.getTime();
            } else {
                isAfterReadingDate = true;
            }

            boolean matchesLeftDate;
            Date readingDate2;
            // When a second date exists, its comparison replaces the first date's when choosing
            // the half to search.
            if (flowsheetReading instanceof FlowsheetTwoReadings
                    && (readingDate2 = ((FlowsheetTwoReadings) flowsheetReading).getSecondDate()) != null) {
                if (DateUtil.isSameForFields(readingDate2, targetReadingDate, intervals)) {
                    return midpoint;
                }
                matchesLeftDate = targetDate > readingDate2.getTime();
            } else {
                matchesLeftDate = isAfterReadingDate;
            }

            // Left half is [leftIdx, midpoint), right half is [midpoint + 1, rightIdx). For
            // example, with four readings the first pass splits at 2, then [0, 2) splits at 1.
            if (matchesLeftDate) {
                return findClosestReadingIndex(readings, leftIdx, midpoint, targetDate, intervals);
            } else {
                return findClosestReadingIndex(readings, midpoint + 1, rightIdx, targetDate, intervals);
            }
        }

        // Here one reading remains at midpoint. If a next-older reading exists at rightIdx, the
        // nearer of the two wins, using either date of two-value readings. For example, in [0, 1)
        // of a longer list, readings 0 and 1 are compared.
        if (rightIdx < readings.size()) {
            // Pick whichever of the two remaining readings is closer to the target
            long closestDistance;
            if (readingDate != null) {
                closestDistance = Math.abs(readingDate.getTime() - targetDate);
            } else {
                closestDistance = Long.MAX_VALUE;
            }
            if (flowsheetReading instanceof FlowsheetTwoReadings) {
                Date readingDate2 = ((FlowsheetTwoReadings) flowsheetReading).getSecondDate();
                if (readingDate2 != null) {
                    long distance = Math.abs(readingDate2.getTime() - targetDate);
                    if (distance < closestDistance) {
                        closestDistance = distance;
                    }
                }
            }

            // Ties keep the midpoint reading; the neighbour wins only when strictly closer.
            int closestIndex = midpoint;
            FlowsheetReading nextReading = (FlowsheetReading) readings.get(rightIdx);
            Date nextDate = nextReading.getInstantTaken();
            if (nextDate != null) {
                long distance = Math.abs(nextDate.getTime() - targetDate);
                if (distance < closestDistance) {
                    closestIndex = rightIdx;
                    closestDistance = distance;
                }
            }
            // The neighbour's second date wins if it beats the best distance found so far,
            // including the neighbour's own first date.
            if (nextReading instanceof FlowsheetTwoReadings) {
                Date nextDate2 = ((FlowsheetTwoReadings) nextReading).getSecondDate();
                if (nextDate2 != null && Math.abs(nextDate2.getTime() - targetDate) < closestDistance) {
                    return rightIdx;
                }
            }
            return closestIndex;
        }
        // When rightIdx is the list size, the last reading has no older neighbour, so the midpoint
        // is returned.
        return midpoint;
    }

    /**
     * Maps the current range to the date-field set that FlowsheetChartBuilder uses for that
     * period; week and month share one set. The same fields decide bucket matches in both search
     * methods.
     */
    public int[] getTimeIntervals() {
        switch (dayWeekMonthYear) {
            case DAY:
                return FlowsheetChartBuilder.getFieldsForPeriod("2");
            case WEEK:
            case MONTH:
                return FlowsheetChartBuilder.getFieldsForPeriod("3");
            case YEAR:
                return FlowsheetChartBuilder.getFieldsForPeriod("5");
            // Reached only if DayWeekMonthYear gains a constant not handled above.
            default:
                throw new IncompatibleClassChangeError();
        }
    }

    /**
     * Touches scroll the list only in the portrait or tablet layout, since the list is hidden in
     * the wide layout.
     */
    private boolean onGraphTouch(View v, MotionEvent event) {
        if (!isWideLayout()) {
            // Only the initial press is mapped, so a drag does not keep rescrolling the list.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int readingIndex = getReadingIndexAt(graphView.getDataView(), event.getX());
                if (readingIndex >= 0) {
                    // to account for the fact that there may also be section headers put in this
                    // list, we go through and check how many days we are from the first day
                    // (this assumes that all readings are in reverse chronological order)
                    int offset = countDistinctDays(displayedReadings, readingIndex);
                    // The adapter position is the reading index plus the number of day headers up
                    // to it. For example, with days Mon, Mon, Sun, reading 2 sits at position 4:
                    // header, r0, r1, header, r2.
                    rowsLayoutManager.scrollToPositionWithOffset(readingIndex + offset, 0);
                }
            }
        }

        // The result of performClick decides whether the touch counts as handled.
        return v.performClick();
    }

    /**
     * Copies readings into displayedReadings, stopping at the first reading older than
     * especialCutoff. loadReadings, the only caller, passes null, so every reading is kept.
     */
    private void buildDisplayedReadings(final Date especialCutoff) {
        // Cleared first because the list is rebuilt in place on each reload.
        displayedReadings.clear();

        // The placeholder fills the missing side of a two-value entry when only one row has a
        // reading at that time.
        DummyReading dummy = new DummyReading(this.getString(R.string.wp_flowsheet_dummy_reading));
        // Single-row case: readings are copied as they are and each one's abnormal flag is added
        // to hasAbnormalValues.
        if (!hasSecondRow) {
            for (int i = 0; i < readings.size(); i++) {
                FlowsheetReading reading = (FlowsheetReading) readings.get(i);
                if (especialCutoff != null && reading.getInstantTaken().before(especialCutoff)) {
                    break;
                }
                displayedReadings.add(reading);
                hasAbnormalValues |= reading.isAbnormal();
            }
        } else {
            // Two-row case: a merge of two newest-first lists in which i and j walk the first and
            // second row. If both lists are empty the loop never runs and nothing is displayed.
            int i = 0;
            int j = 0;
            int totalReadings = readings.size();
            int totalSecondReadings = secondRowReadings.size();
            boolean hasReadingsLeft = totalReadings != 0;
            boolean hasSecondReadingsLeft = totalSecondReadings != 0;
            // Each pass takes the newer head reading, or both when their times are equal. For
            // example, first-row times 10 and 5 with second-row times 10 and 7 give (10,10), then
            // (placeholder,7), then (5,placeholder).
            while (hasReadingsLeft || hasSecondReadingsLeft) {
                // Once the first row is used up, the rest of the second row is paired with the
                // placeholder and the merge ends.
                if (!hasReadingsLeft) {
                    for (; j < totalSecondReadings; j++) {
                        FlowsheetReading reading = (FlowsheetReading) secondRowReadings.get(j);
                        if (especialCutoff != null && reading.getInstantTaken().before(especialCutoff)) {
                            break;
                        }
                        displayedReadings.add(new FlowsheetTwoReadings(dummy, reading));
                        hasAbnormalValues |= reading.isAbnormal();
                    }
                    break;
                }

                // Mirror of the case above for when the second row runs out first.
                if (!hasSecondReadingsLeft) {
                    for (; i < totalReadings; i++) {
                        FlowsheetReading reading = (FlowsheetReading) readings.get(i);
                        if (especialCutoff != null && reading.getInstantTaken().before(especialCutoff)) {
                            break;
                        }
                        displayedReadings.add(new FlowsheetTwoReadings(reading, dummy));
                        hasAbnormalValues |= reading.isAbnormal();
                    }
                    break;
                }

                FlowsheetReading reading = (FlowsheetReading) readings.get(i);
                FlowsheetReading reading2 = (FlowsheetReading) secondRowReadings.get(j);
                long time = reading.getInstantTaken().getTime();
                long time2 = reading2.getInstantTaken().getTime();

                // Readings taken at the same time are paired; otherwise the newer one is shown alone
                FlowsheetTwoReadings merged;
                // The cutoff check applies to the newer head; once it is too old, that side is
                // done because every later reading is older still.
                if (time > time2) {
                    if (especialCutoff != null && reading.getInstantTaken().before(especialCutoff)) {
                        hasReadingsLeft = false;
                    } else {
                        merged = new FlowsheetTwoReadings(reading, dummy);
                        displayedReadings.add(merged);
                        i++;
                        if (i == totalReadings) {
                            hasReadingsLeft = false;
                        }
                    }
                } else if (time < time2) {
                    if (especialCutoff != null && reading2.getInstantTaken().before(especialCutoff)) {
                        hasSecondReadingsLeft = false;
                    } else {
                        merged = new FlowsheetTwoReadings(dummy, reading2);
                        displayedReadings.add(merged);
                        j++;
                        if (j == totalSecondReadings) {
                            hasSecondReadingsLeft = false;
                        }
                    }
                } else {
                    // Equal times are paired into one entry and both indices advance.
                    if (especialCutoff != null && reading.getInstantTaken().before(especialCutoff)) {
                        hasReadingsLeft = false;
                        hasSecondReadingsLeft = false;
                    } else {
                        merged = new FlowsheetTwoReadings(reading, reading2);
                        displayedReadings.add(merged);
                        i++;
                        if (i == totalReadings) {
                            hasReadingsLeft = false;
                        }

                        j++;
                        if (j == totalSecondReadings) {
                            hasSecondReadingsLeft = false;
                        }
                    }
                }

                hasAbnormalValues |= reading.isAbnormal() || reading2.isAbnormal();

            }
        }

        // Refreshes the abnormal-values view from the flag built up during the copy.
        updateAbnormalValuesVisibility();
    }

    private void onAddReadingsClicked(@NonNull View widgetView) {
        launchAddReadings();
    }

    /**
     * Sensor orientation is restored on phones, undoing the portrait lock launchAddReadings sets
     * for the date picker, before the add-readings screen opens for the chosen date.
     */
    public void navigateToDate(@NonNull Date date) {
        Activity activity = requireActivity();
        if (DeviceUtil.isNotTablet(activity)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        TrackMyHealthUtils.openAddReadingsActivity(this, flowsheet, date);
    }

    /**
     * Stores the new range, saves its position for later sessions, and relayouts, which redraws
     * the graph for the range.
     */
    public void setDayWeekMonthYear(DayWeekMonthYear dayWeekMonthYear) {
        this.dayWeekMonthYear = dayWeekMonthYear;
        // The saved position is adjusted for right-to-left layouts, matching how onCreate and
        // setupDayWeekMonthYearFragment read it back.
        TrackMyHealthUtils.saveRangePosition(dayWeekMonthYear.getPosition(isRightToLeft));
        updateLayoutForOrientation();

        Activity activity = requireActivity();
        // On phones in landscape the range tabs are hidden, so their selection is synced here to
        // match the new range.
        if (DeviceUtil.isNotTablet(activity) && isLandscape) {
            if (dayWeekMonthYearFragment != null && dayWeekMonthYearFragment.isAdded()) {
                dayWeekMonthYearFragment.selectTab(dayWeekMonthYear.getPosition(isRightToLeft));
            }
        }

        // Marks the owner activity's result OK when the range changes.
        activity.setResult(Activity.RESULT_OK);
    }

    /**
     * Counts the distinct days among readings 0 through currentIdx. Only adjacent readings are
     * compared, so the count equals the number of day headers up to that reading when the list is
     * ordered newest first.
     */
    private int countDistinctDays(List idxList, int currentIdx) {
        if (idxList == null || idxList.isEmpty()) {
            return 0;
        }

        // Starts at 1 for the header ahead of the first reading; each day change adds one.
        int count = 1;
        Date prevDate = null;
        while (currentIdx >= 0) {
            Date currentDate = ((FlowsheetReading) idxList.get(currentIdx)).getInstantTaken();
            if (prevDate != null && !DateUtil.isSameDay(prevDate, currentDate)) {
                count++;
            }
            currentIdx--;
            prevDate = currentDate;
        }
        return count;
    }

    /**
     * Refills the row from EpisodeReadingCache after readings were added, clearing both reading
     * lists and the abnormal flag first so nothing is counted twice.
     */
    private void reloadReadings() {
        row.clearReadings();
        hasAbnormalValues = false;
        if (row instanceof FlowsheetTwoRowsWithReadings) {
            ((FlowsheetTwoRowsWithReadings) row).clearSecondReadings();
        }

        // A null cache entry leaves the row empty.
        List episodeReadings = EpisodeReadingCache.readingsFor(flowsheet.getEpisodeId());
        if (episodeReadings != null) {
            // Walks the cache from last to first, so readings are added to the row in reverse of
            // the cache's order.
            for (int i = episodeReadings.size() - 1; i >= 0; i--) {
                FlowsheetReading reading = (FlowsheetReading) episodeReadings.get(i);
                // Insulin rows also take the primary and secondary type readings
                if (reading.getRowId().equals(row.getUnits())
                        || row instanceof FlowsheetInsulinRowWithReadings && (reading.isSecondaryType() || reading.isPrimaryType())) {
                    // A reading goes to the main list when its row id equals the row's getUnits
                    // value; insulin rows also take every primary- or secondary-type reading,
                    // because && binds tighter than ||.
                    row.addReading(reading);
                    hasAbnormalValues |= reading.isAbnormal();
                } else if (row instanceof FlowsheetTwoRowsWithReadings) {
                    // For two-row rows, readings whose row id equals the second name go to the
                    // second list.
                    if (reading.getRowId().equals(((FlowsheetTwoRowsWithReadings) row).getSecondName())) {
                        ((FlowsheetTwoRowsWithReadings) row).addSecondReading(reading);
                    }
                    hasAbnormalValues |= reading.isAbnormal();
                    if (reading instanceof FlowsheetTwoReadings) {
                        hasAbnormalValues |= ((FlowsheetTwoReadings) reading).isSecondMeasured();
                    }
                }
            }
        }

        updateAbnormalValuesVisibility();
    }

    private void updateLayoutForOrientation() {
        // The wide layout applies only to editable rows on phones in landscape; other rows keep
        // the list layout even when rotated.
        if (isWideLayout() && row.isEditable()) {
            rowsView.setVisibility(View.GONE);
            dayWeekMonthYearContainer.setVisibility(View.GONE);
            addReadingsButton.setVisibility(View.GONE);
            lastReadingRoot.setVisibility(View.VISIBLE);
            // The root fills the parent in the wide layout so the graph can take the full height;
            // the other branch shrinks it back to its content.
            rootView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            graphView.setFullHeightLayout();
            updateLastReadingViews();
            graphView.setTryShowLastReadingLine(true);
        } else {
            lastReadingRoot.setVisibility(View.GONE);
            rowsView.setVisibility(View.VISIBLE);
            dayWeekMonthYearContainer.setVisibility(View.VISIBLE);
            if (flowsheet.isEditable()) {
                addReadingsButton.setVisibility(View.VISIBLE);
            }
            rootView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            graphView.setWrapContentLayout();
            graphView.setTryShowLastReadingLine(false);
        }
        // The graph is redrawn on every layout change because its height mode and last-reading
        // line setting have just changed.
        updateGraph(dayWeekMonthYear);
    }

    /**
     * Range tabs hosted in a child fragment.
     */
    private void setupDayWeekMonthYearFragment() {
        // An existing child fragment in the container is reused so a recreated fragment does not
        // add a second copy.
        dayWeekMonthYearFragment = ((DayWeekMonthYearFragment) getChildFragmentManager().findFragmentById(R.id.wp_day_week_month_year_layout));
        if (dayWeekMonthYearFragment == null) {
            dayWeekMonthYearFragment = DayWeekMonthYearFragment.newInstance(DayWeekMonthYear.get(TrackMyHealthUtils.loadRangePosition(isRightToLeft), isRightToLeft));
        }

        // The add is committed only when the fragment is not already attached.
        if (!dayWeekMonthYearFragment.isAdded()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.wp_day_week_month_year_layout, dayWeekMonthYearFragment)
                    .commit();
        }
    }

    /**
     * Takes the row's current lists, then rebuilds displayedReadings; run after reloadReadings so
     * the lists reflect the cache.
     */
    private void loadReadings() {
        readings = row.getReadings();
        if (row instanceof FlowsheetTwoRowsWithReadings) {
            hasSecondRow = true;
            secondRowReadings = ((FlowsheetTwoRowsWithReadings) row).getSecondReadings();
        }

        buildDisplayedReadings(null);
    }

    /**
     * Phones in landscape only; tablets never switch to the wide layout.
     */
    private boolean isWideLayout() {
        return DeviceUtil.isNotTablet(requireContext()) && isLandscape;
    }

    /**
     * Day-entry flowsheets first ask for a date in a picker; other flowsheets open the
     * add-readings activity at once, and its result comes back to onActivityResult.
     */
    private void launchAddReadings() {
        Activity activity = requireActivity();

        // Phones are locked to portrait while the picker is shown; navigateToDate and
        // resetOrientationAndLocale set sensor orientation again.
        if (flowsheet.isDayEntry()) {
            if (DeviceUtil.isNotTablet(activity)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // Use the formatter locale as default while the date picker is shown
            Locale.setDefault(LocaleUtil.getAndroidFormatterLocale());

            DatePickerFragment dateChooseFragment = new DatePickerFragment(-1, -1, -1, DatePickerFragment.AllowedDateType.Past, null);
            dateChooseFragment.setTitle(flowsheet.getName());
            dateChooseFragment.setMessage(getString(R.string.wp_flowsheet_select_date_instruction));
            dateChooseFragment.setAcceptButtonText(getString(R.string.wp_flowsheet_select_date_for_add_readings));
            dateChooseFragment.setRejectButtonText(getString(R.string.wp_flowsheet_cancel_date_for_add_readings));

            // Shown in the child fragment manager under DATE_PICKER_TAG.
            dateChooseFragment.show(this.getChildFragmentManager(), DATE_PICKER_TAG);
        } else {
            startActivityForResult(AddFlowsheetReadingsActivity.createIntent(activity, flowsheet), ADD_READING_REQUEST);
        }
    }

    /**
     * True when there is nothing to chart for the current range, in which case
     * updateLastReadingViews hides the last-reading panel.
     */
    private boolean shouldHideLastReading() {
        // Outside the year range a hidden row is checked as a single chart; otherwise the row's
        // chart array is checked.
        if (dayWeekMonthYear != DayWeekMonthYear.YEAR && row.isHidden()) {
            return FlowsheetChartBuilder.buildRowChart(row, dayWeekMonthYear.getStartDate()).isEmpty();
        } else {
            return GraphArrayUtil.isEmpty(FlowsheetChartBuilder.buildRowCharts(row, dayWeekMonthYear.getStartDate()));
        }
    }

    /**
     * Undoes launchAddReadings' orientation lock on phones and its default-locale change,
     * restoring the locale captured in onCreate.
     */
    public void resetOrientationAndLocale() {
        Activity activity = requireActivity();
        if (DeviceUtil.isNotTablet(activity)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        Locale.setDefault(defaultLocale);
    }

    /**
     * Focusability follows visibility, so the view can take focus only while it is shown.
     */
    private void updateAbnormalValuesVisibility() {
        if (hasAbnormalValues) {
            abnormalValuesView.setVisibility(View.VISIBLE);
            abnormalValuesView.setFocusable(true);
        } else {
            abnormalValuesView.setVisibility(View.GONE);
            abnormalValuesView.setFocusable(false);
        }
    }

    /**
     * Fills the wide-layout panel with the latest reading and its date, placed along the range by
     * two weighted spacers.
     */
    private void updateLastReadingViews() {
        if (shouldHideLastReading()) {
            lastReadingRoot.setVisibility(View.GONE);
            return;
        }

        // The date lookup key is the row's getUnits value; two-row rows fall back to their second
        // name when the first has no date.
        String units = row.getUnits();
        Date date = TrackMyHealthUtils.getDateByKey(flowsheet, units);
        if (date == null && row instanceof FlowsheetTwoRowsWithReadings) {
            String secondName = ((FlowsheetTwoRowsWithReadings) row).getSecondName();
            date = TrackMyHealthUtils.getDateByKey(flowsheet, secondName);
        }

        // Without a date, the panel keeps whatever it showed before.
        if (date == null) {
            return;
        }

        // The spacer weights are the distances from the range start to the reading and from the
        // reading to the range end. For example, a start of 0, an end of 100 and a reading at 25
        // give weights 25 and 75, putting the date a quarter of the way across.
        long distFromReadingToStartDate = date.getTime() - dayWeekMonthYear.getStartDate().getTime();
        long distFromEndDateToReading = dayWeekMonthYear.getEndDate().getTime() - date.getTime();
        leftEmptyView.setLayoutParams(new LinearLayout.LayoutParams(0, 0, distFromReadingToStartDate));
        rightEmptyView.setLayoutParams(new LinearLayout.LayoutParams(0, 0, distFromEndDateToReading));
        String dateStr = DateUtil.getDateString(getContext(), date, DateUtil.DateFormatType.LONG);
        lastReadingDateText.setText(dateStr);

        if (displayedReadings.isEmpty()) {
            // Nothing to do here if no readings!
            return;
        }

        // Row comment, falling back to the second row's comment
        String unit = row.getComment();
        if (StringUtils.isNullOrWhiteSpace(unit) && row instanceof FlowsheetTwoRowsWithReadings) {
            unit = ((FlowsheetTwoRowsWithReadings) row).getSecondComment();
        }

        if (!StringUtils.isNullOrWhiteSpace(unit)) {
            lastReadingUnitText.setText(unit);
            lastReadingUnitText.setVisibility(View.VISIBLE);
        }

        // displayedReadings is newest first, so index 0 is the latest reading. The slash and the
        // second value are shown only for two-value readings; these views are never hidden again
        // here.
        FlowsheetReading reading = (FlowsheetReading) displayedReadings.get(0);
        lastReadingText.setTextColor(TrackMyHealthUtils.getDefaultTextColor(getContext(), reading.isAbnormal()));
        lastReadingText.setText(reading.formatValue(true, row.getPrecision()));
        if (reading instanceof FlowsheetTwoReadings) {
            slashText.setVisibility(View.VISIBLE);
            lastReadingText2.setTextColor(TrackMyHealthUtils.getDefaultTextColor(getContext(), ((FlowsheetTwoReadings) reading).isSecondMeasured()));
            lastReadingText2.setText(((FlowsheetTwoReadings) reading).formatValue2(true, row.getPrecision()));
            lastReadingText2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Editable rows draw the graph for the given range; other rows have no graph at all.
     */
    private void updateGraph(DayWeekMonthYear type) {
        if (row.isEditable()) {
            // In the year view, hidden rows are drawn as a line graph
            if (type == DayWeekMonthYear.YEAR && row.isHidden()) {
                graphView.setData(row, type, GraphView.GraphType.LINE);
            } else {
                graphView.setData(row, type, row.getGraphType());
            }
            // An empty data view gets a message in place of a blank graph.
            if (!graphView.isDataViewLoaded()) {
                graphView.showMessage(getResources().getString(R.string.wp_flowsheet_empty_reading));
            }
        } else {
            graphView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the adapter items, inserting a day header whenever a reading's day differs from the
     * last header's day. The header count must match countDistinctDays, which onGraphTouch adds to
     * a reading index to find its list position.
     */
    private void populateRowsAdapter() {
        List<Object> adapterItems = new ArrayList<>();
        Date lastRepresentedDate = null;

        // Readings with only a second value have their second date written back as their time
        // taken, so later date reads, including countDistinctDays and the search, see the same
        // date.
        for (FlowsheetReading reading : (List<FlowsheetReading>) displayedReadings) {
            Date readingDate = reading.getInstantTaken();
            // Readings with only a second value use the second date
            if (readingDate == null && reading instanceof FlowsheetTwoReadings) {
                readingDate = ((FlowsheetTwoReadings) reading).getSecondDate();
                reading.setInstantTaken(readingDate);
            }

            if (!DateUtil.isSameDay(lastRepresentedDate, readingDate)) {
                adapterItems.add(new FlowsheetReadingSectionHeader(readingDate));
                lastRepresentedDate = readingDate;
            }
            adapterItems.add(reading);
        }

        // A new adapter is set on every rebuild, replacing the previous item list.
        rowsView.setAdapter(new FlowsheetRowDetailAdapter(this, flowsheet, row, adapterItems));
    }
}
