package epic.mychart.android.library.customviews;

/**
 * Told which item of a {@link BottomNavigationView} the user selected.
 */
public interface BottomNavigationListener {
    /**
     * @param tabId The id of the selected item.
     */
    void selectTab(int tabId);
}
