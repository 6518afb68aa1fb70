package epic.mychart.android.library.timer;

import android.os.CountDownTimer;
import android.os.SystemClock;

import epic.mychart.android.library.api.interfaces.listeners.IWPOnIdleTimeoutListener;
import epic.mychart.android.library.general.ProxyUser;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Manages user session timeouts. When the timer finishes for a restricted user, an
 * <code>updateTicket</code> call is made and the timer is rescheduled once it completes.
 */
public final class SessionTimer {
    private static long lastActivityTime = 0l;
    /**
     * Ensures only one ticket update runs at a time; it is cleared by the callback or by
     * stopTimer.
     */
    private static final AtomicBoolean inProgress = new AtomicBoolean(false);
    private static final TicketUpdateCallback timeoutCallback = new TicketUpdateCallback() {
        @Override
        public void onTicketUpdated() {
            inProgress.set(false);
            rescheduleDefault();
        }
    };
    private static long timeoutMillis = 0;
    private static CountDownTimer timer = null;

    private SessionTimer() {
    }

    /**
     * Get the default timeout value in milliseconds.
     * @return The default timeout time.
     */
    private static long getDefaultTimeout() {
        // Five minutes.
        return 300000;
    }

    /**
     * Schedule the timer.
     * @param millis The timer scheduled interval in milliseconds.
     */
    private static void scheduleTimer(long millis) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(millis, millis) {
            @Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
                onTimerFinished();
            }
        };
        timer.start();
        // Only a full default interval counts as fresh activity; shorter catch-up delays keep the
        // original activity time.
        if (millis == getDefaultTimeout()) {
            lastActivityTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Set the timeout value (in milliseconds).
     * @param millis The timeout milliseconds.
     */
    public static void setTimeoutMillis(long millis) {
        timeoutMillis = (millis <= 0) ? 0 : millis;
    }

    /**
     * Check for idle status. Schedule the next check or time out if session is expired.
     * @param listener The timeout listener
     */
    public static void checkIdle(IWPOnIdleTimeoutListener listener) {
        if (!isTimerActive()) {
            return;
        } else if (!isWithinTimeout()) {
            listener.onIdleTimeout();
            // Clearing the activity time makes isTimerActive false, so later checks do nothing
            // until the timer is rescheduled at the default interval.
            lastActivityTime = 0l;
            return;
        }

        // The remaining part of the default interval; for example, 120000 ms after activity gives
        // a delay of 180000 ms.
        long delayMillis = getDefaultTimeout() - (SystemClock.elapsedRealtime() - lastActivityTime);
        if (delayMillis > 0) {
            scheduleTimer(delayMillis);
        } else {
            promptLogoutIfNeeded();
        }
    }

    /**
     * Get the warning threshold in milliseconds.
     * @return The warning threshold.
     */
    private static long getWarningThreshold() {
        // For example, a 600000 ms timeout warns at 540000; a 90000 ms timeout warns at 45000,
        // because half is larger than timeout minus a minute.
        return Math.max(timeoutMillis - 60000L, timeoutMillis / 2);
    }

    /**
     * Determines if the timer is scheduled and an activity time is recorded.
     * @return True if the timer is active.
     */
    private static boolean isTimerActive() {
        return (timer != null) && (lastActivityTime != 0);
    }

    /**
     * Determines if the time since the last activity is within the warning threshold.
     * @return True if the warning threshold has not yet been passed.
     */
    public static boolean isWithinTimeout() {
        return (SystemClock.elapsedRealtime() - lastActivityTime) <= getWarningThreshold();
    }

    /**
     * Updates the ticket for a restricted user if no update is already in progress.
     */
    private static void promptLogoutIfNeeded() {
        // getAndSet runs last, so the in-progress flag is taken only when every other condition
        // already holds.
        if (!IdleTimer.isTimedOut() &&
                (ProxyUser.getCurrentUserOrNull() != null &&
                ProxyUser.getCurrentUserOrNull().isRestricted()) &&
                !inProgress.getAndSet(true)) {
            TicketUpdater.updateTicket(timeoutCallback);
        }
    }

    /**
     * Reschedules the timer with the default interval.
     */
    public static void rescheduleDefault() {
        scheduleTimer(getDefaultTimeout());
    }

    /**
     * Stops the timer and clears the last activity time.
     */
    public static void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            // Clears the flag so that a later update can start after the timer is stopped.
            inProgress.set(false);
        }
        lastActivityTime = 0;
    }

    /**
     * Return the flag that is set while a ticket update is in progress.
     * @return The in-progress flag.
     */
    public static AtomicBoolean getInProgressFlag() {
        return inProgress;
    }

    /**
     * Perform tasks on timeout.
     */
    public static void onTimerFinished() {
        promptLogoutIfNeeded();
    }

    public interface TicketUpdateCallback {
        /**
         * Called when the ticket update completes.
         */
        void onTicketUpdated();
    }
}
