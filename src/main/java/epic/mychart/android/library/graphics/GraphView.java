/*
 * Shows one flowsheet row as a chart. It inflates a layout holding five chart views (line, bar,
 * point, insulin, hourly trend), an X-axis, a legend, a trend switch and a message label, and
 * shows at most one chart view at a time. setData builds chart data for the chosen type, hands it
 * to the matching view, then fits the X-axis, legend and trend switch to that view's date range.
 * The current graphType is shared state: getDataView, updateVisibleViews and the legend logic all
 * read it, so it must be set before they run. Toggling the trend switch re-enters setData, legend
 * insulin toggles arrive through setInsulinReasonFilter, and switch choices persist in
 * AppPreferences.
 */
package epic.mychart.android.library.graphics;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.brivitra.patientengagement.core.utilities.AuditUtil;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.trackmyhealth.enums.MetadataValues;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetInsulinRowWithReadings;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetRowWithReadings;
import epic.mychart.android.library.trackmyhealth.supportclasses.FlowsheetChartBuilder;
import epic.mychart.android.library.trackmyhealth.supportclasses.TrackMyHealthUtils;
import epic.mychart.android.library.utilities.AppPreferences;

import java.util.ArrayList;

/**
 * A graph composed of an X-axis legend, a Legend object, and a data view
 */
public class GraphView extends LinearLayout implements SelectionListener {
    private LinearLayout graphContainer;
    private TextView labelView;

    private LineGraphView lineGraph;
    private BarGraphView barGraph;
    private PointGraphView pointGraph;
    private InsulinGraphView insulinGraph;
    private HourlyTrendGraph hourlyTrendGraph;

    private GraphXAxis xAxis;
    private GraphLegend legend;
    private View trendSwitchView;
    private SwitchCompat trendSwitch;

    /**
     * The type currently drawn; every view-selection method branches on it.
     */
    private GraphType graphType;
    /**
     * The type to restore when the trend switch is turned off.
     */
    private GraphType previousGraphType;
    private FlowsheetRowWithReadings flowsheetRow;
    private DayWeekMonthYear dateRange;
    /**
     * Set at the end of setData and cleared by resetSwitches.
     */
    private boolean hasData;

    /**
     * May be null; it is told about each trend switch toggle once a row has been set.
     */
    public TrendChangeListener trendListener;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Makes logGlucoseTrendUse record the audit event at most once per instance.
     */
    private boolean trendUseLogged;

    public GraphView(Context context) {
        super(context);

        initViews(context);
    }

    /**
     * Each constant carries a numeric code that getEnum maps back to the constant.
     */
    public enum GraphType {
        UNKNOWN(-1), LINE(1), BAR(2), TWO_ROW(3), POINT(4), INSULIN(5),HOURLY_TREND(6);

        private final int _graphType;

        public static GraphType getEnum(String sort) {
            // Integer.valueOf throws NumberFormatException for null or non-numeric text; for
            // example "2" gives BAR.
            int sortInt = Integer.valueOf(sort);
            return getEnum(sortInt);
        }

        public static GraphType getEnum(int value) {
            GraphType[] graphTypes = GraphType.values();
            for (GraphType graphType : graphTypes) {
                if (graphType.getValue() == value) {
                    return graphType;
                }
            }
            // Codes with no match, such as 0 or 7, give UNKNOWN, which updateVisibleViews draws as
            // a line graph.
            return GraphType.UNKNOWN;
        }

        GraphType(int _graphType) {
            this._graphType = _graphType;
        }

        public int getValue() {
            return _graphType;
        }
    }

    /**
     * Notified when the user toggles the trend switch
     */
    public interface TrendChangeListener {
        void onTrendChanged(boolean trendShown, String graphTitle);
    }

    /**
     * Rebuilds the chart for row over dateRange. dateRange must be non-null because every branch
     * reads its start date.
     */
    public void setData(FlowsheetRowWithReadings row, DayWeekMonthYear dateRange,
                        GraphType graphType) {
        flowsheetRow = row;
        this.dateRange = dateRange;
        // Remembers the type being replaced, so that turning the switch off can go back to it.
        if (graphType == GraphType.HOURLY_TREND) previousGraphType = this.graphType;
        // isTrendGraphShown reads flowsheetRow and dateRange, which is why both are assigned
        // first. When the range is not DAY, the row's sort order is 32012 and the switch is
        // checked, any requested type becomes HOURLY_TREND; for example, a LINE request over WEEK
        // draws the hourly trend.
        this.graphType = isTrendGraphShown() ? GraphType.HOURLY_TREND : graphType;
        GraphDataView graphView;
        ChartSeries barData;
        HourlyTrendData trendData;
        GraphArrayUtil[] chartArray;
        boolean hasData = false;
        // Cleared first so that only the insulin branch and the sort order 32012 line branch can
        // set a metadata type; for other rows shouldShowLegend then hides the legend.
        legend.setMetadataType(GraphLegend.MetadataType.UNKNOWN);

        // The bar branch checks the row's series for readings so hasLoadedData() reflects them.
        if (this.graphType == GraphType.BAR) {
            graphView = barGraph;
            // The bar view gets one combined series from buildRowChart, while the readings check
            // below uses the per-series array.
            barData = FlowsheetChartBuilder.buildRowChart(flowsheetRow, this.dateRange.getStartDate());
            barGraph.setupBarData(barData);
            chartArray = FlowsheetChartBuilder.buildRowCharts(flowsheetRow, this.dateRange.getStartDate());
            for (GraphArrayUtil g : chartArray) {
                hasData = hasData || g.hasReadings();
            }
        } else if (this.graphType == GraphType.POINT) {
            graphView = pointGraph;
            chartArray = FlowsheetChartBuilder.buildRowCharts(flowsheetRow, this.dateRange.getStartDate());
            pointGraph.setupDataSet(chartArray);
            for (GraphArrayUtil g : chartArray) {
                hasData = hasData || g.hasReadings();
            }
        } else if (this.graphType == GraphType.INSULIN && flowsheetRow instanceof FlowsheetInsulinRowWithReadings) {
            graphView = insulinGraph;
            FlowsheetInsulinRowWithReadings insulinRow = (FlowsheetInsulinRowWithReadings) flowsheetRow;
            ((FlowsheetInsulinRowWithReadings) flowsheetRow).setPeriodCode(this.dateRange);
            CategorizedChartSeries insulinData = FlowsheetChartBuilder.buildInsulinChart(insulinRow, this.dateRange.getStartDate());
            insulinGraph.setupDataSet(insulinData);
            legend.setMetadataType(GraphLegend.MetadataType.INSULIN);
            legend.updateSwitchLabels();
            hasData = insulinData.hasReadings();
        } else if (this.graphType == GraphType.HOURLY_TREND) {
            graphView = hourlyTrendGraph;
            chartArray = FlowsheetChartBuilder.buildRowCharts(flowsheetRow, this.dateRange.getStartDate());
            // Only the first series feeds the trend data, so the array needs at least one element
            // here, yet every series counts toward hasData.
            trendData = new HourlyTrendData(chartArray[0]);
            hourlyTrendGraph.setupDataSet(trendData);
            for (GraphArrayUtil g : chartArray) {
                hasData = hasData || g.hasReadings();
            }
        } else {
            graphView = lineGraph;
            chartArray = FlowsheetChartBuilder.buildRowCharts(flowsheetRow, this.dateRange.getStartDate());
            lineGraph.setupDataSet(chartArray);
            // The row with sort order 32012 gets the BLOOD_GLUCOSE legend type, which
            // shouldShowLegend honours only for the DAY range.
            if (flowsheetRow.getSortOrder() == 32012) {
                legend.setMetadataType(GraphLegend.MetadataType.BLOOD_GLUCOSE);
            }
            for (GraphArrayUtil g : chartArray) {
                hasData = hasData || g.hasReadings();
            }
        }
        // The view works out its own start and end dates from the range and the axis reads them
        // back, so this call must come first.
        graphView.setDatesForRange(this.dateRange);
        xAxis.setDateRange(graphView.getStartDate(), graphView.getEndDate(), this.graphType);
        updateLegendVisibility();
        updateTrendSwitchText();
        updateVisibleViews();

        invalidate();
        graphView.invalidate();
        legend.invalidate();
        xAxis.invalidate();

        // Written only after the views are updated, and read through hasLoadedData.
        this.hasData = hasData;

        if (isTrendGraphShown()) logGlucoseTrendUse();
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public GraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context);
    }

    /**
     * Runs from every constructor. It inflates the layout with no parent, then adds it as this
     * view's only child, filling it.
     */
    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View root = inflater.inflate(R.layout.wp_tmh_flowsheet_graph, null);

        labelView = (TextView) root.findViewById(R.id.wp_label);

        lineGraph = (LineGraphView) root.findViewById(R.id.wp_line_graph);
        barGraph = (BarGraphView) root.findViewById(R.id.wp_bar_graph);
        pointGraph = (PointGraphView) root.findViewById(R.id.wp_point_graph);
        insulinGraph = (InsulinGraphView) root.findViewById(R.id.wp_insulin_graph);
        hourlyTrendGraph = (HourlyTrendGraph) root.findViewById(R.id.wp_hourly_trend_graph);

        xAxis = (GraphXAxis) root.findViewById(R.id.wp_graph_x_axis);
        // The axis and legend look up their own child views inside the inflated root, so they are
        // bound here before any data is set.
        xAxis.bindViews(root);

        legend = (GraphLegend) root.findViewById(R.id.wp_graph_legend);
        legend.bindViews(root);

        trendSwitchView = root.findViewById(R.id.wp_graph_trend_switch_view);
        trendSwitch = (SwitchCompat) root.findViewById(R.id.wp_graph_trend_switch);

        addView(root, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.setVisibility(View.VISIBLE);
        // The layout root must be a LinearLayout; the two layout-mode methods resize it.
        graphContainer = (LinearLayout) root;

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.wp_graph_text_size));

        // Registers this view so that legend toggles call back into setInsulinReasonFilter.
        legend.selectionListener = this;

        UiUtil.applyColorToSwitch(trendSwitch, getResources().getColor(R.color.wp_graph_normal));

        // Comes last because it needs the trend switch, legend and insulin graph already bound.
        resetSwitches();
    }

    /**
     * Replaces all chart content with text. The next updateVisibleViews, which setData calls,
     * hides the label again.
     */
    public void showMessage(String message) {
        labelView.setVisibility(View.VISIBLE);

        lineGraph.setVisibility(View.GONE);
        barGraph.setVisibility(View.GONE);
        pointGraph.setVisibility(View.GONE);
        insulinGraph.setVisibility(View.GONE);
        hourlyTrendGraph.setVisibility(View.GONE);
        trendSwitchView.setVisibility(View.GONE);
        legend.setVisibility(View.GONE);

        xAxis.setVisibility(View.GONE);

        labelView.setText(message);
        return;
    }

    /**
     * For example, BLOOD_GLUCOSE over WEEK gives false, and INSULIN over any range gives true.
     */
    private boolean shouldShowLegend() {
        if (dateRange == null) {
            return false;
        }

        if (dateRange == DayWeekMonthYear.DAY && legend.getMetadataType() == GraphLegend.MetadataType.BLOOD_GLUCOSE) {
            return true;
        }

        if (legend.getMetadataType() == GraphLegend.MetadataType.INSULIN) {
            return true;
        }

        return false;
    }

    @Override
    public void setInsulinReasonFilter(ArrayList filterList) {
        boolean oldBasal = insulinGraph.showBasal;
        boolean oldBolus = insulinGraph.showBolus;

        insulinGraph.showBolus = false;
        insulinGraph.showBasal = false;

        for (String type : (ArrayList<String>) filterList) {
            if (type.equals(MetadataValues.InsulinDeliveryReason.Bolus.toString())) {
                insulinGraph.showBolus = true;
            }
            if (type.equals(MetadataValues.InsulinDeliveryReason.Basal.toString())) {
                insulinGraph.showBasal = true;
            }
        }
        // At least one insulin type stays visible: switch to the other one
        if (!insulinGraph.showBasal && !insulinGraph.showBolus) {
            // If the list is empty and only basal was shown before, bolus is shown instead. If
            // neither was shown before, both flags stay false.
            if (oldBasal) {
                insulinGraph.showBolus = true;
            } else if (oldBolus) {
                insulinGraph.showBasal = true;
            }
            // Pushes the corrected state back into the legend switches so they match the graph.
            legend.setSwitchesChecked(insulinGraph.showBolus, insulinGraph.showBasal);
        }

        // Persisted so that resetSwitches can restore them through the get*SwitchSetting methods.
        AppPreferences.putBoolean("ShowBolusInsulin", insulinGraph.showBolus);
        AppPreferences.putBoolean("ShowBasalInsulin", insulinGraph.showBasal);

        invalidate();
        insulinGraph.invalidate();
        legend.invalidate();
    }

    /**
     * True only for a range other than DAY on the row with sort order 32012. Because resetSwitches
     * sets DAY, the row is not read until a non-DAY range arrives.
     */
    private boolean shouldShowDailyTrends() {
        if (dateRange == null) {
            return false;
        }

        return (dateRange != DayWeekMonthYear.DAY) && (flowsheetRow.getSortOrder() == 32012);
    }

    private void logGlucoseTrendUse() {
        if (trendUseLogged) {
            return;
        }

        AuditUtil.logFeatureUse(AuditUtil.FeatureTrackingMetric.SHOW_GLUCOSE_TRENDS);

        trendUseLogged = true;
    }

    /**
     * Does nothing until setData has supplied a row. Checking records the current type and redraws
     * as the hourly trend; unchecking redraws with the remembered type, which isTrendGraphShown no
     * longer overrides.
     */
    private void notifyTrendSwitchChanged() {
        if (flowsheetRow != null) {
            if (trendSwitch.isChecked()) {
                previousGraphType = graphType;
                setData(flowsheetRow, dateRange, GraphType.HOURLY_TREND);
            } else {
                setData(flowsheetRow, dateRange, previousGraphType);
            }

            // Read back by getTrendSwitchSetting when the switches are reset.
            AppPreferences.putBoolean("ShowGlucoseTrendGraph", trendSwitch.isChecked());

            if (trendListener != null) {
                trendListener.onTrendChanged(trendSwitch.isChecked(), flowsheetRow.getName());
            }
        }
    }

    private void updateLegendVisibility() {
        if (shouldShowLegend()) {
            legend.setVisibility(View.VISIBLE);
            // getDataView follows graphType, so this must run after the type is updated.
            getDataView().setShowMetadata(true);
        } else {
            legend.setVisibility(View.GONE);
            getDataView().setShowMetadata(false);
        }
    }

    /**
     * Shown only when shouldShowDailyTrends holds. The day count comes from the saved range
     * position, not from dateRange: YEAR gives 365, MONTH 30, WEEK 7, and any other value leaves
     * the text empty.
     */
    private void updateTrendSwitchText() {
        if (shouldShowDailyTrends()) {
            trendSwitchView.setVisibility(View.VISIBLE);

            boolean isRtl = LocaleUtil.isRightToLeft(getContext());
            String switchText;
            switch (DayWeekMonthYear.get(TrackMyHealthUtils.loadRangePosition(isRtl), isRtl)) {
                case YEAR:
                    switchText = getContext().getString(R.string.wp_trackmyhealth_show_daily_trends, Integer.toString(365));
                    break;
                case MONTH:
                    switchText = getContext().getString(R.string.wp_trackmyhealth_show_daily_trends, Integer.toString(30));
                    break;
                case WEEK:
                    switchText = getContext().getString(R.string.wp_trackmyhealth_show_daily_trends, Integer.toString(7));
                    break;
                default:
                    switchText = "";
                    break;
            }
            trendSwitch.setText(switchText);
        } else {
            trendSwitchView.setVisibility(View.GONE);
        }
    }

    /**
     * False after resetSwitches until setData finds a series with readings.
     */
    public boolean hasLoadedData() {
        return hasData;
    }

    public boolean isDataViewLoaded() {
        // Delegates to whichever view getDataView picks for the current type.
        return getDataView().supportsDataPoints();
    }

    /**
     * Needs both eligibility (a non-DAY range and sort order 32012) and a checked switch.
     */
    public boolean isTrendGraphShown() {
        return shouldShowDailyTrends() && trendSwitch.isChecked();
    }


    /**
     * Returns the view to LINE over DAY, with the legend and trend switch hidden and switch states
     * reloaded from preferences.
     */
    public void resetSwitches() {
        previousGraphType = graphType = GraphType.LINE;
        dateRange = DayWeekMonthYear.DAY;

        // The listener is detached while the saved state is applied, so restoring it does not call
        // notifyTrendSwitchChanged and redraw; it is attached again afterwards.
        trendSwitch.setOnCheckedChangeListener(null);
        trendSwitch.setChecked(getTrendSwitchSetting());
        trendSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                notifyTrendSwitchChanged();
            }
        });


        boolean bolusSetting = getBolusSwitchSetting();
        boolean basalSetting = getBasalSwitchSetting();
        legend.setSwitchesChecked(bolusSetting, basalSetting);
        // The insulin graph flags follow the same saved values as the legend switches.
        insulinGraph.showBolus = bolusSetting;
        insulinGraph.showBasal = basalSetting;

        legend.setVisibility(View.GONE);
        trendSwitchView.setVisibility(View.GONE);
        hasData = false;
    }

    /**
     * Defaults to true when nothing is stored; the trend switch setting defaults to false.
     */
    public boolean getBasalSwitchSetting() {
        if (AppPreferences.contains("ShowBasalInsulin")) {
            return AppPreferences.getBoolean("ShowBasalInsulin");
        } else {
            return true;
        }
    }

    public boolean getBolusSwitchSetting() {
        if (AppPreferences.contains("ShowBolusInsulin")) {
            return AppPreferences.getBoolean("ShowBolusInsulin");
        } else {
            return true;
        }
    }

    /**
     * Uses the same branching as setData, so it returns the view that setData filled. TWO_ROW,
     * UNKNOWN, and INSULIN with a non-insulin row all resolve to the line graph.
     */
    public GraphDataView getDataView() {
        if (graphType == GraphType.BAR) {
            return barGraph;
        } else if (graphType == GraphType.POINT) {
            return pointGraph;
        } else if (this.graphType == GraphType.INSULIN && flowsheetRow instanceof FlowsheetInsulinRowWithReadings) {
            return insulinGraph;
        } else if (this.graphType == GraphType.HOURLY_TREND) {
            return hourlyTrendGraph;
        } else {
            return lineGraph;
        }
    }

    public boolean getTrendSwitchSetting() {
        if (AppPreferences.contains("ShowGlucoseTrendGraph")) {
            return AppPreferences.getBoolean("ShowGlucoseTrendGraph");
        } else {
            return false;
        }
    }


    /**
     * Acts only on the current data view, so call it after setData has chosen the type. A zero
     * height with weight 1 lets the data view take the space left in its LinearLayout parent.
     */
    public void setFullHeightLayout() {
        graphContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getDataView().setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    /**
     * Point graphs get the non-numeric height dimension and all other views the numeric one.
     */
    public void setWrapContentLayout() {
        graphContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (getDataView() instanceof PointGraphView) {
            getDataView().setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.wp_tmh_graph_non_numeric_height)));
        } else {
            getDataView().setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.wp_tmh_graph_numeric_height)));
        }
    }

    /**
     * Hides every chart view and the message label, then shows the one matching graphType.
     */
    public void updateVisibleViews() {
        labelView.setVisibility(View.GONE);
        lineGraph.setVisibility(View.GONE);
        barGraph.setVisibility(View.GONE);
        pointGraph.setVisibility(View.GONE);
        insulinGraph.setVisibility(View.GONE);
        hourlyTrendGraph.setVisibility(View.GONE);

        xAxis.setVisibility(View.VISIBLE);

        switch (graphType) {
            // TWO_ROW and UNKNOWN have no view of their own and use the line graph.
            case LINE:
            case TWO_ROW:
            case UNKNOWN:
                lineGraph.setVisibility(View.VISIBLE);
                break;
            case BAR:
                barGraph.setVisibility(View.VISIBLE);
                break;
            case POINT:
                pointGraph.setVisibility(View.VISIBLE);
                break;
            case INSULIN:
                insulinGraph.setVisibility(View.VISIBLE);
                break;
            case HOURLY_TREND:
                hourlyTrendGraph.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        updateTrendSwitchText();
        updateLegendVisibility();

        // Always turns off accessibility focus and descriptions on the generic date labels.
        xAxis.setGenericLabelsFocusable(false);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    // Asks the current data view to try to show a line at the last reading
    public void setTryShowLastReadingLine(boolean showLine) {
        // Has effect only on the view getDataView returns for the current type.
        getDataView().setTryShowLastReadingLine(showLine);
    }
}
