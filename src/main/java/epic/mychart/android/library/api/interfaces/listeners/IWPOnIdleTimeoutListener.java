package epic.mychart.android.library.api.interfaces.listeners;

/**
 * Indicates implementers wish to disable the idle timeout screen on initial timeout, finishing, or both.
 */
public interface IWPOnIdleTimeoutListener {

    /**
     * Indicates to the implementer that the idle timeout screen will show for a timeout.
     */
    void onIdleTimeout();

    /**
     * Triggered after the user taps `Stay logged in`.
     */
    void onIdleTimeoutComplete();
}
