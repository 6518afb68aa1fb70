package epic.mychart.android.library.appointments.Views;

/**
 * A detail item view whose action button a tap is forwarded to.
 */
public interface ActionClickable {
    /**
     * Called when the item's action button is tapped.
     */
    void onActionClick();
}
