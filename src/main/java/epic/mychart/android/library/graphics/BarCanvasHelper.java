package epic.mychart.android.library.graphics;

import android.graphics.PointF;

/**
 * The geometry of a bar graph: the data area of the canvas with its value scale, which always
 * holds zero so every bar starts at the base line.
 */
public class BarCanvasHelper extends CanvasHelper {
    private double lowValue;
    private double highValue = 1.0;
    private boolean showCenterLine;
    private boolean hideGraphOutline;

    public void setup(GraphData graphData, int canvasWidth, int canvasHeight, double logicalWidth, double logicalHeight,
                      double leftPadding, double topPadding, double rightPadding, double bottomPadding) {
        calculateDimensions(canvasWidth, canvasHeight, logicalWidth, logicalHeight, leftPadding, rightPadding, topPadding, bottomPadding);
        setGraphData(graphData);
    }

    /**
     * Sets the value scale from the data: from its lowest to its highest value, both widened to
     * hold zero.
     */
    public void setGraphData(GraphData graphData) {
        double lowest = graphData.getLowestValue();
        double highest = graphData.getHighestValue();
        lowValue = NumberUtils.isInvalid(lowest) ? 0.0 : Math.min(0.0, lowest);
        highValue = NumberUtils.isInvalid(highest) ? 0.0 : Math.max(0.0, highest);
        if (highValue <= lowValue) {
            highValue = lowValue + 1.0;
        }
    }

    public double getLowValue() {
        return lowValue;
    }

    public double getHighValue() {
        return highValue;
    }

    public double getLogicalY(double value) {
        return getLogicalBottom() + (value - lowValue) / (highValue - lowValue) * getLogicalGraphHeight();
    }

    public double getLogicalBaseLine() {
        return getLogicalY(0.0);
    }

    public float getCanvasBaseLine() {
        return toCanvasY(getLogicalBaseLine());
    }

    /**
     * @return the canvas point at the top of the data area above the logical x.
     */
    public PointF getIndicatorPoint(double logicalX) {
        return new PointF(toCanvasX(logicalX), toCanvasY(getLogicalTop()));
    }

    public boolean isShowCenterLine() {
        return showCenterLine;
    }

    public void setShowCenterLine(boolean showCenterLine) {
        this.showCenterLine = showCenterLine;
    }

    public boolean isHideGraphOutline() {
        return hideGraphOutline;
    }

    public void setHideGraphOutline(boolean hideGraphOutline) {
        this.hideGraphOutline = hideGraphOutline;
    }
}
