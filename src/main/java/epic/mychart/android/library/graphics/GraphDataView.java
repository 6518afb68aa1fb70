package epic.mychart.android.library.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;

import java.util.Date;
import java.util.Locale;

/**
 * The base of the views that draw a graph's data. The data area is laid out in logical units (the
 * graph's width from resources, the y-axis labels to the left of the data) and scaled onto the
 * view; x runs from the start to the end of the view's date range.
 */
public abstract class GraphDataView extends View {
    private static final double LOGICAL_HEIGHT = 100.0;
    private static final double VERTICAL_PADDING = 8.0;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected double logicalWidth = getResources().getInteger(R.integer.wp_graph_view_width);
    protected double logicalHeight = LOGICAL_HEIGHT;
    protected double leftPadding = getResources().getInteger(R.integer.wp_graph_view_y_axis_width);
    protected double topPadding = VERTICAL_PADDING;
    protected double rightPadding = getResources().getInteger(R.integer.wp_graph_view_data_padding_right);
    protected double bottomPadding = VERTICAL_PADDING;
    protected boolean showCenterLine;
    protected boolean hideGraphOutline;
    protected boolean showMetadata;
    protected boolean tryShowLastReadingLine;

    private Date startDate;
    private Date endDate;

    public GraphDataView(Context context) {
        super(context);
    }

    public GraphDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GraphDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract boolean hasData();

    /**
     * @return the geometry the view last drew with.
     */
    public abstract CanvasHelper getCanvasHelper();

    /**
     * @return true when the view has data points to show.
     */
    public boolean supportsDataPoints() {
        return hasData();
    }

    public void setDatesForRange(DayWeekMonthYear range) {
        startDate = range.getStartDate();
        endDate = range.getEndDate();
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setShowMetadata(boolean showMetadata) {
        this.showMetadata = showMetadata;
    }

    public void setTryShowLastReadingLine(boolean showLine) {
        this.tryShowLastReadingLine = showLine;
        invalidate();
    }

    /**
     * @return the share (0 to 1) of the data area's width left of the view's x pixel.
     */
    public double toDataValue(float x) {
        CanvasHelper helper = getCanvasHelper();
        if (helper.getLogicalGraphWidth() <= 0) {
            return -1.0;
        }
        return (helper.toLogicalX(x) - helper.getLogicalLeft()) / helper.getLogicalGraphWidth();
    }

    /**
     * @return the logical x of a time in the view's date range.
     */
    protected double getLogicalX(double time) {
        CanvasHelper helper = getCanvasHelper();
        if (startDate == null || endDate == null || !endDate.after(startDate)) {
            return helper.getLogicalLeft();
        }
        double share = (time - startDate.getTime()) / (endDate.getTime() - startDate.getTime());
        return helper.getLogicalLeft() + share * helper.getLogicalGraphWidth();
    }

    /**
     * Draws the outline of the data area (unless hidden) and its center line (when shown).
     */
    protected void drawGrid(Canvas canvas, GraphData graphData) {
        CanvasHelper helper = getCanvasHelper();
        int color = getResources().getColor(R.color.wp_graph_bar_base_line);
        if (!hideGraphOutline) {
            drawLine(canvas, helper.getLogicalLeft(), helper.getLogicalTop(), helper.getLogicalRight(), helper.getLogicalTop(), color);
            drawLine(canvas, helper.getLogicalLeft(), helper.getLogicalBottom(), helper.getLogicalRight(), helper.getLogicalBottom(), color);
            drawLine(canvas, helper.getLogicalLeft(), helper.getLogicalBottom(), helper.getLogicalLeft(), helper.getLogicalTop(), color);
            drawLine(canvas, helper.getLogicalRight(), helper.getLogicalBottom(), helper.getLogicalRight(), helper.getLogicalTop(), color);
        }
        if (showCenterLine) {
            double centerY = helper.getLogicalBottom() + helper.getLogicalGraphHeight() / 2;
            drawLine(canvas, helper.getLogicalLeft(), centerY, helper.getLogicalRight(), centerY, color);
        }
    }

    /**
     * Writes the values at the top and the bottom of the scale left of the data area, with the
     * data's precision.
     */
    protected void drawLabels(Canvas canvas, GraphData graphData) {
        double low = getScaleLow(graphData);
        double high = getScaleHigh(graphData);
        if (NumberUtils.isInvalid(low) || NumberUtils.isInvalid(high)) {
            return;
        }
        CanvasHelper helper = getCanvasHelper();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.wp_graph_text));
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.wp_graph_text_size));
        float x = helper.toCanvasX(helper.getLogicalLeft()) - paint.getTextSize() / 2;
        String format = "%." + Math.max(0, graphData.getPrecision()) + "f";
        canvas.drawText(String.format(Locale.getDefault(), format, high), x, helper.toCanvasY(helper.getLogicalTop()) + paint.getTextSize(), paint);
        canvas.drawText(String.format(Locale.getDefault(), format, low), x, helper.toCanvasY(helper.getLogicalBottom()), paint);
    }

    protected double getScaleLow(GraphData graphData) {
        CanvasHelper helper = getCanvasHelper();
        return helper instanceof BarCanvasHelper ? ((BarCanvasHelper) helper).getLowValue() : graphData.getLowestValue();
    }

    protected double getScaleHigh(GraphData graphData) {
        CanvasHelper helper = getCanvasHelper();
        return helper instanceof BarCanvasHelper ? ((BarCanvasHelper) helper).getHighValue() : graphData.getHighestValue();
    }

    /**
     * Draws a line between two logical points.
     */
    protected void drawLine(Canvas canvas, double startX, double startY, double endX, double endY, @ColorInt int color) {
        CanvasHelper helper = getCanvasHelper();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(helper.toCanvasX(startX), helper.toCanvasY(startY), helper.toCanvasX(endX), helper.toCanvasY(endY), paint);
    }

    /**
     * Marks the last reading: a line down the data area from the canvas point, when asked for.
     */
    protected void drawIndicator(Canvas canvas, PointF point) {
        if (!tryShowLastReadingLine) {
            return;
        }
        CanvasHelper helper = getCanvasHelper();
        paint.setColor(getResources().getColor(R.color.wp_graph_text));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(point.x, point.y, point.x, helper.toCanvasY(helper.getLogicalBottom()), paint);
    }

    @ColorInt
    protected int getRangeColor(GraphData.Range range) {
        return getResources().getColor(range == GraphData.Range.NORMAL ? R.color.wp_graph_text : R.color.wp_abnormal);
    }

    /**
     * Sets up the helper's geometry for the view's current size.
     */
    protected void setupCanvasHelper(CanvasHelper helper) {
        helper.calculateDimensions(getWidth(), getHeight(), logicalWidth, logicalHeight, leftPadding, rightPadding, topPadding, bottomPadding);
    }
}
