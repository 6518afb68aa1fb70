/*
 * Draws every series of a GraphArrayUtil array on one shared y-scale. setupDataSet finds the
 * lowest and highest values across all series, and getLogicalY and the overridden label scale use
 * them. Each onDraw sizes the canvas helper and draws the grid and labels. It then draws each
 * series' points joined in point order, and finally marks the rightmost point of all the series.
 */
package epic.mychart.android.library.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

/**
 * Draws one or two series of readings as lines through their points, each placed at its time.
 */
public class LineGraphView extends GraphDataView {
    private static final float POINT_RADIUS = 6f;

    private final CanvasHelper canvasHelper = new CanvasHelper();
    private GraphArrayUtil[] dataSet = new GraphArrayUtil[0];
    private double low;
    private double high;

    public LineGraphView(Context context) {
        super(context);
    }

    public LineGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setupDataSet(GraphArrayUtil[] dataSet) {
        this.dataSet = dataSet;
        // Reset first so a new data set never keeps the old scale. If no series has a valid value,
        // both stay NaN and drawLabels writes nothing.
        low = Double.NaN;
        high = Double.NaN;
        for (GraphArrayUtil series : dataSet) {
            double seriesLow = series.getLowestValue();
            double seriesHigh = series.getHighestValue();
            if (!NumberUtils.isInvalid(seriesLow) && (NumberUtils.isInvalid(low) || seriesLow < low)) {
                low = seriesLow;
            }
            if (!NumberUtils.isInvalid(seriesHigh) && (NumberUtils.isInvalid(high) || seriesHigh > high)) {
                high = seriesHigh;
            }
        }
    }

    @Override
    public boolean hasData() {
        return !GraphArrayUtil.isEmpty(dataSet);
    }

    @Override
    public CanvasHelper getCanvasHelper() {
        return canvasHelper;
    }

    /**
     * The label scale is shared by all the series rather than taken from the series that drawGrid
     * and drawLabels are passed.
     */
    @Override
    protected double getScaleLow(GraphData graphData) {
        return low;
    }

    @Override
    protected double getScaleHigh(GraphData graphData) {
        return high;
    }

    private double getLogicalY(double value) {
        double span = high - low;
        // With a low of 70 and a high of 170, a value of 120 sits halfway up the data area. A flat
        // scale puts every point at mid-height.
        double share = span > 0 ? (value - low) / span : 0.5;
        return canvasHelper.getLogicalBottom() + share * canvasHelper.getLogicalGraphHeight();
    }

    @Override
    public void onDraw(Canvas canvas) {
        setupCanvasHelper(canvasHelper);
        if (dataSet.length == 0) {
            return;
        }
        drawGrid(canvas, dataSet[0]);
        drawLabels(canvas, dataSet[0]);
        PointF last = null;
        for (GraphArrayUtil series : dataSet) {
            // Reset for each series, so lines never join points of different series. Points
            // without a y value are skipped without breaking the line.
            PointF previous = null;
            for (GraphPoint point : series.getPoints()) {
                if (!point.hasY()) {
                    continue;
                }
                PointF current = new PointF(canvasHelper.toCanvasX(getLogicalX(point.getX())), canvasHelper.toCanvasY(getLogicalY(point.getY())));
                // A point flagged abnormal always takes the out-of-range color, whatever the
                // series' range says.
                paint.setColor(getRangeColor(point.isAbnormal() ? GraphData.Range.HIGH : series.getRange(point.getY())));
                if (previous != null) {
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawLine(previous.x, previous.y, current.x, current.y, paint);
                }
                // Points with metadata are drawn hollow while the legend explains the metadata.
                paint.setStyle(showMetadata && point.getMetadata() != null && !point.getMetadata().isEmpty()
                        ? Paint.Style.STROKE : Paint.Style.FILL);
                canvas.drawCircle(current.x, current.y, POINT_RADIUS, paint);
                previous = current;
                // Keeps the point that lies furthest right across all the series.
                if (last == null || current.x > last.x) {
                    last = current;
                }
            }
        }
        if (last != null) {
            // The indicator line runs from the top to the bottom of the data area at that x, and
            // only when the last-reading line has been asked for.
            drawIndicator(canvas, new PointF(last.x, canvasHelper.toCanvasY(canvasHelper.getLogicalTop())));
        }
    }
}
