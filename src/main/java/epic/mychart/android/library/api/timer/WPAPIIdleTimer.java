package epic.mychart.android.library.api.timer;

import androidx.annotation.NonNull;

import epic.mychart.android.library.idletimer.IdleTimerManager;

/**
 * WPAPIIdleTimer provides control for the application idle timer.<br>
 * Registered IWPOnIdleTimeoutListener classes will be notified when a user
 * session should be ended.<br>
 * <br> Note that all interaction with the idle timer should occur through the
 * static methods provided in this class (e.g. WPAPIIdleTimer.startTimer() ).
 */
public final class WPAPIIdleTimer {

    /**
     * Add an IWPOnIdleTimeoutListener as a recipient of idle timeout events.
     *
     * @param listener the listener to be registered
     * @return whether the registration was successful
     */
    public static boolean addTimeoutListener(@NonNull IWPOnIdleTimeoutListener listener) {
        // Registration and every other call here is passed straight to IdleTimerManager, so this
        // class holds no state of its own.
        return IdleTimerManager.addTimeoutListener(listener);
    }

    /**
     * Removes an IWPOnIdleTimeoutListener as a recipient of idle timeout events.
     *
     * @param listener the listener to be removed
     * @return whether the removal was successful
     */
    public static boolean removeTimeoutListener(@NonNull IWPOnIdleTimeoutListener listener) {
        return IdleTimerManager.removeTimeoutListener(listener);
    }

    /**
     * Stops the idle timer from running.
     */
    public static void stopTimer() {
        IdleTimerManager.stopTimer();
    }

    /**
     * Starts the idle timer.
     */
    public static void startTimer() {
        IdleTimerManager.startTimer();
    }

    /**
     * Resets the idle timer.
     */
    public static void resetTimer() {
        IdleTimerManager.resetTimer();
    }

    /**
     * Receives idle timeout events from the timer manager.
     */
    public interface IWPOnIdleTimeoutListener {
        /**
         * Called when the idle timer expires and the user session should be ended.
         */
        void onIdleTimeout();


        /**
         * Called after the timeout handling has finished.
         */
        void onIdleTimeoutComplete();
    }
}
