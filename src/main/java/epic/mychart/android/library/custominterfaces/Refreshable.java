package epic.mychart.android.library.custominterfaces;

/**
 * Should be implemented for items that can be refreshed.
 */
public interface Refreshable {
    /**
     * Reloads the item's content; callers decide when a refresh is needed.
     */
    void refresh();
}
