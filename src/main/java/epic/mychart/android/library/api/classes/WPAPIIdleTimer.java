package epic.mychart.android.library.api.classes;

import androidx.annotation.NonNull;

import epic.mychart.android.library.api.interfaces.listeners.IWPOnIdleTimeoutListener;
import epic.mychart.android.library.timer.IdleTimer;

/**
 * This class provides methods for starting/stopping timers etc.
 */
public final class WPAPIIdleTimer {
    // It should never be instantiated.
    private WPAPIIdleTimer(){}

    /**
     * Add a nonnull IWPOnIdleTimeoutListener to the IdleTimer. When the timer times out the
     * listener will be notified.
     * @param onTimeoutListener A nonnull IWPOnIdleTimeoutListener to be added to the IdleTimer
     * @return true if the listener was added to the IdleTimer, false otherwise.
     */
    public static boolean addTimeoutListener(@NonNull IWPOnIdleTimeoutListener onTimeoutListener) {
        // The boolean returned by IdleTimer is passed back unchanged.
        return IdleTimer.addListener(onTimeoutListener);
    }

    /**
     * Remove a nonnull IWPOnIdleTimeoutListener from the IdleTimer. This will prevent the
     * listener from being notified when the timer runs out.
     * @param onTimeoutListener A nonnull IWPOnIdleTimeoutListener to be removed from the IdleTimer
     * @return true if the supplied IWPOnIdleTimeoutListener was removed from the IdleTimer,
     * false otherwise.
     */
    public static boolean removeTimeoutListener(@NonNull IWPOnIdleTimeoutListener onTimeoutListener) {
        return IdleTimer.removeListener(onTimeoutListener);
    }

    /**
     * Reset the timer. If the timer is already running, stop it and restart it. If the timer is
     * currently stopped, then it will just be started.
     */
    public static void resetTimer() {
        // Restarting also covers a stopped timer, so this can be called whether or not the timer
        // is running.
        IdleTimer.restartTimer();
    }

    /**
     * Start the timer. When it runs out, the timer will notify each registered
     * IWPOnIdleTimeoutListener.
     */
    public static void startTimer() {
        IdleTimer.startTimer();
    }

    /**
     * Stop the timer completely. The timer has to be reset or started again for timeout
     * functionality to exist again.
     */
    public static void stopTimer() {
        // Cancelling keeps the registered listeners; they fire again only after the timer is
        // started or reset.
        IdleTimer.cancelTimer();
    }
}
