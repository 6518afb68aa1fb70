/*
 * Shows one flowsheet as a scrollable list of rows, each with a latest-value summary and a graph,
 * filtered by a range picked in a child day/week/month/year tab fragment. onCreate reads the
 * flowsheet and the disconnect flag from the arguments, and onCreateView wires the views and
 * buttons. onViewCreated then builds one cell per row, merging paired sub-rows into combined rows,
 * and either pages readings from the service into EpisodeReadingCache or reuses cached ones.
 * showContent then calls updateRowViews, which groups the cached readings into the rows of
 * rowReadings and binds each to its cell in rowViews; both maps are keyed by row name. Results
 * from the add-readings, row-detail and health-links screens rebind the rows or reload them.
 */
package epic.mychart.android.library.trackmyhealth.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.widget.NestedScrollView;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.externalaccounts.shared.healthdata.HealthDataJobScheduler;
import epic.mychart.android.library.externalaccounts.shared.healthlinks.HealthLinksActivity;
import epic.mychart.android.library.externalaccounts.shared.models.ExternalAccountInfo;
import epic.mychart.android.library.externalaccounts.shared.supportclasses.ExternalAccountRegistry;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.fragments.DayWeekMonthYearFragment;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.graphics.GraphView;
import epic.mychart.android.library.trackmyhealth.activities.AddFlowsheetReadingsActivity;
import epic.mychart.android.library.trackmyhealth.activities.FlowsheetRowDetailActivity;
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetGraphDisplayType;
import epic.mychart.android.library.trackmyhealth.listeners.ReadingsLoadListener;
import epic.mychart.android.library.trackmyhealth.models.DummyReading;
import epic.mychart.android.library.trackmyhealth.models.DummyRowWithReadings;
import epic.mychart.android.library.trackmyhealth.models.Flowsheet;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetInsulinRowWithReadings;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetReading;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetRow;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetRowGroup;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetRowWithReadings;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetTwoRowsWithReadings;
import epic.mychart.android.library.trackmyhealth.models.GetReadingsResponse;
import epic.mychart.android.library.trackmyhealth.supportclasses.EpisodeReadingCache;
import epic.mychart.android.library.trackmyhealth.supportclasses.FlowsheetService;
import epic.mychart.android.library.trackmyhealth.supportclasses.TrackMyHealthUtils;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.NumberFormatUtil;
import epic.mychart.android.library.utilities.TextUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A fragment which displays detail rows of a particular Flowsheet. When the rows are populated, a
 * {@link FlowsheetGraphDisplayType} is provided to determine the behavior when user taps on a row.
 *
 * @see Flowsheet
 */
public class FlowsheetDetailFragment extends MyChartFragment implements GraphView.TrendChangeListener {
    /**
     * Argument key that newInstance writes the Parcelable flowsheet under and onCreate reads it
     * back from.
     */
    private static final String EXTRA_FLOWSHEET = "epic.mychart.android.library.trackmyhealth.fragments.FlowsheetDetailFragment#EXTRA_FLOWSHEET";
    /**
     * Suffix added to the account key in getNotShowAgainKey, so the "do not prompt" choice for the
     * incomplete-load dialog is kept separately for each account.
     */
    private static final String KEY_NOT_SHOW_AGAIN = "epic.mychart.android.library.trackmyhealth.fragments.FlowsheetDetailFragment#KEY_NOT_SHOW_AGAIN";
    /**
     * Shared by the add-readings screen and the row detail screen; when either returns RESULT_OK,
     * onActivityResult re-selects the saved range tab and rebinds all rows from the cache.
     */
    private static final int REQUEST_ADD_READINGS = 12345;
    private static final int REQUEST_HEALTH_LINKS = 1;
    /**
     * Page limit for one load: hasExceededRetries lets loadReadingsPage send this many service
     * requests, then keeps what arrived and shows the incomplete-load dialog.
     */
    private static final int MAX_RETRIES = 5;
    /**
     * Compared with row.getSortOrder() to decide whether a row gets the graph help icon and the
     * daily-or-trends accessibility wording.
     */
    private static final int SORT_ORDER_GLUCOSE = 32012;

    /**
     * Name of the combined two-value row that buildRows makes from a tracked and a decimal
     * sub-row; refreshRows looks it up to route special-type readings into its two series.
     */
    private static final String BP_KEY = "52885287";
    /**
     * Key that refreshRows uses to find the combined insulin row in rowReadings; the lookup only
     * matches if buildRows stored that row under this name.
     */
    private static final String INSULIN_KEY = "insulin";

    /**
     * rootView and loadingDialog are swapped by showContent and by the health-links reload;
     * rowContainer receives the group headers, row cells and bottom spacer that buildRows adds.
     */
    private View rootView;
    private LinearLayout rowContainer;
    private View loadingDialog;
    private CoreButton addReadingsButton;
    private CoreButton manageConnectionsButton;

    private Flowsheet flowsheet;
    /**
     * Captured in onCreate before launchAddReadings changes the process default locale for the
     * date picker; restoreDefaultLocale puts it back.
     */
    private Locale defaultLocale;
    /**
     * Passed with every saved range position, both when it is stored and when it is turned back
     * into a DayWeekMonthYear, so the two conversions use the same layout direction.
     */
    private boolean isRightToLeft;
    private DayWeekMonthYearFragment dayWeekMonthYearFragment;
    private HealthDataJobScheduler healthDataManager;
    /**
     * Set from the arguments; while true, every range-filtered updateRowViews ends by opening
     * health links. launchHealthLinks clears it, so that happens only once.
     */
    private boolean isDisconnectFlow;

    /**
     * Stays false until the first onReadingsLoaded finishes; before then onDayWeekMonthYearChanged
     * only saves the position and does not rebind rows.
     */
    private final AtomicBoolean loadComplete = new AtomicBoolean(false);
    /**
     * Reset to zero by loadReadings and raised by one on every page request through
     * hasExceededRetries.
     */
    private int attemptCount = 0;

    /**
     * Row name to live row model; refreshRows clears and refills its readings on every pass, so it
     * only ever holds the current range.
     */
    private final Map<String, FlowsheetRowWithReadings> rowReadings = new HashMap<>();
    /**
     * Row name to inflated cell, with the same keys as rowReadings; updateRowViews and
     * onTrendChanged use it to find the cell for a row.
     */
    private final Map<String, View> rowViews = new HashMap<>();

    /**
     * The framework re-creates fragments through a public no-argument constructor, so the state
     * travels in the arguments that newInstance sets.
     */
    public FlowsheetDetailFragment() {

    }

    /**
     * Create a new instance of {@link FlowsheetDetailFragment} with provided flowsheet as argument.
     *
     * @param flowsheet A {@link Flowsheet}.
     * @return A new instance of {@link FlowsheetDetailFragment}.
     */
    public static FlowsheetDetailFragment newInstance(Flowsheet flowsheet, boolean isDisconnectFlow) {
        FlowsheetDetailFragment fragment = new FlowsheetDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_FLOWSHEET, flowsheet);
        // The workflow string is only written when the flag is true; when it is absent, onCreate's
        // comparison with JOB_SCHEDULER_DISCONNECT decides the flag.
        if (isDisconnectFlow) {
            args.putString("extras_health_links_source_workflow", HealthLinksActivity.SourceWorkflow.JOB_SCHEDULER_DISCONNECT.getValue());
        }
        fragment.setArguments(args);
        return fragment;
    }

    public void onDayWeekMonthYearChanged(DayWeekMonthYear newValue) {
        // The position is saved before the loadComplete check, so a tab change made during loading
        // is still applied when the first bind reads the saved position.
        TrackMyHealthUtils.saveRangePosition(newValue.getPosition(isRightToLeft));

        if (!loadComplete.get()) {
            return;
        }
        updateRowViews(newValue);
    }

    /**
     * date is the end instant of the page that was never fetched, so readings older than it are
     * missing from the cache; it is shown in MEDIUM date format.
     */
    private void showIncompleteLoadDialog(Date date) {
        // Returns at once once the user has chosen "do not prompt" for the current account.
        if (AppPreferences.getBoolean(getNotShowAgainKey(), false)) {
            return;
        }

        String title = getString(R.string.wp_flowsheet_incomplete_load_title);
        String message = getString(R.string.wp_flowsheet_incomplete_load_message,
                DateUtil.formatDateOfType(getContext(), date, DateUtil.DateFormatType.MEDIUM));
        String accept = getString(R.string.wp_flowsheet_too_many_readings_ok);
        String doNotPrompt = getString(R.string.wp_flowsheet_too_many_readings_not_prompt);
        DialogUtil.showConfirmDialog(getContext(), title, message,
                accept, doNotPrompt, new DialogUtil.ConfirmDialogCallback() {
            // The accept button only closes the dialog; nothing is stored.
            @Override
            public void onPositiveClick(DialogInterface dialog, int which) {
            }

            @Override
            public void onNegativeClick(DialogInterface dialog, int which) {
                // The negative button is labelled "do not prompt"; pressing it silences this
                // dialog for the account.
                AppPreferences.putBoolean(getNotShowAgainKey(), true);
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    private void onAddReadingsClicked(View sender) {
        launchAddReadings();
    }

    /**
     * Opens add-readings for the given date; launchAddReadings shows a date picker instead of
     * opening add-readings directly when the flowsheet is a day-entry one.
     */
    public void onDateSelected(Date date) {
        TrackMyHealthUtils.openAddReadingsActivity(this, flowsheet, date);
    }

    private void onManageConnectionsClicked(View sender) {
        launchHealthLinks(HealthLinksActivity.SourceWorkflow.OTHER);
    }

    /**
     * Builds a health-links deep link carrying the source workflow, turns it into an intent and
     * starts it for REQUEST_HEALTH_LINKS. The disconnect flag is cleared even when no intent
     * resolves, so later rebinds never retry the launch.
     */
    private void launchHealthLinks(HealthLinksActivity.SourceWorkflow source) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sourceWorkflow", source.getValue());

        String deepLinkUrl = DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.HEALTH_LINKS, params);
        Intent intent = DeepLinkManager.createIntentForUrl(deepLinkUrl, getContext());
        isDisconnectFlow = false;
        if (intent != null) {
            startActivityForResult(intent, REQUEST_HEALTH_LINKS);
        }
    }

    /**
     * Looks the row up by name in the cache's key map, the snapshot refreshRows takes over all
     * loaded data, not in the range-filtered row passed in. So it tells whether the row has any
     * readings at all, regardless of the selected range; a missing entry counts as none. For
     * two-value rows either series counts: 0 first readings and 3 second readings gives true.
     */
    private boolean hasReadings(FlowsheetRowWithReadings row) {
        if (row instanceof FlowsheetTwoRowsWithReadings) {
            FlowsheetRowWithReadings twiceRow = (FlowsheetRowWithReadings) EpisodeReadingCache
                    .keyMapFor(flowsheet.getEpisodeId())
                    .get(row.getName());

            if (twiceRow == null) {
                return false;
            }
            return twiceRow.getReadingCount() > 0 || ((FlowsheetTwoRowsWithReadings) twiceRow).getSecondReadingCount() > 0;
        } else {
            FlowsheetRowWithReadings readingRow = (FlowsheetRowWithReadings) EpisodeReadingCache
                    .keyMapFor(flowsheet.getEpisodeId())
                    .get(row.getName());
            if (readingRow == null) {
                return false;
            }
            return readingRow.getReadingCount() > 0;
        }
    }

    private void loadReadings(final Date earliestDateTime, final Date endDateTime) {
        // A fresh load starts a new page budget and an empty accumulator that all pages of this
        // load share.
        attemptCount = 0;

        final List<FlowsheetReading> readingsSoFar = new LinkedList<>();

        loadReadingsPage(earliestDateTime, endDateTime, readingsSoFar);
    }

    /**
     * Fetches one page ending at endDateTime and calls itself from the service callback for the
     * next page, so pages run one after another, never in parallel.
     */
    private void loadReadingsPage(
            final Date earliestDateTime,
            final Date endDateTime,
            final List<FlowsheetReading> readingsSoFar) {
        // Checked before each request: with MAX_RETRIES at 5, calls see attemptCount 0 to 4 and
        // proceed, and the sixth call sees 5 and stops.
        if (hasExceededRetries()) {
            // A copy of the partial list is stored, so rows are still shown with what arrived
            // before the dialog reports the gap.
            EpisodeReadingCache.storeReadings(flowsheet.getEpisodeId(), new ArrayList<>(readingsSoFar));
            showContent();
            showIncompleteLoadDialog(endDateTime);

            return;
        }

        FlowsheetService.getReadings(flowsheet.getEpisodeId(), earliestDateTime, endDateTime, new ReadingsLoadListener() {
            @Override
            public void onReadingsLoaded(GetReadingsResponse response) {
                // Each next page ends earlier than the one before, so inserting it at the front
                // keeps earlier pages ahead of later ones. refreshRows relies on this order when
                // it walks back from the end and stops at the range start.
                readingsSoFar.addAll(0, response.getReadings());

                Date nextEndInstant = response.getNextEndInstant();
                // earliestDateTime stays fixed and only the end moves back; paging stops when the
                // server reports no more data or gives no next end instant.
                if (response.hasMoreData() && nextEndInstant != null) {
                    loadReadingsPage(earliestDateTime, nextEndInstant, readingsSoFar);
                } else {
                    EpisodeReadingCache.storeReadings(flowsheet.getEpisodeId(), new ArrayList<>(readingsSoFar));
                    showContent();
                }
            }

            @Override
            public void onError(ServiceResponse e) {
                // Hands the failure to the base fragment's handler; nothing is stored in the cache
                // and showContent is not called on this path.
                FlowsheetDetailFragment.this.onWebServiceTaskFailed(e, true);
            }
        });
    }

    /**
     * A null newValue means a pass over all loaded data, which also refreshes the cache snapshot;
     * otherwise only readings from the range start onward are kept.
     */
    private void refreshRows(DayWeekMonthYear newValue) {
        Map<String, Date> rowValues;

        // clear old data
        for (FlowsheetRowWithReadings row : rowReadings.values()) {
            row.clearReadings();
            if (row instanceof FlowsheetTwoRowsWithReadings) {
                ((FlowsheetTwoRowsWithReadings) row).clearSecondReadings();
            }
        }

        // Per-row latest-reading dates held in the cache. It is emptied on a full pass so the walk
        // below refills it; range passes leave existing entries in place.
        rowValues = EpisodeReadingCache.dataMapFor(flowsheet.getEpisodeId());
        if (newValue == null) {
            rowValues.clear();
        }
        boolean isEditable = flowsheet.hasBloodGlucoseMetadata();
        boolean isVo2Max = flowsheet.hasVo2MaxMetadata();

        // group readings by row
        List<FlowsheetReading> readings = EpisodeReadingCache.readingsFor(flowsheet.getEpisodeId());
        // Without cached readings the rows stay cleared, so every cell binds as empty.
        if (readings == null) {
            return;
        }

        // Walks from the newest end so the scan can stop at the first reading older than the range
        // start. For example, with a start of Mar 1 and readings dated Feb 20, Mar 2 and Mar 5,
        // Mar 5 and Mar 2 are added and Feb 20 ends the loop.
        for (int i = readings.size() - 1; i >= 0; i--) {
            FlowsheetReading reading = readings.get(i);
            if (newValue != null && reading.getInstantTaken().before(newValue.getStartDate())) {
                break;
            }

            // In blood-glucose-metadata flowsheets, special-type readings go into the combined row
            // under BP_KEY: isType32007 readings into its first series and isType32008 readings
            // into its second. Special readings of any other type are not added to any row.
            if (isEditable && reading.isSpecialType() && rowReadings.get(BP_KEY) instanceof FlowsheetTwoRowsWithReadings) {
                FlowsheetTwoRowsWithReadings readingRow = (FlowsheetTwoRowsWithReadings) rowReadings.get(BP_KEY);

                // Treat this as if it were a row with two sets of readings.
                // This will ensure that the correct secondary readings row is updated.
                if (reading.isType32007()) {
                    readingRow.addReading(reading);
                } else if (reading.isType32008()) {
                    readingRow.addSecondReading(reading);
                }
            } else if (isVo2Max && reading.isPrimaryOrSecondaryType() && rowReadings.get(INSULIN_KEY) instanceof FlowsheetInsulinRowWithReadings) {
                FlowsheetInsulinRowWithReadings insulinRow = (FlowsheetInsulinRowWithReadings) rowReadings.get(INSULIN_KEY);
                insulinRow.addReading(reading);
            } else {
                // All other readings go to the row with their row id; readings whose id has no
                // entry, such as a sub-row that was merged, are dropped.
                FlowsheetRowWithReadings readingRow = rowReadings.get(reading.getRowId());
                if (readingRow != null) {
                    // add reading to the row
                    readingRow.addReading(reading);
                }
            }

            // Because the walk runs newest first, only each row id's first, most recent instant is
            // recorded; for readings on Jan 3 and Jan 5, Jan 5 is kept.
            if (!rowValues.containsKey(reading.getRowId())) {
                rowValues.put(reading.getRowId(), reading.getInstantTaken());
            }
        }

        // if all data was loaded, then update the map that contains all data
        if (newValue == null) {
            // On a full pass each row's copy() is stored in the snapshot rather than the live row,
            // so hasReadings can see the full span while range passes refill rowReadings.
            Map<String, FlowsheetRowWithReadings> keyMap = EpisodeReadingCache.keyMapFor(flowsheet.getEpisodeId());
            copyRowValues(rowReadings, keyMap);
        }

        if (flowsheet.hasVo2MaxMetadata() && rowReadings.get(INSULIN_KEY) instanceof FlowsheetInsulinRowWithReadings) {
            FlowsheetInsulinRowWithReadings insulinRow = (FlowsheetInsulinRowWithReadings) rowReadings.get(INSULIN_KEY);
            // The insulin row receives the current range, which is null on a full pass.
            insulinRow.setPeriodCode(newValue);
        }
    }

    /**
     * Empties the target before filling it, so rows no longer in source disappear from the
     * snapshot.
     */
    private static void copyRowValues(Map<String, FlowsheetRowWithReadings> source, Map<String, FlowsheetRowWithReadings> copy) {
        copy.clear();
        for (Map.Entry<String, FlowsheetRowWithReadings> entry : source.entrySet()) {
            copy.put(entry.getKey(), entry.getValue().copy());
        }
    }

    /**
     * Picks one of four display types: readings in the full span and in range give DATA_DISPLAYED,
     * readings in the full span but none in range give EMPTY_NO_DATA_IN_RANGE, and no readings at
     * all give EMPTY_TAP_TO_ADD_READINGS for editable flowsheets or EMPTY_NO_DATA otherwise.
     * openRowDetail routes taps by this type.
     */
    private void bindRowDetails(final View rowView, final FlowsheetRowWithReadings row) {
        TextView name = rowView.findViewById(R.id.wp_flowsheet_detail_name);
        View middleText = rowView.findViewById(R.id.wp_flowsheet_detail_reading);
        TextView leftText = rowView.findViewById(R.id.wp_flowsheet_detail_last_reading);
        View separator = rowView.findViewById(R.id.wp_flowsheet_detail_last_slash);
        TextView rightText = rowView.findViewById(R.id.wp_flowsheet_detail_last_reading2);
        TextView unit = rowView.findViewById(R.id.wp_flowsheet_detail_unit);
        GraphView graph = rowView.findViewById(R.id.wp_flowsheet_graph);
        ImageView helpIcon = rowView.findViewById(R.id.wp_flowsheet_help_text_icon);
        View leftIndicator = rowView.findViewById(R.id.wp_flowsheet_detail_last_reading_abnormal);
        View indicator = rowView.findViewById(R.id.wp_flowsheet_detail_abnormal);

        name.setText(row.getDescription());
        // Graph switches are reset before new data is set, and the fragment registers as trend
        // listener so a trend toggle comes back through onTrendChanged.
        graph.resetSwitches();
        graph.trendListener = this;

        final FlowsheetGraphDisplayType displayType;

        if (hasReadings(row)) {
            // The range comes from the saved position, the same value onDayWeekMonthYearChanged
            // stores, not from the value passed to updateRowViews.
            DayWeekMonthYear dayWeekMonthYear = DayWeekMonthYear.get(TrackMyHealthUtils.loadRangePosition(isRightToLeft), isRightToLeft);
            if (row.hasReadings()) {
                middleText.setVisibility(View.VISIBLE);

                // A hidden row is drawn as a line graph when the range is set to Year
                if (dayWeekMonthYear == DayWeekMonthYear.YEAR && row.isHidden()) {
                    graph.setData(row, dayWeekMonthYear, GraphView.GraphType.LINE);
                } else {
                    graph.setData(row, dayWeekMonthYear, row.getGraphType());
                }

                bindReadingViews(row, leftIndicator, leftText, separator, rightText, unit, graph);
                displayType = FlowsheetGraphDisplayType.DATA_DISPLAYED;

                bindHelpIcon(row, helpIcon, middleText, unit);
            } else {
                clearReadingTexts(leftText, rightText, unit);
                showEmptyMessage(getString(R.string.wp_flowsheet_empty_reading), graph, middleText, unit, helpIcon);
                displayType = FlowsheetGraphDisplayType.EMPTY_NO_DATA_IN_RANGE;
            }

            // This indicator follows whether the graph loaded data, except for insulin rows; the
            // abnormal-value indicator is a separate view handled by bindReadingViews.
            if (graph.hasLoadedData() && !(row instanceof FlowsheetInsulinRowWithReadings)) {
                indicator.setVisibility(View.VISIBLE);
            } else {
                indicator.setVisibility(View.GONE);
            }
        } else {
            indicator.setVisibility(View.GONE);
            if (flowsheet.isEditable()) {
                showEmptyMessage(getString(R.string.wp_flowsheet_empty_reading_tap_to_add), graph, middleText, unit, helpIcon);
                displayType = FlowsheetGraphDisplayType.EMPTY_TAP_TO_ADD_READINGS;
            } else {
                showEmptyMessage(getString(R.string.wp_flowsheet_empty_reading_nontappable), graph, middleText, unit, helpIcon);
                displayType = FlowsheetGraphDisplayType.EMPTY_NO_DATA;
            }
        }

        // The description is read back from the text views just bound, so it has to come after
        // binding.
        setRowContentDescription(rowView, row, graph.isTrendGraphShown());

        // The listener captures the display type computed above; every rebind replaces it.
        rowView.setOnClickListener(v -> onRowClicked(row, displayType, v));

        // Declare that the whole row supports a click accessibility action
        ViewCompat.setAccessibilityDelegate(rowView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                CharSequence tapForDetail = host.getResources().getText(R.string.wp_trackmyhealth_acc_tap_for_details);
                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_CLICK, tapForDetail));
            }
        });
    }

    private void onRowClicked(FlowsheetRowWithReadings row, FlowsheetGraphDisplayType displayType, View v) {
        openRowDetail(row, displayType);
    }

    /**
     * Builds the spoken text from the current contents of the row's views rather than from the
     * model. When summary text is visible it reads the one or two values with the unit view's text
     * and adds an abnormal note on a new line when the graph has data; otherwise it uses the
     * daily-or-trends wording for insulin rows, or for glucose-sort rows with a trend graph, when
     * the unit text is not empty, and the no-reading wording in all other cases.
     */
    private void setRowContentDescription(final View rowView, final FlowsheetRowWithReadings row, boolean isTrendGraphShown) {
        TextView name = rowView.findViewById(R.id.wp_flowsheet_detail_name);
        TextView leftText = rowView.findViewById(R.id.wp_flowsheet_detail_last_reading);
        TextView rightText = rowView.findViewById(R.id.wp_flowsheet_detail_last_reading2);
        GraphView graph = rowView.findViewById(R.id.wp_flowsheet_graph);
        String unit = ((TextView) rowView.findViewById(R.id.wp_flowsheet_detail_unit)).getText().toString();
        String rowName = name.getText().toString();
        String rowContentDescription;

        if (!TextUtil.isEmpty(leftText.getText().toString())
                || !TextUtil.isEmpty(rightText.getText().toString())) {
            // leftText is GONE when bindReadingViews hid the summary for a trend graph or an
            // insulin row.
            if (leftText.getVisibility() != View.GONE) { // summary view is not toggled off
                String summaryText;
                // For rows with a second reading value, read both values with a separator
                if (!TextUtil.isEmpty(rightText.getText().toString())) {
                    summaryText = this.getString(R.string.wp_shared_bp_accessibility_text, leftText.getText().toString(), rightText.getText().toString());
                    rowContentDescription = this.getString(R.string.wp_trackmyhealth_acc_row_summary, rowName, summaryText, unit);
                } else { // Otherwise we just display left text
                    summaryText = leftText.getText().toString();
                    rowContentDescription = this.getString(R.string.wp_trackmyhealth_acc_row_summary, rowName, summaryText, unit);
                }
                if (graph.hasLoadedData() && !(row instanceof FlowsheetInsulinRowWithReadings)) {
                    String abnormal = this.getString(R.string.wp_flowsheet_abnormal_summary_accessibility_text);
                    rowContentDescription = rowContentDescription + "\n" + abnormal;
                }
            } else { // Summary view is toggled off
                if (row instanceof FlowsheetInsulinRowWithReadings && !TextUtil.isEmpty(unit)) {
                    rowContentDescription = this.getString(R.string.wp_flowsheet_summary_daily_or_trends_accessibility_text, rowName, unit);
                } else if (row.getSortOrder() == SORT_ORDER_GLUCOSE && isTrendGraphShown && !TextUtil.isEmpty(unit)) {
                    rowContentDescription = this.getString(R.string.wp_flowsheet_summary_daily_or_trends_accessibility_text, rowName, unit);
                } else {
                    rowContentDescription = this.getString(R.string.wp_trackmyhealth_acc_row_summary_no_reading, rowName);
                }
            }
        } else {
            if (row instanceof FlowsheetInsulinRowWithReadings && !TextUtil.isEmpty(unit)) {
                rowContentDescription = this.getString(R.string.wp_flowsheet_summary_daily_or_trends_accessibility_text, rowName, unit);
            } else if (row.getSortOrder() == SORT_ORDER_GLUCOSE && isTrendGraphShown && !TextUtil.isEmpty(unit)) {
                rowContentDescription = this.getString(R.string.wp_flowsheet_summary_daily_or_trends_accessibility_text, rowName, unit);
            } else {
                rowContentDescription = this.getString(R.string.wp_trackmyhealth_acc_row_summary_no_reading, rowName);
            }
        }

        rowView.setContentDescription(rowContentDescription);
    }

    /**
     * Blanked so setRowContentDescription, which reads these views, falls through to the
     * no-reading wording.
     */
    private void clearReadingTexts(TextView leftText, TextView rightText, TextView unit) {
        leftText.setText("");
        rightText.setText("");
        unit.setText("");
    }

    /**
     * Hides the value, unit and help views and lets the graph display the message in their place.
     */
    private void showEmptyMessage(String message, GraphView graph, View middleText, TextView unit, ImageView helpIcon) {
        middleText.setVisibility(View.GONE);
        unit.setVisibility(View.GONE);
        helpIcon.setVisibility(View.GONE);

        graph.showMessage(message);
    }

    /**
     * The help icon is offered only for the glucose sort order when the saved range is not DAY;
     * the same listener goes on the icon, value and unit views, so tapping any of them opens the
     * help dialog.
     */
    private void bindHelpIcon(final FlowsheetRowWithReadings row, final ImageView helpIcon, View middleText, TextView unit) {
        View.OnClickListener onClickListener = null;
        if (row.getSortOrder() == SORT_ORDER_GLUCOSE &&
                DayWeekMonthYear.get(TrackMyHealthUtils.loadRangePosition(isRightToLeft), isRightToLeft) != DayWeekMonthYear.DAY) {
            onClickListener = v -> showGraphHelp(row, v);
        }

        if (onClickListener != null) {
            helpIcon.setVisibility(View.VISIBLE);

            helpIcon.setOnClickListener(onClickListener);
            middleText.setOnClickListener(onClickListener);
            unit.setOnClickListener(onClickListener);
        } else {
            helpIcon.setVisibility(View.GONE);
        }
    }

    private void showGraphHelp(FlowsheetRowWithReadings row, View v) {
        DialogUtil.showMessageDialog(getContext(), row.getDescription(), getString(R.string.wp_trackmyhealth_glucose_graph_help_text));
    }

    /**
     * Binds the latest values, unit or comment text, and abnormal indicator. An empty series is
     * given a DummyReading placeholder. For two-value rows the timestamps decide what appears: a
     * placeholder counts as -1, so any real reading is newer. With reading1 at 10:00 and reading2
     * at 09:00, left shows reading1 and right shows the placeholder text; with equal times both
     * values show.
     */
    private void bindReadingViews(FlowsheetRowWithReadings row, View indicator, TextView leftText, View separator, TextView rightText, TextView unit, GraphView graph) {
        String dummyReadingText = getString(R.string.wp_flowsheet_dummy_reading);
        FlowsheetReading reading1 = row.getReadingCount() == 0 ? new DummyReading(dummyReadingText) : row.getReadings().get(0);
        FlowsheetReading reading2;
        boolean abnormal = reading1.isAbnormal();
        boolean twoReadingRow = row instanceof FlowsheetTwoRowsWithReadings;

        // place text views
        if (twoReadingRow) {
            FlowsheetTwoRowsWithReadings row2 = (FlowsheetTwoRowsWithReadings) row;
            reading2 = row2.getSecondReadingCount() == 0 ? new DummyReading(dummyReadingText) : row2.getSecondReadings().get(0);

            // Two-value rows are flagged abnormal when either latest reading is.
            abnormal = abnormal || reading2.isAbnormal();

            long time1 = reading1 instanceof DummyReading ? -1 : reading1.getInstantTaken().getTime();
            long time2 = reading2 instanceof DummyReading ? -1 : reading2.getInstantTaken().getTime();

            if (time1 >= time2) {
                leftText.setText(reading1.formatValue(true /* hideUnitExcept */,
                        row.getPrecision()));
                leftText.setTextColor(TrackMyHealthUtils.getDefaultTextColor(getContext(), reading1.isAbnormal()));
            } else {
                leftText.setText(R.string.wp_flowsheet_dummy_reading);
                leftText.setTextColor(TrackMyHealthUtils.getBlackColor(getContext()));
            }

            if (time1 <= time2) {
                rightText.setText(reading2.formatValue(true /* hideUnitExcept */,
                        row2.getSecondPrecision()));
                rightText.setTextColor(TrackMyHealthUtils.getDefaultTextColor(getContext(), reading2.isAbnormal()));
            } else {
                rightText.setText(R.string.wp_flowsheet_dummy_reading);
                rightText.setTextColor(TrackMyHealthUtils.getBlackColor(getContext()));
            }

            leftText.setVisibility(View.VISIBLE);
            separator.setVisibility(View.VISIBLE);
            rightText.setVisibility(View.VISIBLE);
        } else {
            // Hide last reading and slash text for row with graph and row with trend button toggled on
            if (!graph.isTrendGraphShown() && !(row instanceof FlowsheetInsulinRowWithReadings)) {
                leftText.setText(getSummaryValue(row));
                leftText.setTextColor(TrackMyHealthUtils.getDefaultTextColor(getContext(), reading1.isAbnormal()));
                leftText.setVisibility(View.VISIBLE);
            } else {
                leftText.setVisibility(View.GONE);
                abnormal = false;
            }

            separator.setVisibility(View.GONE);
            rightText.setVisibility(View.GONE);
        }

        // place unit/comment
        String comment = row.getComment();

        if (TextUtil.isEmpty(comment) && twoReadingRow) {
            comment = ((FlowsheetTwoRowsWithReadings) row).getSecondComment();
        }

        if (!TextUtil.isEmpty(comment)) {
            unit.setText(comment);
            unit.setVisibility(View.VISIBLE);
        } else {
            unit.setVisibility(View.GONE);
        }

        // show abnormal indicator button
        if (abnormal) {
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.GONE);
        }
    }

    /**
     * Hidden rows show the total of the leading run of readings that fall on one day; for example
     * Mar 5 values 2 and 3 followed by Mar 4 value 7 give 2 + 3 = 5, formatted with the row
     * precision. Other rows show their first reading, so they need at least one reading.
     */
    private String getSummaryValue(FlowsheetRowWithReadings row) {
        if (row.isHidden()) {
            double sum = 0;
            Date lastDate = null;

            for (FlowsheetReading reading : row.getReadings()) {
                Date curDate = reading.getInstantTaken();
                if (lastDate == null || DateUtil.isSameDay(lastDate, curDate)) {
                    sum += reading.getNumericValue();
                } else {
                    return NumberFormatUtil.formatNumber(sum, row.getPrecision());
                }
                lastDate = curDate;
            }

            return NumberFormatUtil.formatNumber(sum, row.getPrecision());
        }

        return row.getReadings().get(0).formatValue(true /* hideUnitExcept */,
                row.getPrecision());
    }

    /**
     * Both data cases open the row detail screen with REQUEST_ADD_READINGS, so a RESULT_OK from it
     * rebinds the rows; rows with no data and no editing do nothing when tapped.
     */
    private void openRowDetail(FlowsheetRowWithReadings row, FlowsheetGraphDisplayType displayType) {
        switch (displayType) {
            case DATA_DISPLAYED:
            case EMPTY_NO_DATA_IN_RANGE:
                startActivityForResult(FlowsheetRowDetailActivity.createIntent(requireContext(), flowsheet, row.getName()), REQUEST_ADD_READINGS);
                break;
            case EMPTY_TAP_TO_ADD_READINGS:
                launchAddReadings();
                break;
            case EMPTY_NO_DATA:
                break;
        }
    }

    @Override
    public void onTrendChanged(boolean trendVisible, String key) {
        View rowView = rowViews.get(key);

        if (rowView == null) {
            return;
        }

        FlowsheetRowWithReadings row = rowReadings.get(key);

        if (row == null) {
            return;
        }
        TextView leftText = rowView.findViewById(R.id.wp_flowsheet_detail_last_reading);
        View separator = rowView.findViewById(R.id.wp_flowsheet_detail_last_slash);
        TextView rightText = rowView.findViewById(R.id.wp_flowsheet_detail_last_reading2);
        TextView unit = rowView.findViewById(R.id.wp_flowsheet_detail_unit);
        GraphView graph = rowView.findViewById(R.id.wp_flowsheet_graph);
        View indicator = rowView.findViewById(R.id.wp_flowsheet_detail_last_reading_abnormal);
        bindReadingViews(row, indicator, leftText, separator, rightText, unit, graph);
        setRowContentDescription(rowView, row, trendVisible);
    }

    /**
     * A null value first refreshes over all data to update the cache snapshot, then recurses once
     * with the saved range, which refreshes again with the filter and binds every cell; so a full
     * reload runs refreshRows twice.
     */
    private void updateRowViews(DayWeekMonthYear newValue) {
        refreshRows(newValue);

        if (newValue == null) {
            updateRowViews(DayWeekMonthYear.get(TrackMyHealthUtils.loadRangePosition(isRightToLeft), isRightToLeft));
        } else {
            for (String rowId : rowReadings.keySet()) {
                View rowView = rowViews.get(rowId);
                FlowsheetRowWithReadings row = rowReadings.get(rowId);

                if (rowView == null || row == null) {
                    continue;
                }

                bindRowDetails(rowView, row);
            }
            // After the first range bind of a disconnect flow, health links open;
            // launchHealthLinks then clears the flag.
            if (isDisconnectFlow) {
                launchHealthLinks(HealthLinksActivity.SourceWorkflow.JOB_SCHEDULER_DISCONNECT);
            }
        }
    }

    /**
     * Adds an empty, non-focusable view at the end of the list with the height reserved for one
     * bottom button, or for two when both buttons can appear, in which case the add-readings
     * button also loses its top and bottom margins.
     */
    private void addBottomSpacer() {
        int height;

        if (flowsheet.isEditable() && hasExternalAccount()) {
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) addReadingsButton.getLayoutParams();
            params.setMargins(params.getMarginStart(), 0, params.getMarginEnd(), 0);
            addReadingsButton.setLayoutParams(params);
            height = getResources().getDimensionPixelSize(R.dimen.wp_room_for_two_bottom_buttons);
        } else {
            height = getResources().getDimensionPixelSize(R.dimen.wp_room_for_bottom_button);
        }

        TextView spacerView = new TextView(getContext());
        spacerView.setWidth(0);
        spacerView.setHeight(height);
        spacerView.setFocusable(false);
        spacerView.setFocusableInTouchMode(false);
        rowContainer.addView(spacerView);
    }

    private boolean hasExceededRetries() {
        // The post-increment counts this call as an attempt whether or not it goes ahead.
        return (attemptCount++) >= MAX_RETRIES;
    }

    private String getNotShowAgainKey() {
        // Prefixing the account key keeps the dialog choice separate for each signed-in account.
        return AppPreferences.getAccountKey() + KEY_NOT_SHOW_AGAIN;
    }

    private void addDayWeekMonthYearFragment() {
        // After re-creation the child fragment may already exist, so it is reused rather than
        // added a second time.
        dayWeekMonthYearFragment = (DayWeekMonthYearFragment) getChildFragmentManager().findFragmentById(R.id.wp_day_week_month_year_layout);

        if (dayWeekMonthYearFragment == null) {
            dayWeekMonthYearFragment = DayWeekMonthYearFragment.newInstance(DayWeekMonthYear.get(TrackMyHealthUtils.loadRangePosition(isRightToLeft), isRightToLeft));
        }

        if (!dayWeekMonthYearFragment.isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.wp_day_week_month_year_layout, dayWeekMonthYearFragment)
                    .commit();
        }
    }

    private boolean hasExternalAccount() {
        Context context = getContext();
        // Without a context, or without registry info that allows external account linking, the
        // connections button is treated as unavailable.
        if (context == null) { return false; }
        ExternalAccountInfo info = ExternalAccountRegistry.getInfoForContext(context);
        return info != null && info.isAllowExternalAccountLinking();
    }

    private void launchAddReadings() {
        Activity activity = requireActivity();
        // Day-entry flowsheets pick a date first: phones are locked to portrait and the default
        // locale is switched for the picker; restoreDefaultLocale undoes both.
        if (flowsheet.isDayEntry()) {
            if (DeviceUtil.isNotTablet(activity)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // Use the Android formatter locale while the date picker is shown
            Locale.setDefault(LocaleUtil.getAndroidFormatterLocale());
            DatePickerFragment datePickerFragment = new DatePickerFragment(-1, -1, -1,
                    DatePickerFragment.AllowedDateType.Past, null);
            datePickerFragment.setTitle(flowsheet.getName());
            datePickerFragment.setMessage(getString(R.string.wp_flowsheet_select_date_instruction));
            datePickerFragment.setAcceptButtonText(getString(R.string.wp_flowsheet_select_date_for_add_readings));
            datePickerFragment.setRejectButtonText(getString(R.string.wp_flowsheet_cancel_date_for_add_readings));
            datePickerFragment.show(getChildFragmentManager(), "FlowsheetDetailFragment#launchAddReadings");
        } else {
            // Other flowsheets go straight to add-readings; a RESULT_OK brings the rows back to
            // the saved range.
            startActivityForResult(AddFlowsheetReadingsActivity.createIntent(activity, flowsheet), REQUEST_ADD_READINGS);
        }
    }

    /**
     * The loader is hidden and the buttons and content shown before the rows are filled, so the
     * rows bind inside a visible layout.
     */
    private void showContent() {
        loadingDialog.setVisibility(View.GONE);
        showActionButtons();
        rootView.setVisibility(View.VISIBLE);
        onReadingsLoaded();
    }

    private void onReadingsLoaded() {
        updateRowViews(null);
        // Range changes are accepted only after this first full bind.
        loadComplete.set(true);
    }

    private void buildRows() {
        // If the cache already holds rows for the episode, the views are rebuilt but no rows are
        // added to the cache again, so re-creating the fragment does not duplicate them.
        boolean hasReadings = !EpisodeReadingCache.rowsFor(flowsheet.getEpisodeId()).isEmpty();
        Map<String, FlowsheetRow> rowMap = new HashMap<>();

        for (FlowsheetRow row : flowsheet.getRows()) {
            rowMap.put(row.getRowId(), row);
        }

        LayoutInflater inflater = requireActivity().getLayoutInflater();
        rowViews.clear();

        for (FlowsheetRowGroup group : flowsheet.getVisibleRowGroups()) {
            // Split layouts get a themed header per group, and an ungrouped set uses the generic
            // group label; a placeholder row with the header name is added to the cache as well.
            if (flowsheet.hasSplitLayout()) {
                String groupName = group.isAllRows() ? getString(R.string.wp_flowsheet_naked_group) : group.getName();
                TextView headerView = (TextView) inflater.inflate(R.layout.wp_section_header_view_holder, rowContainer, false);
                headerView.setText(groupName);

                IPETheme theme = ContextProvider.getThemeForCurrentOrganization();

                if (theme != null) {
                    headerView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
                }

                rowContainer.addView(headerView);

                if (!hasReadings) {
                    EpisodeReadingCache.addRow(flowsheet.getEpisodeId(), new DummyRowWithReadings(groupName));
                }
            }

            // Pairing is per group: a combined row appears only when both of its sub-rows occur in
            // the same group, and a sub-row left unpaired produces no cell.
            FlowsheetRowWithReadings bpRow = null;
            FlowsheetRowWithReadings bpRow2 = null;
            FlowsheetRowWithReadings insulinRow = null;
            FlowsheetRowWithReadings insulinRow2 = null;

            for (String rowId : group.getRowIds()) {
                FlowsheetRow r = rowMap.get(rowId);
                FlowsheetRowWithReadings readingRow = new FlowsheetRowWithReadings(r);
                FlowsheetRowWithReadings row;
                View view;

                // For blood-glucose-metadata flowsheets the tracked and decimal sub-rows become
                // one two-value row named BP_KEY; the first of the pair only waits for the second.
                if (flowsheet.hasBloodGlucoseMetadata() && (readingRow.isTracked() || readingRow.isDecimal())) {
                    if (readingRow.isTracked()) {
                        bpRow = readingRow;
                    } else {
                        bpRow2 = readingRow;
                    }

                    // Check if both tracked row and decimal row exist
                    if (bpRow == null || bpRow2 == null) {
                        continue;
                    }

                    row = new FlowsheetTwoRowsWithReadings(bpRow, bpRow2, BP_KEY, getString(R.string.wp_flowsheet_blood_pressure));
                    rowReadings.put(row.getName(), row);
                    view = inflater.inflate(R.layout.wp_tmh_flowsheet_detail_cell, rowContainer, false);

                    rowViews.put(row.getName(), view);
                    rowContainer.addView(view);

                    if (!hasReadings) {
                        EpisodeReadingCache.addRow(flowsheet.getEpisodeId(), row);
                    }
                } else if (flowsheet.hasVo2MaxMetadata() && (readingRow.isSortable() || readingRow.isRequired())) {
                    if (readingRow.isSortable()) {
                        insulinRow = readingRow;
                    } else {
                        insulinRow2 = readingRow;
                    }

                    // Check if both sub rows exist
                    if (insulinRow == null || insulinRow2 == null) {
                        continue;
                    }

                    row = new FlowsheetInsulinRowWithReadings(insulinRow, insulinRow2,
                            getString(R.string.wp_trackmyhealth_insulin_delivery), getString(R.string.wp_trackmyhealth_units));
                    rowReadings.put(row.getName(), row);
                    view = inflater.inflate(R.layout.wp_tmh_flowsheet_detail_cell, rowContainer, false);

                    rowViews.put(row.getName(), view);
                    rowContainer.addView(view);

                    if (!hasReadings) {
                        EpisodeReadingCache.addRow(flowsheet.getEpisodeId(), row);
                    }
                } else {
                    rowReadings.put(readingRow.getName(), readingRow);
                    view = inflater.inflate(R.layout.wp_tmh_flowsheet_detail_cell, rowContainer, false);

                    rowViews.put(readingRow.getName(), view);
                    rowContainer.addView(view);

                    if (!hasReadings) {
                        EpisodeReadingCache.addRow(flowsheet.getEpisodeId(), readingRow);
                    }
                }
            }
        }

        // The spacer is added when at least one bottom button can appear; addBottomSpacer picks
        // the two-button height only when both apply.
        if (flowsheet.isEditable() || hasExternalAccount()) {
            addBottomSpacer();
        }
    }

    private void showActionButtons() {
        // Each button appears only if its feature applies; the click listeners were attached in
        // onCreateView under the same conditions.
        if (flowsheet.isEditable()) {
            addReadingsButton.setVisibility(View.VISIBLE);
        }

        if (hasExternalAccount()) {
            manageConnectionsButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Rows and cells are built before any reading is grouped, so rowReadings and rowViews
        // already exist when refreshRows and the binds run. With no cached readings the last year
        // up to the end of today is fetched; otherwise the cache is shown at once.
        buildRows();

        if (EpisodeReadingCache.readingsFor(flowsheet.getEpisodeId()) == null) {
            loadReadings(DateUtil.getDateOneYearAgo(), DateUtil.getEndOfDay(new Date()));
        } else {
            showContent();
        }
    }

    /**
     * Restores the default locale.
     */
    public void restoreDefaultLocale() {
        final Activity activity = requireActivity();
        if (DeviceUtil.isNotTablet(activity)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        Locale.setDefault(defaultLocale);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Context context = getContext();

        // A result that arrives after the fragment has detached is ignored.
        if (context == null) { return; }

        if (requestCode == REQUEST_ADD_READINGS) {
            if (resultCode == Activity.RESULT_OK) {
                // The saved tab is re-selected before the rows are rebound from the cache.
                if (dayWeekMonthYearFragment != null && dayWeekMonthYearFragment.isAdded()) {
                    int position = TrackMyHealthUtils.loadRangePosition(isRightToLeft);
                    dayWeekMonthYearFragment.selectTab(position);
                }
                onReadingsLoaded();
            }
        } else if (requestCode == REQUEST_HEALTH_LINKS) {
            ExternalAccountInfo info = ExternalAccountRegistry.getInfoForContext(context);

            if (info != null && resultCode == Activity.RESULT_OK) {
                // The connection status sign is applied to both device and patient links: positive
                // means linked, negative means not linked, and 0 leaves them as they were.
                boolean shouldRefreshReadings = data.getBooleanExtra("epic.mychart.android.library.healthlinks.HealthLinksFragment#KEY_RELOAD_READINGS", false);
                int status = data.getIntExtra("epic.mychart.android.library.healthlinks.HealthLinksFragment#KEY_CONNECTION_STATUS", 0);

                if (status != 0) { // If the status was updated, update the link information
                    info.getLinkInformation().setDeviceLinked(status > 0);
                    info.getLinkInformation().setPatientLinked(status > 0);
                }

                // The button is hidden while its text is refreshed and shown again only when no
                // reload follows; after a reload, showContent's showActionButtons shows it.
                manageConnectionsButton.setVisibility(View.GONE);
                manageConnectionsButton.setText(TrackMyHealthUtils.getHealthLinkButtonText(getContext(), healthDataManager.isLinkedToCurrentPerson()));
                if (!shouldRefreshReadings) {
                    manageConnectionsButton.setVisibility(View.VISIBLE);
                }

                if (shouldRefreshReadings) {
                    // Content and the add button are hidden behind the loader and the full year is
                    // fetched again; loadReadings resets the page budget.
                    rootView.setVisibility(View.INVISIBLE);
                    addReadingsButton.setVisibility(View.GONE);
                    loadingDialog.setVisibility(View.VISIBLE);
                    loadReadings(DateUtil.getDateOneYearAgo(), DateUtil.getEndOfDay(new Date()));
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            flowsheet = args.getParcelable(EXTRA_FLOWSHEET);
            // The flag is true only when the stored workflow maps to JOB_SCHEDULER_DISCONNECT.
            isDisconnectFlow = HealthLinksActivity.SourceWorkflow.getEnum(args.getString("extras_health_links_source_workflow")) == HealthLinksActivity.SourceWorkflow.JOB_SCHEDULER_DISCONNECT;
            // Created only when arguments exist; onCreateView uses it for the connections button
            // text.
            healthDataManager = new HealthDataJobScheduler(requireContext());
        }

        // Read before anything here changes the default, so restoreDefaultLocale gets the locale
        // from fragment start.
        defaultLocale = Locale.getDefault();
        isRightToLeft = com.brivitra.patientengagement.core.utilities.LocaleUtil.isRightToLeft(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.wp_tmh_flowsheet_detail_fragment, container, false);
        rootView = fragmentView.findViewById(R.id.wp_flowsheet_detail_root);
        NestedScrollView scrollView = fragmentView.findViewById(R.id.wp_flowsheet_detail_scroll_view);
        rowContainer = fragmentView.findViewById(R.id.wp_flowsheet_detail_view);
        loadingDialog = fragmentView.findViewById(R.id.wp_loading_dialog);
        addReadingsButton = fragmentView.findViewById(R.id.wp_add_readings);
        // The click listener is attached only for editable flowsheets; visibility is left to
        // showActionButtons once the content shows.
        if (flowsheet.isEditable()) {
            addReadingsButton.setOnClickListener(this::onAddReadingsClicked);
            addReadingsButton.setScrollView(scrollView);
        }
        addReadingsButton.setContentDescription(getString(R.string.wp_trackmyhealth_acc_add_readings_btn, flowsheet.getName()));
        manageConnectionsButton = fragmentView.findViewById(R.id.wp_manage_connections);
        // The button label depends on whether the health data scheduler reports a link to the
        // current person.
        if (hasExternalAccount()) {
            manageConnectionsButton.setOnClickListener(this::onManageConnectionsClicked);
            manageConnectionsButton.setScrollView(scrollView);

            manageConnectionsButton.setText(TrackMyHealthUtils.getHealthLinkButtonText(getContext(), healthDataManager.isLinkedToCurrentPerson()));
        }

        // The range tab fragment is attached here, so its position is in place before rows bind.
        addDayWeekMonthYearFragment();

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            fragmentView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        return fragmentView;
    }
}
