/*
 * Draws the X-axis under a graph in one of two modes chosen from the date range and graph type.
 * When start and end fall on the same day and the graph is not a bar graph, onDraw paints 25
 * hourly tick marks across the data area, labelled every six hours. Otherwise three text labels
 * show the start, midpoint and end dates, or only the generic "today" string for a same-day bar
 * graph. bindViews must run before setDateRange or drawing because both use the views and paints
 * it sets up, and setDateRange should precede onDraw since the mode check reads the stored dates.
 */
package epic.mychart.android.library.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtil;

import java.util.Date;

/**
 * An axis that shows a graph's X-axis with labels for either hour ticks or start, mid, & end dates
 */
public class GraphXAxis extends LinearLayout {
    private View ticksView;
    private View dynamicLabelsView;
    private ConstraintLayout genericLabels;
    private TextView leftLabel;
    private TextView middleLabel;
    private TextView rightLabel;

    private Date startDate;
    private Date endDate;
    private GraphView.GraphType graphType;

    /**
     * These resource values, in graph units, are passed with the view's size to axisScale, which
     * computes where the data area starts and how wide it is.
     */
    private double graphWidth = getResources().getInteger(R.integer.wp_graph_view_width);
    private double yAxisWidth = getResources().getInteger(R.integer.wp_graph_view_y_axis_width);
    private double paddingRight = getResources().getInteger(R.integer.wp_graph_view_data_padding_right);

    private GraphCanvasHelper axisScale = new DefaultGraphCanvasHelper();

    private int labelPadding = getResources().getDimensionPixelSize(R.dimen.wp_tmh_graph_x_axis_label_padding);

    private Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphXAxis(Context context) {
        super(context);
    }

    public GraphXAxis(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GraphXAxis(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Binds child views
     */
    public void bindViews(View root) {
        // Views that hold children skip onDraw unless this flag is cleared, so without it no ticks
        // would paint.
        setWillNotDraw(false);
        ticksView = root.findViewById(R.id.wp_graph_x_axis_ticks);
        dynamicLabelsView = root.findViewById(R.id.wp_graph_x_axis_dynamic_labels);
        genericLabels = (ConstraintLayout) root.findViewById(R.id.wp_graph_x_axis_generic_labels);
        leftLabel = (TextView) root.findViewById(R.id.wp_graph_x_axis_generic_label_left);
        middleLabel = (TextView) root.findViewById(R.id.wp_graph_x_axis_generic_label_middle);
        rightLabel = (TextView) root.findViewById(R.id.wp_graph_x_axis_generic_label_right);

        // Paint for tick marks
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setColor(getResources().getColor(R.color.wp_graph_text));
        tickPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.wp_tmh_graph_x_axis_tick_width));

        // Paint for writing hour labels under the ticks
        labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(getResources().getColor(R.color.wp_graph_text));
        // Text size is multiplied by the user's font scale, so hour labels grow with system text
        // settings.
        labelPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.wp_graph_text_size) * getResources().getConfiguration().fontScale);
    }

    /**
     * Sets a range of dates for this X-axis to represent
     */
    public void setDateRange(Date start, Date end, GraphView.GraphType type) {
        startDate = start;
        endDate = end;
        graphType = type;

        if (shouldShowTimeAxis()) {
            // INVISIBLE keeps the ticks view's space in the layout while the ticks themselves are
            // painted on this view's canvas in onDraw.
            ticksView.setVisibility(View.INVISIBLE);
            dynamicLabelsView.setVisibility(View.VISIBLE);
            genericLabels.setVisibility(View.GONE);

            // The label row height is one digit's height plus padding, doubled for 12-hour time;
            // for example, a 10 px glyph with 4 px padding gives 14 px, or 28 px with AM and PM.
            int requiredHourlyLabelHeight = measureTextHeight("0") + labelPadding;
            if (!DateFormat.is24HourFormat(getContext())) {
                // For 12-hour time, need to fit space for AM & PM below each label
                requiredHourlyLabelHeight *= 2;
            }
            dynamicLabelsView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, requiredHourlyLabelHeight));
        } else {
            ticksView.setVisibility(View.GONE);
            dynamicLabelsView.setVisibility(View.GONE);
            genericLabels.setVisibility(View.VISIBLE);
            updateGenericLabels();
        }
    }

    private boolean shouldShowTimeAxis() {
        // Same-day bar graphs take the generic-label path, where they show only "today".
        return DateUtil.isSameDay(startDate, endDate) && graphType != GraphView.GraphType.BAR;
    }

    private void updateGenericLabels() {
        // Computed before the branch even though the same-day bar case does not use it.
        Date mid = DateUtil.getMidpoint(startDate, endDate);

        if (DateUtil.isSameDay(startDate, endDate) && graphType == GraphView.GraphType.BAR) {
            leftLabel.setText("");
            middleLabel.setText(getResources().getString(R.string.wp_generic_today));
            rightLabel.setText("");
        } else {
            DateUtil.DateFormatType dateFormatType = DateUtil.DateFormatType.MEDIUM;

            // Within a single year the year is dropped from all three labels; across years the
            // full medium format is used.
            if (DateUtil.isSameYear(startDate, endDate)) {
                dateFormatType = DateUtil.DateFormatType.MEDIUM_WITHOUT_YEAR;
            }

            leftLabel.setText(DateUtil.formatDateOfType(getContext(), startDate, dateFormatType));
            middleLabel.setText(DateUtil.formatDateOfType(getContext(), mid, dateFormatType));
            rightLabel.setText(DateUtil.formatDateOfType(getContext(), endDate, dateFormatType));
        }
    }

    /**
     * Returns the height of the text's bounds under labelPaint, or 0 when TextUtil.isEmpty reports
     * the text empty.
     */
    private int measureTextHeight(String text) {
        if (TextUtil.isEmpty(text)) {
            return 0;
        }

        Rect textBounds = new Rect();
        labelPaint.getTextBounds(text, 0, text.length(), textBounds);

        return textBounds.height();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (shouldShowTimeAxis()) {
            // Recomputed on each draw from the current width and height, with zero for the other
            // paddings, so the ticks follow size changes.
            axisScale.calculateDimensions(getWidth(), getHeight(), graphWidth, 0.0, yAxisWidth, paddingRight, 0.0, 0.0);
            drawTicks(canvas);
        }
    }

    /**
     * Draws tick marks and hour labels on this view
     */
    private void drawTicks(Canvas canvas) {
        float startTickPos = axisScale.getDataStartX();
        float width = (float) axisScale.getDataWidth();
        // For example, a 480 px data width gives 20 px per hour; indexes 0 through 24 put ticks on
        // both edges.
        float incrementWidth = width / 24;  // 1 hour increments

        Rect dataRect = new Rect();
        dynamicLabelsView.getDrawingRect(dataRect);
        // Converts the labels view's rectangle into this view's coordinates so that text lands at
        // its top.
        offsetDescendantRectToMyCoords(dynamicLabelsView, dataRect);

        float currentPos = startTickPos;
        float tickHeight;
        for (int i = 0; i < 25; i++) {
            if (i % 6 == 0) {
                // Every 6 hours, draw a longer tick mark
                tickHeight = getResources().getDimensionPixelSize(R.dimen.wp_tmh_graph_x_axis_tick_height_large);
            } else {
                // Other times, draw a shorter tick mark
                tickHeight = getResources().getDimensionPixelSize(R.dimen.wp_tmh_graph_x_axis_tick_height_small);
            }

            canvas.drawLine(currentPos, 0, currentPos, tickHeight, tickPaint);

            String hourLabel = getHourLabel(i);
            String meridiemLabel = getMeridiemLabel(i);
            int fullOffset = 0;
            // The name aside, this is the hour label's text height, used as the vertical offset of
            // its baseline below the row's top.
            int tickWidth = measureTextHeight(hourLabel);
            int meridiemWidth = measureTextHeight(meridiemLabel);

            if (!TextUtil.isEmpty(hourLabel)) {
                canvas.drawText(hourLabel, currentPos, dataRect.top + tickWidth, labelPaint);
            }

            fullOffset = tickWidth;

            if (!TextUtil.isEmpty(meridiemLabel)) {
                // The AM/PM line sits below the hour label, separated by labelPadding.
                fullOffset += meridiemWidth + labelPadding;
                canvas.drawText(meridiemLabel, currentPos, dataRect.top + fullOffset, labelPaint);
            }

            currentPos += incrementWidth;
        }
    }

    /**
     * Gets AM or PM from a given integer hour, or null if 24-hour time is set or the hour gets no label
     */
    private String getMeridiemLabel(int hour) {
        // In 12-hour time, index 0 and index 24 give AM, 12 gives PM, and every other index gives
        // no label.
        if (DateFormat.is24HourFormat(getContext())) {
            return null;
        }

        String label = null;
        switch (hour) {
            case 0:
                // Fall through to 24-hour case
            case 24:
                label = getResources().getString(R.string.wp_generic_am);
                break;
            case 12:
                label = getResources().getString(R.string.wp_generic_pm);
                break;
        }
        return label;
    }

    /**
     * Gets an hour marking using the hour that a tick represents in 24 hour time
     */
    private String getHourLabel(int index) {
        // With 24-hour time, indexes 0, 6, 12, 18 and 24 read 00, 06, 12, 18 and 00; with 12-hour
        // time they read 12, 6, 12, 6 and 12. Each break showHour leaves the labelled block, and
        // indexes that are not multiples of six return null.
        String label = null;
        showHour:
        {
            boolean is24Hour = DateFormat.is24HourFormat(getContext());
            switch (index) {
                case 0:
                    if (is24Hour) {
                        label = "00";
                        break showHour;
                    } // Else fall through to case for 12
                case 12:
                    label = "12";
                    break showHour;
                case 6:
                    if (is24Hour) {
                        label = "06";
                        break showHour;
                    } // Else fall through to case for 18
                case 18:
                    label = is24Hour ? "18" : "6";
                    break showHour;
                case 24:
                    if (is24Hour) {
                        label = "00";
                        break showHour;
                    }
                    label = "12";
                    break showHour;
                default:
                    return null;
            }
        }

        return label;
    }

    /**
     * Shows a content description for the generic date labels when focusing with TalkBack on
     */
    public void setGenericLabelsFocusable(boolean isFocusable) {
        // When focusable, each label's visible text becomes its content description; otherwise
        // descriptions are cleared and the labels are excluded from accessibility.
        int importantForA11y = IMPORTANT_FOR_ACCESSIBILITY_YES;
        if (isFocusable) {
            leftLabel.setContentDescription(leftLabel.getText());
            middleLabel.setContentDescription(middleLabel.getText());
            rightLabel.setContentDescription(rightLabel.getText());
        } else {
            leftLabel.setContentDescription("");
            middleLabel.setContentDescription("");
            rightLabel.setContentDescription("");
            importantForA11y = IMPORTANT_FOR_ACCESSIBILITY_NO;
        }

        leftLabel.setTextIsSelectable(isFocusable);
        leftLabel.setImportantForAccessibility(importantForA11y);

        middleLabel.setTextIsSelectable(isFocusable);
        middleLabel.setImportantForAccessibility(importantForA11y);

        rightLabel.setTextIsSelectable(isFocusable);
        rightLabel.setImportantForAccessibility(importantForA11y);
    }
}
