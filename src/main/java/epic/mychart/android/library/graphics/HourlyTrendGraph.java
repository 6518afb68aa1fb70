/*
 * Plots the 24 hourly averages of a HourlyTrendData as points joined by lines, scaled between the
 * data's lowest and highest values, which include its normal range limits. Each onDraw first
 * refreshes the shared canvas helper, then draws the grid and labels from the base view, then the
 * points.
 */
package epic.mychart.android.library.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Draws the daily trend of a series: the average reading of each hour of the day, from midnight
 * on the left to midnight on the right.
 */
public class HourlyTrendGraph extends GraphDataView {
    private static final float POINT_RADIUS = 5f;

    private final CanvasHelper canvasHelper = new CanvasHelper();
    private HourlyTrendData data;

    public HourlyTrendGraph(Context context) {
        super(context);
    }

    public HourlyTrendGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HourlyTrendGraph(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setupDataSet(HourlyTrendData data) {
        this.data = data;
    }

    @Override
    public boolean hasData() {
        return data != null && !data.isEmpty();
    }

    @Override
    public CanvasHelper getCanvasHelper() {
        return canvasHelper;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Runs before the null check, so the helper matches the current size even when there is no
        // data to draw.
        setupCanvasHelper(canvasHelper);
        if (data == null) {
            return;
        }
        drawGrid(canvas, data);
        drawLabels(canvas, data);
        double low = data.getLowestValue();
        double span = data.getHighestValue() - low;
        float previousX = 0f;
        float previousY = 0f;
        boolean hasPrevious = false;
        for (int hour = 0; hour < data.size(); hour++) {
            double value = data.getValue(hour);
            if (NumberUtils.isInvalid(value)) {
                // An hour with no average breaks the line, so the next point starts a new segment.
                hasPrevious = false;
                continue;
            }
            // Each hour's average sits in the middle of its hour.
            double logicalX = canvasHelper.getLogicalLeft() + (hour + 0.5) / 24 * canvasHelper.getLogicalGraphWidth();
            // For x, with a logical left of 40 and a width of 240, hour 8 sits at 125. For y, the
            // value's share of the span is used, and a flat series with a span of 0 sits at
            // mid-height.
            double share = span > 0 ? (value - low) / span : 0.5;
            float x = canvasHelper.toCanvasX(logicalX);
            float y = canvasHelper.toCanvasY(canvasHelper.getLogicalBottom() + share * canvasHelper.getLogicalGraphHeight());
            // The line and the point both take the range color of the later point.
            paint.setColor(getRangeColor(data.getRange(value)));
            if (hasPrevious) {
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(previousX, previousY, x, y, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, y, POINT_RADIUS, paint);
            previousX = x;
            previousY = y;
            hasPrevious = true;
        }
    }
}
