/*
 * Runs a logout. It shows either a host-supplied custom UI or the logout screen, logs out of SAML,
 * cleans up the web session, then clears local logged-in state and runs queued callbacks. Without
 * a custom UI it waits for the logout screen's launched broadcast before starting SAML logout. Web
 * session cleanup races a 10-second timer. Whichever comes first, queue completion or the timer,
 * ends the logout, and logoutStarted keeps a late completion from tearing down again after the
 * timer. Each logout call replaces the context, flag and listener, and adds to the callback list.
 */
package epic.mychart.android.library.general;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.authentication.login.utilities.SamlSessionManager;
import com.brivitra.patientengagement.core.mychartweb.IWebSessionEventListener;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.api.classes.WPAPIAuthentication;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLogoutListener;
import epic.mychart.android.library.timer.SessionTimer;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LogoutManager {

    private Context context = null;
    private boolean finishAfterLogout = false;
    private IWPOnLogoutListener logoutListener;
    private IWebSessionEventListener sessionListener;
    /**
     * Callbacks build up from logout and addLogoutCallback; they run in insertion order at the end
     * of finishLogout and are then cleared.
     */
    private final List pendingCallbacks = new ArrayList<Runnable>();
    private Handler timeoutHandler;
    /**
     * 10000 ms, so the web session gets 10 seconds before completion is forced.
     */
    private final long timeoutMillis;
    private final Runnable timeoutRunnable;
    /**
     * Set only by the timer path; performLogout does nothing while it is true, and each logout
     * call resets it to false.
     */
    private boolean logoutStarted;

    public LogoutManager() {
        this.timeoutMillis = 10000L;
        this.timeoutRunnable = (Runnable) (new Runnable() {
            public final void run() {
                forceLogout();
            }
        });
        this.logoutStarted = false;
    }

    /**
     * On the custom UI path the context is cast to Activity, so it must be an Activity there.
     */
    public void logout(Context context, boolean finishAfterLogout, Runnable onAfterLogout) {
        this.context = context;
        this.finishAfterLogout = finishAfterLogout;
        this.logoutStarted = false;
        this.logoutListener = WPAPIAuthentication.getOnLogoutListener();
        if (onAfterLogout != null) {
            this.pendingCallbacks.add(onAfterLogout);
        }

        IWPOnLogoutListener listener = this.logoutListener;
        // With a custom UI, SAML logout starts at once; otherwise it waits until LogoutActivity
        // broadcasts that it has launched.
        if (listener != null && listener.shouldUseCustomUI()) {
            listener.onLogoutStarted((Activity)context);
            this.startSamlLogout();
        } else {
            BroadcastReceiver launchReceiver = this.createLaunchedReceiver();
            // The receiver is registered before startActivity, so the broadcast sent from the new
            // screen's onCreate cannot arrive before anyone is listening.
            BroadcastManager.registerLocalReceiver(context, launchReceiver, "epic.mychart.android.library.broadcast.LogoutActivity#ACTION_LOGOUT_ACTIVITY_LAUNCHED");
            Intent intent = LogoutActivity.createIntent(context);
            context.startActivity(intent);
        }
    }

    public void addLogoutCallback(final Runnable callback) {
        this.pendingCallbacks.add(callback);
    }

    public void notifyLogoutCompleted() {
        TextViewUtil.onLogoutFinished(this.context, this.finishAfterLogout);
    }

    /**
     * Timer path: marks the logout as started, tears down without delay, reports the timeout, and
     * only then drops the context, because both earlier calls still read it.
     */
    private void forceLogout() {
        this.logoutStarted = true;
        this.finishLogout(false);
        TextViewUtil.onLogoutTimeout(this.context);
        this.context = null;
    }

    private void performLogout() {
        if (!this.logoutStarted) {
            // Nothing happens when no current user remains.
            boolean shouldLogoutWebSession = ProxyUser.getCurrentUserOrNull() != null;
            if (shouldLogoutWebSession) {
                // A server logout request is sent only for a restricted current user, when the
                // LOGOUT service is available and the session timer has not expired. Local
                // teardown follows either way.
                if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2018.LOGOUT) &&
                        ProxyUser.getCurrentUserOrNull().isRestricted() &&
                        SessionTimer.isWithinTimeout()) {
                    TextViewUtil.sendLogoutRequest();
                }

                this.finishLogout(false);
                TextViewUtil.completeLogout(this.context, false);
                this.context = null;
            }
        }
    }

    private BroadcastReceiver createLaunchedReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = BroadcastGlobalsKt.unwrapAction(intent);
                if ("epic.mychart.android.library.broadcast.LogoutActivity#ACTION_LOGOUT_ACTIVITY_LAUNCHED".equals(action)) {
                    // Unregisters itself after the first matching broadcast, so a later launch of
                    // the screen does not restart SAML logout for this manager.
                    onLogoutBroadcast(LogoutManager.this);
                    BroadcastManager.unregisterReceiver(context, this);
                }

            }
        };
    }

    public static void onLogoutBroadcast(final LogoutManager manager) {
        manager.startSamlLogout();
    }

    private void startSamlLogout() {

        // With no current user the teardown runs now, and SAML logout still follows.
        if (ProxyUser.getCurrentUserOrNull() == null) {
            this.finishLogout(false);
        }

        // cleanUpSession runs as the completion callback of the SAML logout.
        SamlSessionManager.logoutOfSaml(context, this.finishAfterLogout, () -> this.cleanUpSession());
    }

    private void cleanUpSession() {
        TextViewUtil.setLoggingOut(true);
        // Any earlier timer is cancelled before a new Handler is created, so at most one timeout
        // is pending. The no-argument Handler binds to the calling thread's looper.
        this.cancelTimeout();
        this.timeoutHandler = new Handler();
        Handler handler = this.timeoutHandler;
        if (handler != null) {
            handler.postDelayed(this.timeoutRunnable, this.timeoutMillis);
        }

        Context context = this.context;
        if (context != null) {
            // Web session cleanup is skipped if the context is already null, but the completion
            // listener is still added.
            WebSessionManager.cleanUpSession(context, true);
        }

        WebSessionManager.addWebSessionQueueCompleteListener(this.getSessionListener());
    }

    private void onTimeout(boolean wasCancelled) {
        // Called when the web session queue completes; it goes on to performLogout.
        this.performLogout();
    }

    private void cancelTimeout() {
        Handler handler = this.timeoutHandler;
        if (handler != null) {
            handler.removeCallbacks(this.timeoutRunnable);
        }

    }

    /**
     * A true delayFinish asks the logout screen to close on its next resume and skips
     * onLogoutFinished here; every caller in this class passes false.
     */
    private void finishLogout(boolean delayFinish) {
        TextViewUtil.setLoggedInState(false);
        IWPOnLogoutListener listener = this.logoutListener;
        if (listener != null && listener.shouldUseCustomUI()) {
            this.logoutListener.canDismissUI();
        } else {
            Context broadcastContext = this.context;
            if (broadcastContext != null) {
                Intent intent = LogoutActivity.createFinishIntent(delayFinish);
                BroadcastManager.sendLocalBroadcast(broadcastContext, intent);
            }
        }

        if (!delayFinish) {
            Context finishContext = this.context;
            if (finishContext != null) {
                TextViewUtil.onLogoutFinished(finishContext, this.finishAfterLogout);
            }
        }

        this.cancelTimeout();
        // Callbacks run after the timeout is cancelled, so none of them can race the timer.
        Iterator callbackIterator = this.pendingCallbacks.iterator();

        while(callbackIterator.hasNext()) {
            Runnable callback = (Runnable) callbackIterator.next();
            callback.run();
        }

        this.pendingCallbacks.clear();
    }

    private IWebSessionEventListener getSessionListener() {
        if (this.sessionListener == null) {
            // Created once and reused, so repeated cleanups register the same listener instance.
            this.sessionListener = LogoutManager.this::onTimeout;
        }

        return this.sessionListener;
    }


}
