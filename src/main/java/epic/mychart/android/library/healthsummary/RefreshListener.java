/*
 * Callback with a single no-argument refresh notification.
 */
package epic.mychart.android.library.healthsummary;

public interface RefreshListener {
    void onRefresh();
}
