package epic.mychart.android.library.custominterfaces;

/**
 * Listens for changes to the bounds of a view.
 */
public interface BoundsListener {
    /**
     * Reports the view's new edges in pixels; right and bottom are edges, not width and height.
     */
    void onBoundsChanged(int left, int top, int right, int bottom);
}
