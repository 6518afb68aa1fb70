package epic.mychart.android.library.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import epic.mychart.android.library.R;

/**
 * Class for drawing bar graph data
 *
 */
public final class BarGraphView extends GraphDataView {
    /**
     * Holds the graph geometry; onDraw calls setup on this same instance every frame, so its state
     * always reflects the latest size and padding.
     */
    public final BarCanvasHelper barCanvasHelper = new BarCanvasHelper();
    public BarStyle  barStyle      = BarStyle.LARGE;
    public GraphData graphData;
    public int       barAlpha      = getResources().getInteger(R.integer.wp_graph_bar_alpha);
    public @ColorInt
    int               baseLineColor = getResources().getColor(R.color.wp_graph_bar_base_line);

    //region Constructor
    public BarGraphView(Context context) {
        super(context);
    }

    public BarGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    //endregion

    @Override
    public boolean hasData() {
        return !graphData.isEmpty();
    }

    public BarCanvasHelper getBarCanvasHelper() {
        return barCanvasHelper;
    }

    @Override
    public CanvasHelper getCanvasHelper() {
        return getBarCanvasHelper();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Drawing needs data and a positive logical size; without them every coordinate conversion
        // below would be meaningless, so this fails loudly instead.
        if (graphData == null || logicalWidth <= 0 || logicalHeight <= 0) {
            throw new IllegalArgumentException("Graph data or logical width or height were not set up correctly.");
        }

        // Set up helper
        getBarCanvasHelper().setup(graphData, getWidth(), getHeight(), logicalWidth, logicalHeight, leftPadding, topPadding, rightPadding, bottomPadding);
        getBarCanvasHelper().setShowCenterLine(showCenterLine);
        getBarCanvasHelper().setHideGraphOutline(hideGraphOutline);

        getBarCanvasHelper().setGraphData(graphData);
        // The grid is drawn before the bars so the bars paint over the grid lines.
        drawGrid(canvas, graphData);

        drawBars(canvas);
    }

    //region Draw

    /**
     * Draw the labels, the base line and every bar of the graph data on the canvas.
     *
     * @param canvas   canvas to draw on
     */
    private void drawBars(Canvas canvas) {
        drawLabels(canvas, graphData);
        drawBaseLine(canvas);

        int size = graphData.size();
        // A negative sentinel: bar centers are never below the logical left edge, so a value above
        // -1 means at least one valid bar was drawn.
        double lastCenterX = -1.0;
        for (int index = 0; index < size; index++) {
            double value = graphData.getValue(index);

            // Invalid values are skipped without drawing, but they still take up their slot, so
            // later bars keep their x positions.
            if (!NumberUtils.isInvalid(value)) {
                lastCenterX = getBarCenter(index, graphData);
                drawBar(canvas, lastCenterX, getBarCanvasHelper().getLogicalY(value), value > 0, getRangeColor(graphData.getRange(value)));
            }
        }

        // The indicator marks only the last valid bar; with no valid values nothing is drawn.
        if (lastCenterX > -1.0) {
            drawIndicator(canvas, getBarCanvasHelper().getIndicatorPoint(lastCenterX));
        }
    }

    /**
     * Draw the base line of the bar graph on the canvas.
     *
     * @param canvas canvas to draw on.
     */
    private void drawBaseLine(Canvas canvas) {
        double leftX = getBarCanvasHelper().getLogicalLeft();
        double baseLineY = getBarCanvasHelper().getLogicalBaseLine();
        drawLine(canvas, leftX, baseLineY, getBarCanvasHelper().getLogicalRight(), baseLineY, baseLineColor);
    }

    /**
     * Draw a bar on the canvas according to the given parameters.
     *
     * @param canvas        the canvas to draw on.
     * @param centerX       the x coordinate of the center of the bar.
     * @param endY          the y coordinate of the end of the bar.
     * @param isBasePointUp is the base point of the bar above or below the x-axis.
     * @param color         the color of the bar.
     */
    private void drawBar(Canvas canvas, double centerX, double endY, boolean isBasePointUp, @ColorInt int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        // The fill uses the configured partial alpha, while the edge line below resets alpha to
        // 255 so it stays fully opaque.
        paint.setAlpha(barAlpha);

        double logicalBarWidth = getLogicalBarWidth();
        CanvasHelper canvasHelper = getBarCanvasHelper();
        float startX = canvasHelper.toCanvasX(centerX - logicalBarWidth / 2);
        // For positive values the bar runs from the value down to the base line; for others it
        // runs from the base line down to the value, so the rectangle's top is always above its
        // bottom.
        float startY = isBasePointUp
                ? getBarCanvasHelper().toCanvasY(endY)
                : getBarCanvasHelper().getCanvasBaseLine();
        float strokeEndX = getBarCanvasHelper().toCanvasX(centerX + logicalBarWidth / 2);
        float strokeEndY = isBasePointUp
                ? getBarCanvasHelper().getCanvasBaseLine()
                : getBarCanvasHelper().toCanvasY(endY);

        canvas.drawRect(startX, startY, strokeEndX, strokeEndY, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(255);
        // The opaque edge is drawn on the end away from the base line: the top for positive bars,
        // the bottom for negative ones.
        if (isBasePointUp) {
            canvas.drawLine(startX, startY, strokeEndX, startY, paint);
        } else {
            canvas.drawLine(startX, strokeEndY, strokeEndX, strokeEndY, paint);
        }
    }
    //endregion

    public double getBarCenter(int index, GraphData graphData) {
        // Out-of-range indexes return Double.MIN_VALUE, which is the smallest positive double, not
        // a negative number.
        if (index >= graphData.size()) {
            return Double.MIN_VALUE;
        }

        // Each bar sits in the middle of an equal slot: with 4 values and a width of 100, index 1
        // is centered at left + 1.5 / 4 * 100 = left + 37.5.
        return getBarCanvasHelper().getLogicalLeft() + (index + 0.5) / graphData.size() * getBarCanvasHelper().getLogicalGraphWidth();
    }

    public void setupBarData(@NonNull GraphData graphData) {
        this.graphData = graphData;
    }

    //region Accessors
    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private double getLogicalBarWidth() {
        // Slot width times the style ratio: with 4 values, width 100 and LARGE, a bar is 100 / 4 *
        // 0.9 = 22.5 wide. An empty data set divides by zero here.
        return getBarCanvasHelper().getLogicalGraphWidth() / graphData.size() *
               barStyle.ratioToBarWidth();
    }
    //endregion

    //region BarStyle Enum
    public enum BarStyle {
        XLARGE {
            @Override
            public double ratioToBarWidth() {
                return 1.0;
            }
        },
        LARGE {
            @Override
            public double ratioToBarWidth() {
                return 0.9;
            }
        },
        MEDIUM {
            @Override
            public double ratioToBarWidth() {
                return 0.8;
            }
        },
        SMALL {
            @Override
            public double ratioToBarWidth() {
                return 0.7;
            }
        },
        XSMALL {
            @Override
            public double ratioToBarWidth() {
                return 0.6;
            }
        };

        public abstract double ratioToBarWidth();
    }
    //endregion
}
