/*
 * Holds the settings for one web service call and hands them to a WebServiceRequestTask, which it
 * runs on AsyncTask's thread pool. The constructor fixes the request, response class, listener and
 * token, while credentials and timeout depend on which constructor was used. attemptRequest builds
 * and starts the task, and cancelRequest stops it and reports the cancellation to the listener.
 */
package edu.alrizo.library.datahelper;

import android.content.Context;
import android.os.AsyncTask;

import edu.alrizo.library.interfaces.WebServiceRequestListener;
import edu.alrizo.library.model.request.BaseRequest;
import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.library.task.WebServiceRequestTask;

/**
 * Runs a web service request in a background task and reports its
 * progress and result through a WebServiceRequestListener.
 */
public class DataHelper<R extends BaseRequest,T extends MobileResponse<?>>
{
    public final Context context;

    /**
     * Null unless the second or third constructor sets it; it is passed to the task as is.
     */
    public String authToken;

    /**
     * Username and password are set only by the second constructor and stay null otherwise.
     */
    public String username;

    public String password;

    public final WebServiceRequestListener listener;

    public final BaseRequest request;

    public WebServiceRequestTask<R, T> task;

    public final Class responseClass;

    public final String deviceType;

    /**
     * Left at 240000 by the first two constructors; only the third constructor can change it.
     */
    public int timeout = 240000;

    public final String token;

    public DataHelper(Context c, Class<T> responseClass, R request, WebServiceRequestListener l, String token) {
        this.context = c;
        this.responseClass = responseClass;
        this.request = request;
        this.listener = l;
        // Every constructor chains here, so the device type is always "Phone".
        this.deviceType = "Phone";
        this.token = token;
    }

    public DataHelper(Context c, Class<T> responseClass, R request, WebServiceRequestListener l, String user, String password, String authToken, String token) {
        this(c, responseClass, request, l, token);
        this.authToken = authToken;
        this.username = user;
        this.password = password;
    }

    public DataHelper(Context c, Class<T> responseClass, R request, WebServiceRequestListener l, String authToken, String token, Integer... timeOutVarargs) {
        this(c, responseClass, request, l, token);
        this.authToken = authToken;
        // Only the first vararg is used: passing 30000 gives a timeout of 30000, while passing
        // none keeps 240000.
        this.timeout = (timeOutVarargs.length > 0) ? timeOutVarargs[0] : 240000;
    }

    /**
     * Starts the request task on the thread pool executor.
     */
    public void attemptRequest() {
        // Each call builds a fresh task and overwrites the field, so cancelRequest reaches only
        // the most recent one.
        this.task = new WebServiceRequestTask(
                context,
                request,
                responseClass,
                listener,
                username,
                password,
                authToken,
                deviceType,
                token,
                timeout
        );
        // The thread pool lets several requests run at once instead of queuing on AsyncTask's
        // default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Cancel the asynchronous task if one was started and notify the listener
     */
    public void cancelRequest() {
        // Before any attemptRequest the task is null, so cancelling does nothing, not even a
        // listener callback.
        if (task != null) {
            task.cancel(true);
            if (listener != null) {
                // The listener hears cancelled, then failure with a null response, then ended, on
                // the thread that called cancelRequest.
                listener.onRequestCancelled();
                listener.onRequestFailure(null);
                listener.onRequestEnded();
            }
        }
    }
}
