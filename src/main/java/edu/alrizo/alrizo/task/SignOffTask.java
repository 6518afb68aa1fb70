/*
 * Signs the user out. doInBackground clears stored user information and settings, then, when an
 * identity is present, sends a logout request with this task as its listener and posts a
 * session-end analytics event. Without an identity it goes straight to the splash screen. When the
 * logout request ends, onRequestEnded broadcasts "identityUpdated" with null patient and identity,
 * logs patient users out of EpicLibrary and opens either main navigation or the splash screen. The
 * optional listener hears when work starts and when navigation has been launched.
 */
package edu.alrizo.alrizo.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import edu.alrizo.library.datahelper.DataHelper;
import edu.alrizo.library.interfaces.WebServiceRequestListener;
import edu.alrizo.library.model.request.BaseRequest;
import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.RequestCode;
import edu.alrizo.alrizo.Urls;
import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.data.model.Identity;
import edu.alrizo.alrizo.model.request.AnalyticsRequest;
import edu.alrizo.alrizo.model.request.patient.LogoutRequest;
import edu.alrizo.alrizo.model.response.BooleanResponse;
import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity;
import edu.alrizo.alrizo.ui.splash.SplashActivity;
import edu.alrizo.alrizo.utility.ClearUserInfoHelper;
import edu.alrizo.alrizo.utility.EpicLibrary;

import java.lang.ref.WeakReference;

public class SignOffTask extends AsyncTask<Void, Void, Void> implements WebServiceRequestListener<MobileResponse<?>> {
    public interface SignOffListener {
        void onTaskStarted();
        void onTaskEnded();
    }

    /**
     * Held weakly so the task does not keep an activity alive; every use reads it again through
     * get().
     */
    public final WeakReference<Context> contextRef;
    public final String tokenKey;
    /**
     * The only constructor sets it false, so onRequestEnded always takes the navigation branch.
     */
    public final boolean finishActivityOnly;
    public final boolean returnToMain;
    public final Identity identity;
    public final SignOffListener listener;

    public SignOffTask(Context context, SignOffListener listener, String tokenKey, Identity identity, boolean returnToMain) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
        this.finishActivityOnly = false;
        this.tokenKey = tokenKey;
        this.identity = identity;
        this.returnToMain = returnToMain;
    }

    @Override
    public Void doInBackground(Void... params) {
        // doInBackground runs on a worker thread, so listener callbacks from here arrive off the
        // main thread.
        if (listener != null) {
            listener.onTaskStarted();
        }
        // Local data is cleared before the network calls; those still work because tokens and ids
        // are read from the identity held by this task.
        new ClearUserInfoHelper(contextRef.get(), true).clearUserInformationAndSettings();

        if (identity != null) {
            sendLogoutRequest();
            logSessionEnd();
        } else {
            Intent intent = new Intent(contextRef.get(), SplashActivity.class);
            // NEW_TASK lets a non-activity context start the activity, and CLEAR_TASK empties the
            // existing task so the splash screen is its only activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            contextRef.get().startActivity(intent);
            if (listener != null) {
                listener.onTaskEnded();
            }
        }

        return null;
    }

    /**
     * No listener is passed, so this request's result is not observed.
     */
    private void sendRequest(BaseRequest request) {
        DataHelper<BaseRequest, BooleanResponse> helper = new DataHelper<>(contextRef.get(), BooleanResponse.class, request, null,
                identity.getAccessToken(), tokenKey);
        helper.attemptRequest();
    }

    private void sendLogoutRequest() {
        if (identity != null) {
            LogoutRequest request = new LogoutRequest("MyAlriZo", Urls.McAppUrl.Companion.get(Urls.McAppUrl.IDENTITY_LOGOFF),
                    identity.getSessionId(), identity.getRefreshToken());
            // This task is the listener, so all post-logout navigation in onRequestEnded waits on
            // this request. No response class is given.
            DataHelper<LogoutRequest, MobileResponse<?>> helper = new DataHelper<>(contextRef.get(), null, request, this, identity.getAccessToken(),
                    tokenKey);
            helper.attemptRequest();
        }
    }

    public final void logSessionEnd() {
        if (identity != null) {
            // Records the end of the user's session in analytics.
            sendRequest(new AnalyticsRequest(Urls.McAppUrl.Companion.get(Urls.McAppUrl.LOG_ANALYTICS_EVENT),
                    identity.getUserId(),
                    AnalyticsRequest.SessionState.END, ""));
        }
    }

    @Override
    public void onRequestStarted() {

    }

    @Override
    public void onRequestSuccess(MobileResponse<?> response) {

    }

    @Override
    public void onRequestFailure(MobileResponse<?> response) {

    }

    /**
     * Reached only for the logout request, the only one sent with this task as listener.
     */
    @Override
    public void onRequestEnded() {
        Intent logout = new Intent("identityUpdated");
        // The Parcelable[] cast picks one putExtra overload; a bare null would be ambiguous among
        // them.
        logout.putExtra("CURRENT_PATIENT", (Parcelable[]) null);
        logout.putExtra("CURRENT_IDENTITY", (Parcelable[]) null);
        LocalBroadcastManager.getInstance(contextRef.get()).sendBroadcast(logout);

        if (finishActivityOnly) {
            if (contextRef.get() instanceof BaseActivity) {
                ((BaseActivity) contextRef.get()).finish();
            }
        } else {
            if (identity.isPatientUser()) {
                EpicLibrary.Companion.logout(contextRef.get());
            }

            if (returnToMain) {
                Intent intent = new Intent(contextRef.get(), MainNavigationActivity.class);
                intent.putExtra("CURRENT_PATIENT", (Parcelable[]) null);
                intent.putExtra("CURRENT_IDENTITY", (Parcelable[]) null);
                // CLEAR_TOP closes activities above an existing main navigation activity instead
                // of stacking a new one; the task itself is kept.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.putExtra("IS_FROM_PATIENT_TAB", true);
                // Activities launch through BaseActivity with a request code whose result is
                // ignored; other contexts use plain startActivity.
                if (contextRef.get() instanceof BaseActivity) {
                    ((BaseActivity) contextRef.get()).startExternalActivityForResult(intent, RequestCode.IGNORE_REQUEST_CODE);
                } else {
                    contextRef.get().startActivity(intent);
                }
            } else {
                Intent intent = new Intent(contextRef.get(), SplashActivity.class);
                intent.putExtra("CURRENT_PATIENT", (Parcelable[]) null);
                intent.putExtra("CURRENT_IDENTITY", (Parcelable[]) null);
                // Same reset as the no-identity path: the splash screen starts on a cleared task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                if (contextRef.get() instanceof BaseActivity) {
                    ((BaseActivity) contextRef.get()).startExternalActivityForResult(intent, RequestCode.IGNORE_REQUEST_CODE);
                } else {
                    contextRef.get().startActivity(intent);
                }
            }
        }

        // Fired after navigation has been started, closing the pair begun by onTaskStarted.
        if (listener != null) {
            listener.onTaskEnded();
        }
    }

    @Override
    public void onRequestCancelled() {

    }
}
