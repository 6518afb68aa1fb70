package epic.mychart.android.library.graphics;

/**
 * Places a graph's data area on a view: the graph's logical width and height, less the paddings,
 * scaled onto the view's size.
 */
public interface GraphCanvasHelper {
    void calculateDimensions(int canvasWidth, int canvasHeight, double logicalWidth, double logicalHeight,
                             double leftPadding, double rightPadding, double topPadding, double bottomPadding);

    /**
     * @return the x in view pixels where the data area starts.
     */
    float getDataStartX();

    /**
     * @return the width in view pixels of the data area.
     */
    double getDataWidth();
}
