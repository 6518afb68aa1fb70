package epic.mychart.android.library.timer;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.SystemClock;

import com.brivitra.patientengagement.core.utilities.DeviceUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnIdleTimeoutListener;
import epic.mychart.android.library.springboard.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages app idle timeouts.
 */
public final class IdleTimer {
    /**
     * Guards the listener list and the timer state; reads in isTimedOut and the getters are not
     * synchronized on it.
     */
    private static final Object lock = new Object();

    private static final List listeners = new ArrayList();
    private static IWPOnIdleTimeoutListener idleListener;
    private static boolean initialized = false;
    private static boolean idleTimerEnabled = true;
    private static boolean timerStopped = true;
    private static boolean timeoutPending = false;
    private static long timeoutMillis = 0;
    private static long lastResetTime = 0;
    private static CountDownTimer countDownTimer = null;
    private static Context appContext = null;

    private IdleTimer() {
    }

    /**
     * Initialize IdleTimer.
     * @param context An Android Context
     */
    public static void init(Context context) {
        // Only the first call takes effect, so the enabled flag and stored context come from the
        // first context passed in.
        if (!initialized) {
            idleTimerEnabled = context.getResources().getBoolean(R.bool.Branding_Enable_Idle_Timer);
            appContext = context;
            initialized = true;
        }
    }

    /**
     * Set the main idle timeout listener.
     * @param listener Any listener of type {@link IWPOnIdleTimeoutListener}.
     */
    public static void setIdleTimeoutListener(IWPOnIdleTimeoutListener listener) {
        synchronized (lock) {
            // When idle timing is disabled by branding, every mutator here is a no-op and the
            // listener collections stay empty.
            if (idleTimerEnabled) {
                idleListener = listener;
            }
        }
    }

    /**
     * Removes a listener so that it is no longer called when the idle timeout occurs.
     * @param listener The listener to remove, of type {@link IWPOnIdleTimeoutListener}.
     * @return If removal was successful, returns true.
     */
    public static boolean removeListener(IWPOnIdleTimeoutListener listener) {
        synchronized (lock) {
            if (idleTimerEnabled) {
                return listeners.remove(listener);
            }
        }
        return false;
    }

    /**
     * If a timeout pending, calls the timeout listener and reset pending state.
     * @return True if there was a timeout pending.
     */
    public static boolean expireIfPending() {
        synchronized (lock) {
            if (idleTimerEnabled) {
                // A running timer whose deadline has passed counts as pending even if its callback
                // has not fired yet, which covers callbacks delayed while the process was
                // suspended.
                if (timeoutPending || (!timerStopped && isTimedOut())) {
                    timeoutPending = false;
                    if (countDownTimer != null) {
                        // Calls the timeout handler directly rather than waiting for the
                        // countdown, so listeners run on the caller's thread inside the lock.
                        countDownTimer.onFinish();
                    }
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Restart the timer if it is running.
     */
    public static void restartTimer() {
        synchronized (lock) {
            if (idleTimerEnabled) {
                if (!timerStopped) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    // The cancelled timer is discarded so startTimer builds a new one with the
                    // current timeout length.
                    timerStopped = true;
                    startTimer();
                }
            }
        }
    }

    /**
     * Determines if the current session should timeout.
     * @return True if the session timeout has been reached.
     */
    public static boolean isTimedOut() {
        // A zero reset time means the timer was never started, so it never reports a timeout. The
        // check uses elapsedRealtime, so wall-clock changes do not affect it; with timeoutMillis 0
        // any elapsed time counts as timed out.
        return (lastResetTime != 0 && (SystemClock.elapsedRealtime() - lastResetTime) > timeoutMillis);
    }

    /**
     * A listener can be added to run a task on timeout.
     * @param listener The listener to add, of {@link IWPOnIdleTimeoutListener} type.
     */
    public static boolean addListener(IWPOnIdleTimeoutListener listener) {
        synchronized (lock) {
            if (idleTimerEnabled) {
                // Duplicates are rejected, so adding the same listener twice returns false and it
                // is still notified once.
                if (!listeners.contains(listener)) {
                    return listeners.add(listener);
                }
            }
        }
        return false;
    }

    /**
     * Set the timeout length (in milliseconds).
     * @param millis Timeout in milliseconds.
     */
    public static void setTimeoutMillis(long millis) {
        // Negative values are clamped to 0.
        timeoutMillis = (millis <= 0) ? 0 : millis;
    }

    /**
     * Starts the timer.
     */
    public static void startTimer() {
        synchronized (lock) {
            if (idleTimerEnabled) {
                // A running timer is replaced by a fresh one; a stopped but still existing timer
                // is reused and restarted.
                if (!timerStopped && countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                if (countDownTimer == null) {
                    // The interval equals the total length, so onTick has nothing useful to do and
                    // only onFinish matters.
                    countDownTimer = new CountDownTimer(timeoutMillis, timeoutMillis) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            // If a custom tab was open, the app is brought back to MainActivity
                            // first so the timeout UI is shown in the app rather than behind the
                            // tab.
                            if (DeviceUtil.getCustomTabsOpened()) {
                                DeviceUtil.setCustomtabsOpened(false);
                                Intent activityIntent = new Intent(getContext(), MainActivity.class);
                                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getContext().startActivity(activityIntent);
                            }

                            for (Object listener : snapshotListeners()) {
                                ((IWPOnIdleTimeoutListener) listener).onIdleTimeout();
                            }

                            // With no main listener registered, the timeout is remembered so a
                            // later expireIfPending call can deliver it.
                            IWPOnIdleTimeoutListener listener = getIdleListener();
                            if (listener != null) {
                                listener.onIdleTimeout();
                            } else {
                                setTimeoutPending(true);
                            }

                            // Completion callbacks run only after every listener and the main
                            // listener have handled the timeout.
                            for (Object registered : snapshotListeners()) {
                                ((IWPOnIdleTimeoutListener) registered).onIdleTimeoutComplete();
                            }
                        }
                    };
                }
                timerStopped = false;
                // Recorded after cancelling the old timer, so isTimedOut always measures from the
                // most recent start.
                lastResetTime = SystemClock.elapsedRealtime();
                countDownTimer.start();
            }
        }
    }

    /**
     * Stops the timer.
     *
     * The timer will remain uninitialized until {@link #startTimer} is called again.
     */
    public static void cancelTimer() {
        synchronized (lock) {
            if (idleTimerEnabled) {
                // The stored reset time is kept, so isTimedOut can still report true after the
                // timer is cancelled.
                timerStopped = true;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }
        }
    }

    /**
     * Clears the main idle timeout listener.
     */
    public static void clearIdleListener() {
        synchronized (lock) {
            if (idleTimerEnabled) {
                idleListener = null;
            }
        }
    }

    /**
     * Retrieve any listeners other than the {@link #idleListener}.
     * @return A list containing any other listeners.
     */
    public static List getListeners() {
        // Returns the live list without copying it, so callers iterate it while it can still be
        // changed.
        return listeners;
    }

    /**
     * Retrieve the main listener used on timeout.
     * @return The main listener used for timeout.
     */
    public static IWPOnIdleTimeoutListener getIdleListener() {
        return idleListener;
    }

    private static List snapshotListeners() {
        synchronized (lock) {
            return new ArrayList(listeners);
        }
    }

    /**
     * Retrieve the stored context for use within the inner class.
     * @return The stored Context.
     */
    public static Context getContext() {
        return appContext;
    }

    /**
     * Set whether or not a timeout is pending.
     * @param pending If the timeout is pending.
     */
    public static void setTimeoutPending(boolean pending) {
        timeoutPending = pending;
    }
}
