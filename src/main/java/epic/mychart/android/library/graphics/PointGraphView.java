/*
 * Plots every point of every series as a filled circle at its time along the x axis, all at one
 * height halfway up the data area. onDraw sets up the shared CanvasHelper, draws the grid from the
 * first series only, then maps each point's x through getLogicalX and the helper to canvas pixels.
 */
package epic.mychart.android.library.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Draws readings without numeric values as points along the middle of the data area, each at its
 * time.
 */
public class PointGraphView extends GraphDataView {
    private static final float POINT_RADIUS = 8f;

    private final CanvasHelper canvasHelper = new CanvasHelper();
    private GraphArrayUtil[] dataSet = new GraphArrayUtil[0];

    public PointGraphView(Context context) {
        super(context);
    }

    public PointGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PointGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setupDataSet(GraphArrayUtil[] dataSet) {
        this.dataSet = dataSet;
    }

    @Override
    public boolean hasData() {
        return !GraphArrayUtil.isEmpty(dataSet);
    }

    @Override
    public CanvasHelper getCanvasHelper() {
        return canvasHelper;
    }

    @Override
    public void onDraw(Canvas canvas) {
        setupCanvasHelper(canvasHelper);
        if (dataSet.length == 0) {
            return;
        }
        drawGrid(canvas, dataSet[0]);
        // The logical bottom plus half the logical height: with a bottom of 0 and a height of 100
        // every circle sits at logical 50, turned into a canvas y once for all points.
        float y = canvasHelper.toCanvasY(canvasHelper.getLogicalBottom() + canvasHelper.getLogicalGraphHeight() / 2);
        paint.setStyle(Paint.Style.FILL);
        for (GraphArrayUtil series : dataSet) {
            for (GraphPoint point : series.getPoints()) {
                // The paint is shared, so its color is set again for each point: HIGH for abnormal
                // points, NORMAL for the rest.
                paint.setColor(getRangeColor(point.isAbnormal() ? GraphData.Range.HIGH : GraphData.Range.NORMAL));
                canvas.drawCircle(canvasHelper.toCanvasX(getLogicalX(point.getX())), y, POINT_RADIUS, paint);
            }
        }
    }
}
