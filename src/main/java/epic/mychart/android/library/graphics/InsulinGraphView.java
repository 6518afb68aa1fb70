/*
 * Draws the primary and secondary series of a CategorizedChartSeries as bars at the times of their
 * readings. One shared value scale is set up on a BarCanvasHelper from whichever series reaches
 * higher. The public showBolus and showBasal flags decide on each draw which series appear, and
 * the grid and labels always follow the chosen scale series.
 */
package epic.mychart.android.library.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import epic.mychart.android.library.R;

/**
 * Draws insulin deliveries as bars per period: the bolus deliveries (the primary series) and the
 * basal deliveries (the secondary series) side by side, each shown while its switch is on.
 */
public class InsulinGraphView extends GraphDataView {
    private static final double BAR_WIDTH = 4.0;

    public boolean showBasal = true;
    public boolean showBolus = true;

    private final BarCanvasHelper canvasHelper = new BarCanvasHelper();
    private CategorizedChartSeries data;

    public InsulinGraphView(Context context) {
        super(context);
    }

    public InsulinGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InsulinGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setupDataSet(CategorizedChartSeries data) {
        this.data = data;
    }

    @Override
    public boolean hasData() {
        return data != null && data.hasReadings();
    }

    @Override
    public CanvasHelper getCanvasHelper() {
        return canvasHelper;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        GraphArrayUtil bolus = data.getPrimarySeries();
        GraphArrayUtil basal = data.getSecondarySeries();
        // The series with the higher top wins. Bolus is used on a tie or when basal has no value,
        // and basal is used when only bolus has none, because any comparison with NaN is false.
        GraphData scale = bolus.getHighestValue() >= basal.getHighestValue() || NumberUtils.isInvalid(basal.getHighestValue()) ? bolus : basal;
        canvasHelper.setup(scale, getWidth(), getHeight(), logicalWidth, logicalHeight, leftPadding, topPadding, rightPadding, bottomPadding);
        drawGrid(canvas, scale);
        drawLabels(canvas, scale);
        if (showBolus) {
            // The bolus bar is shifted one bar width to the left, so it ends where the basal bar
            // starts and the two sit side by side at the reading's time.
            drawBars(canvas, bolus, -BAR_WIDTH, getResources().getColor(R.color.wp_graph_text));
        }
        if (showBasal) {
            drawBars(canvas, basal, 0.0, getResources().getColor(R.color.wp_graph_bar_base_line));
        }
    }

    private void drawBars(Canvas canvas, GraphArrayUtil series, double offset, int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        for (GraphPoint point : series.getPoints()) {
            if (!point.hasY()) {
                continue;
            }
            double x = getLogicalX(point.getX()) + offset;
            // Each bar runs from its value's height down to the helper's base line.
            canvas.drawRect(canvasHelper.toCanvasX(x), canvasHelper.toCanvasY(canvasHelper.getLogicalY(point.getY())),
                    canvasHelper.toCanvasX(x + BAR_WIDTH), canvasHelper.getCanvasBaseLine(), paint);
        }
    }
}
