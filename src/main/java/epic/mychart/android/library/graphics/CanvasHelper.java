/*
 * Maps a graph's logical units onto canvas pixels by plain scaling, and reports where the data
 * area, bounded by the paddings, lies in both spaces. calculateDimensions stores the sizes that
 * every other method reads, so it must run before any conversion; until then all fields are zero
 * and toCanvasX, toCanvasY and toLogicalX return 0.
 */
package epic.mychart.android.library.graphics;

/**
 * Converts between a graph's logical coordinates (x to the right, y up, with the data area inside
 * the paddings) and the pixels of the canvas it is drawn on.
 */
public class CanvasHelper implements GraphCanvasHelper {
    private int canvasWidth;
    private int canvasHeight;
    private double logicalWidth;
    private double logicalHeight;
    private double leftPadding;
    private double rightPadding;
    private double topPadding;
    private double bottomPadding;

    @Override
    public void calculateDimensions(int canvasWidth, int canvasHeight, double logicalWidth, double logicalHeight,
                                    double leftPadding, double rightPadding, double topPadding, double bottomPadding) {
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.logicalWidth = logicalWidth;
        this.logicalHeight = logicalHeight;
        this.leftPadding = leftPadding;
        this.rightPadding = rightPadding;
        this.topPadding = topPadding;
        this.bottomPadding = bottomPadding;
    }

    public float toCanvasX(double logicalX) {
        // Scales with no offset: with a logical width of 300 on a 600-pixel canvas, logical x 150
        // lands at pixel 300.
        return logicalWidth <= 0 ? 0f : (float) (logicalX * canvasWidth / logicalWidth);
    }

    public float toCanvasY(double logicalY) {
        // Flips the axis, since canvas y grows downward: with a logical height of 100 on a
        // 200-pixel canvas, logical y 8 lands at pixel 184.
        return logicalHeight <= 0 ? 0f : (float) (canvasHeight - logicalY * canvasHeight / logicalHeight);
    }

    public double toLogicalX(float canvasX) {
        return canvasWidth <= 0 ? 0.0 : canvasX * logicalWidth / canvasWidth;
    }

    public double getLogicalLeft() {
        return leftPadding;
    }

    /**
     * Right and top paddings are measured in from the far edges, left and bottom paddings from
     * zero.
     */
    public double getLogicalRight() {
        return logicalWidth - rightPadding;
    }

    public double getLogicalBottom() {
        return bottomPadding;
    }

    public double getLogicalTop() {
        return logicalHeight - topPadding;
    }

    public double getLogicalGraphWidth() {
        return getLogicalRight() - getLogicalLeft();
    }

    public double getLogicalGraphHeight() {
        return getLogicalTop() - getLogicalBottom();
    }

    @Override
    public float getDataStartX() {
        return toCanvasX(getLogicalLeft());
    }

    @Override
    public double getDataWidth() {
        return toCanvasX(getLogicalRight()) - toCanvasX(getLogicalLeft());
    }
}
