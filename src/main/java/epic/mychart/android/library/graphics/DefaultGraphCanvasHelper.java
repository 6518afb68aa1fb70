package epic.mychart.android.library.graphics;

/**
 * The plain linear placement of a graph's data area, as the data views use it, for the views
 * around a graph (its x-axis) to line up with.
 */
public class DefaultGraphCanvasHelper extends CanvasHelper {
}
