/*
 * Runs one service request per task instance off the main thread and hands its outcome to an
 * AsyncCallback on the main thread. A start method (a login, fetch or post variant, or one of the
 * many aliases that forward to them) stores the request inputs in fields, picks a RequestMethod
 * and calls executeTask. onPreExecute may show the activity's progress dialog. doInBackground
 * builds a ServiceRequest, applies the cache, GET and timeout settings, and dispatches on the
 * RequestMethod. onPostExecute reads the ServiceResponse kept by that ServiceRequest, may wrap
 * community link results, calls onSuccess or onFailure, and dismisses the dialog; fields are the
 * only channel between a start method and doInBackground, so all inputs must be set before
 * execution begins.
 */
package epic.mychart.android.library.utilities;

import android.os.AsyncTask;

import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.custominterfaces.StreamWritable;
import epic.mychart.android.library.custominterfaces.XmlParsable;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.sharedmodel.DataPayload;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * T is the type handed to onSuccess; doInBackground always returns null and the value actually
 * delivered is the ServiceResponse data, passed on without a type check. As with any AsyncTask, an
 * instance executes once, so calling a second start method on the same instance makes execute
 * throw IllegalStateException.
 */
public class CustomAsyncTask<T extends Object> extends AsyncTask<Object, Integer, T> {

    /**
     * Static and shared by every instance; getExecutor creates it on first use, and every task
     * started with blocking set to true queues here.
     */
    public static ThreadPoolExecutor threadPool = null;
    /**
     * Receives exactly one of onSuccess or onFailure per run from onPostExecute, unless the call
     * fails and is caught.
     */
    public final AsyncCallback<T> callback;
    /**
     * An empty message is replaced in onPreExecute by the general loading string resource, and the
     * replacement is written back into this field.
     */
    public String loadingMessage = "";
    /**
     * Read both when showing the dialog in onPreExecute and when dismissing it in onPostExecute,
     * so the two checks agree as long as it isn't changed while the task runs.
     */
    public boolean showDialog = true;

    /**
     * Each constant carries a suffix string, empty for the first one; doInBackground passes the
     * whole constant, not just its suffix, to the ServiceRequest calls that take a namespace.
     */
    public enum Namespace {
        MyChart_2010_Service(""),
        MyChart_2011_Service("_2011"),
        MyChart_2012_Service("_2012"),
        MyChart_2013_Service("_2013"),
        MyChart_2014_Service("_2014"),
        MyChart_2015_Service("_2015"),
        MyChart_2016_Service("_2016"),
        MyChart_2017_Service("_2017"),
        MyChart_2018_Service("_2018"),
        MyChart_2019_Service("_2019"),
        MyChart_2021_Service("_2021");

        public String _value;

        Namespace(final String value) {
            _value = value;
        }

        public String get() {
            return _value;
        }
    }
    /**
     * Read on the worker thread by doInBackground, so setNamespace has to be called before the
     * start method.
     */
    public Namespace namespace = Namespace.MyChart_2010_Service;

    /**
     * May be null: without an activity no progress dialog is shown and no error is displayed, so
     * only the callback learns the outcome.
     */
    public MyChartActivity activity;
    /**
     * Static, so setting it affects every task: while true, any task with requiresSession is
     * marked session-expired without contacting the service, even when a current session exists.
     */
    public static boolean skipSessionCheck;

    /**
     * Filled by parseCommunityLinks during onPostExecute; entries are appended rather than
     * replaced, which holds up because an instance runs only once.
     */
    public List<OrganizationInfo> communityLinks = new ArrayList<>();

    /**
     * Only compared with DataPayload.class in onPostExecute; null or any other class leaves the
     * response data exactly as the service returned it.
     */
    public Class<?> responseType;

    /**
     * Created anew by each doInBackground run or postSynchronously call; onPostExecute reads its
     * error, so it must exist before the main-thread result step.
     */
    public ServiceRequest serviceRequest;
    /**
     * username through tokenFlag hold login inputs written by startLoginWithFlags and read only by
     * the login branches of doInBackground.
     */
    public String username;
    public String password;
    public boolean rememberMe;
    public String clientId;
    public boolean tokenFlag;
    public String url;
    public String target;
    /**
     * Holds different inputs per RequestMethod: the appUAD string for logins, the posted params
     * for POST, the argument for GET_CUSTOM_STRINGS, and the method name for POST_BACKGROUND.
     */
    public String body;
    /**
     * Forwarded to the service by the POST and POST_BACKGROUND branches; it stays null unless a
     * payload or background start method sets it.
     */
    public String payload;
    public String mimeType;
    /**
     * applySettings copies it onto every ServiceRequest, not only GET_URL_WITH_TIMEOUT ones; it
     * stays 0 unless a timeout start method sets it.
     */
    public int timeoutMillis;
    public String[] paramValues;
    /**
     * The post variants without a page index send -1, while the fetch variants without one use
     * AppConfig.getDefaultPageIndex() instead.
     */
    public int pageIndex;
    public int imageWidth;
    public int imageHeight;
    /**
     * When true, doInBackground checks AppConfig.getCurrentSession() first and, without a session,
     * marks the request expired instead of sending it.
     */
    public boolean requiresSession = false;
    public boolean dialogCancelable = true;
    public boolean showErrors = false;
    public boolean cacheable = false;
    public boolean useGetRequest = false;
    public StreamWritable dataStream;
    public HashMap<String, String> postParams;
    public Class<? extends XmlParsable> itemType;
    public String elementName;
    /**
     * Set by every start method and switched on in doInBackground; its method string also becomes
     * the ServiceRequest constructor argument.
     */
    public RequestMethod requestMethod;

    /**
     * Each constant supplies through getMethodString the name given to the ServiceRequest
     * constructor, while the switch in doInBackground decides which ServiceRequest call is made
     * for it.
     */
    public enum RequestMethod {
        GET_OBJECT {
            @Override
            public String getMethodString() {
                return "getObject";
            }
        },
        GET_LIST {
            @Override
            public String getMethodString() {
                return "getList";
            }
        },
        LOGIN {
            @Override
            public String getMethodString() {
                return "login";
            }
        },
        LIBRARY_LOGIN {
            @Override
            public String getMethodString() {
                return "libraryLogin";
            }
        },
        TOKEN_LOGIN {
            @Override
            public String getMethodString() {
                return "tokenLogin";
            }
        },
        SECONDARY_TOKEN_LOGIN {
            @Override
            public String getMethodString() {
                return "secondaryTokenLogin";
            }
        },
        GET {
            @Override
            public String getMethodString() {
                return "get";
            }
        },
        GET_PATIENT_ACCESSES {
            @Override
            public String getMethodString() {
                return "getPatientAccesses";
            }
        },
        POST {
            @Override
            public String getMethodString() {
                return "post";
            }
        },
        POST_BACKGROUND {
            @Override
            public String getMethodString() {
                return "postBackground";
            }
        },
        GET_IMAGE_FROM_URL {
            @Override
            public String getMethodString() {
                return "getImageFromUrl";
            }
        },
        GET_PHONEBOOK {
            @Override
            public String getMethodString() {
                return "getPhoneBook";
            }
        },
        GET_CUSTOM_STRINGS {
            @Override
            public String getMethodString() {
                return "getCustomStrings";
            }
        },
        POST_DATA_STREAM {
            @Override
            public String getMethodString() {
                return "postDataStream";
            }
        },
        POST_URL {
            @Override
            public String getMethodString() {
                return "postUrl";
            }
        },
        GET_URL_WITH_TIMEOUT {
            @Override
            public String getMethodString() {
                return "getUrlWithTimeout";
            }
        },
        DOWNLOAD_FILE {
            @Override
            public String getMethodString() {
                return "downloadFile";
            }
        };

        public abstract String getMethodString();
    }

    /**
     * Builds the shared pool on the first call and returns the same instance afterwards. With this
     * unbounded queue, work beyond the core thread count waits in the queue rather than starting
     * extra threads up to the copied maximum.
     */
    public static Executor getExecutor() {
        if (threadPool == null) {
            // Uses the pool settings of AsyncTask.THREAD_POOL_EXECUTOR, backed by an unbounded queue
            ThreadPoolExecutor existingExecutor = (ThreadPoolExecutor)  AsyncTask.THREAD_POOL_EXECUTOR;
            final int CORE_POOL_SIZE = existingExecutor.getCorePoolSize();
            final int MAXIMUM_POOL_SIZE = existingExecutor.getMaximumPoolSize();
            long keepAliveTime = existingExecutor.getKeepAliveTime(TimeUnit.MILLISECONDS);
            final LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
            final TimeUnit keepAliveTimeUnit = TimeUnit.MILLISECONDS;
            threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, keepAliveTime, keepAliveTimeUnit, workQueue);
        }
        return threadPool;
    }

    /**
     * With no activity, the task shows no dialog and no on-screen errors; only the callback learns
     * the outcome.
     */
    public CustomAsyncTask(AsyncCallback<T> callback) {
        this.callback = callback;
    }

    public CustomAsyncTask(MyChartActivity activity, AsyncCallback<T> callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public CustomAsyncTask(MyChartActivity activity, String loadingMessage, AsyncCallback<T> callback) {
        this.activity = activity;
        this.callback = callback;
        this.loadingMessage = loadingMessage;
    }

    /**
     * dialogCancelable is handed to showProgressDialog in onPreExecute and decides whether the
     * user may dismiss the loading dialog.
     */
    public CustomAsyncTask(MyChartActivity activity, String loadingMessage, boolean dialogCancelable, AsyncCallback<T> callback) {
        this.activity = activity;
        this.callback = callback;
        this.loadingMessage = loadingMessage;
        this.dialogCancelable = dialogCancelable;
    }

    // Sets whether or not to show the loading dialog before performing the async work of this task.
    // Defaults to true.
    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    // Set whether or not this request requires a valid authenticated session
    public void setRequiresSession(boolean requiresSession) {
        this.requiresSession = requiresSession;
    }

    // Instructs the class to log in to the service.
    public void login(String username, String password, String appUAD, String clientId) {
        // Stores rememberMe as true; the LOGIN branch in doInBackground also passes true itself
        // rather than reading the field.
        startLogin(username, password, clientId, true, appUAD, RequestMethod.LOGIN);
    }
    public void libraryLogin(String username, String password, boolean rememberMe, String appUAD, String clientId) {
        startLogin(username, password, clientId, rememberMe, appUAD, RequestMethod.LIBRARY_LOGIN);
    }
    public void tokenLogin(String username, String password, String appUAD, String clientId, boolean longTimeInterval) {
        // longTimeInterval travels in tokenFlag and reaches loginWithToken as its last argument;
        // rememberMe is stored as false.
        startLoginWithFlags(username, password, clientId, false, appUAD, RequestMethod.TOKEN_LOGIN, longTimeInterval);
    }
    public void loginSecondaryToken(String username, String password, String appUAD, String clientId) {
        // SECONDARY_TOKEN_LOGIN differs from TOKEN_LOGIN only in the last two boolean arguments
        // doInBackground passes to loginWithToken: true and false instead of false and tokenFlag.
        startLogin(username, password, clientId, false, appUAD, RequestMethod.SECONDARY_TOKEN_LOGIN);
    }

    private void startLogin(String username, String password, String clientId, boolean rememberMe, String appUAD, RequestMethod requestMethod) {
        startLoginWithFlags(username, password, clientId, rememberMe, appUAD, requestMethod, false);
    }

    /**
     * Stores every login input, with appUAD kept in body, and then starts the task on AsyncTask's
     * default executor.
     */
    private void startLoginWithFlags(String username, String password, String clientId, boolean rememberMe, String appUAD, RequestMethod requestMethod, boolean tokenFlag) {
        this.username = username;
        this.password = password;
        this.rememberMe = rememberMe;
        this.clientId = clientId;
        this.tokenFlag = tokenFlag;
        this.body = appUAD;
        this.requestMethod = requestMethod;

        executeTask(this, false);
    }

    // Executes the fetch on this CustomAsyncTask.
    public void fetchWithPageIndex(String target, int pageIndex){
        fetchPage(target, pageIndex, null);
    }
    // Executes the fetch on this CustomAsyncTask.
    public void fetch(String target, String[] paramValues){
        fetchPage(target, AppConfig.getDefaultPageIndex(), paramValues);
    }
    // Executes the fetch on this CustomAsyncTask.
    public void fetchPage(String target, int pageIndex, String[] paramValues){
        this.target = target;
        this.pageIndex = pageIndex;
        this.paramValues = paramValues;

        this.requestMethod = RequestMethod.GET;
        executeTask(this, false);
    }
    public void fetchPhoneBook() {
        this.requestMethod = RequestMethod.GET_PHONEBOOK;
        executeTask(this, false);
    }
    public void fetchCustomStrings(String target) {
        this.requestMethod = RequestMethod.GET_CUSTOM_STRINGS;
        // The argument is kept in body, which the GET_CUSTOM_STRINGS branch hands to
        // getCustomStrings.
        this.body = target;
        executeTask(this, false);
    }
    public void fetchImageDefault(String url, int imageWidth, int imageHeight) {
        fetchImage(url, imageWidth, imageHeight, false);
    }
    /**
     * blocking set to true queues the image request on the shared pool instead of the default
     * executor; either way executeTask returns at once and the caller doesn't wait.
     */
    public void fetchImage(String url, int imageWidth, int imageHeight, boolean blocking) {
        this.url = url;

        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;

        this.requestMethod = RequestMethod.GET_IMAGE_FROM_URL;
        executeTask(this, blocking);
    }
    /**
     * Sends page index -1 and runs on the shared pool; postWithDefaultPage also sends -1 but uses
     * the default executor.
     */
    public void postWithoutPageIndex(String target, String params){
        postAsync(target, params, -1);
    }
    /**
     * Always runs on the shared pool and leaves payload as it was, so any earlier value is still
     * sent.
     */
    public void postAsync(String target, String params, int pageIndex){
        this.target = target;
        this.body = params;
        this.pageIndex = pageIndex;
        this.requestMethod = RequestMethod.POST;
        executeTask(this, true);
    }
    public void postData(String target, String params, int pageIndex){
        post(target, params, pageIndex, false, null);
    }
    public void postWithDefaultPage(String target, String params){
        postData(target, params, -1);
    }
    public void postWithPayload(String target, String params, int pageIndex, String payload){
        post(target, params, pageIndex, false, payload);
    }
    public void postWithAsync(String target, String params, int pageIndex, boolean async){
        post(target, params, pageIndex, async, null);
    }
    /**
     * Central POST start method: async set to true picks the shared pool. Every wrapper passes a
     * null payload except postWithPayload.
     */
    public void post(String target, String params, int pageIndex, boolean async, String payload){
        this.target = target;
        this.payload = payload;
        this.body = params;
        this.pageIndex = pageIndex;
        this.requestMethod = RequestMethod.POST;
        executeTask(this, async);
    }
    /**
     * Runs the POST on the calling thread through postSync: no dialog, no session check and no
     * callback, and no payload is sent. The outcome stays in serviceRequest for the caller to
     * read.
     */
    public void postSynchronously(String target, String postData, int pageIndex) {
        this.target = target;
        this.body = postData;
        this.pageIndex = pageIndex;

        this.requestMethod = RequestMethod.POST;
        this.serviceRequest = new ServiceRequest(requestMethod.getMethodString());
        applySettings(this.serviceRequest);
        this.serviceRequest.postSync(target, postData, pageIndex, namespace);
    }
    /**
     * fullUrl goes into target and method into body, and the task runs on the shared pool;
     * doInBackground hands payload, mimeType, target and body to postBackground in that order.
     */
    public void postBackground(String payload, String mimeType, String fullUrl, String method){
        this.target = fullUrl;
        this.body = method;
        this.requestMethod = RequestMethod.POST_BACKGROUND;
        this.payload = payload;
        this.mimeType = mimeType;
        executeTask(this, true);
    }
    public void postDataStream(String target, StreamWritable data, int pageIndex){
        this.target = target;
        this.dataStream = data;
        this.pageIndex = pageIndex;

        this.requestMethod = RequestMethod.POST_DATA_STREAM;
        executeTask(this, false);
    }
    public void fetchObject(String target, String[] paramValues, Class<? extends XmlParsable> itemType, String elementName, int pageIndex) {
        fetchObject(target, paramValues, itemType, elementName, pageIndex, null);
    }
    /**
     * Every object fetch ends here and runs on the default executor.
     */
    public void fetchObject(String target, String[] paramValues, Class<? extends XmlParsable> itemType, String elementName, int pageIndex, String payload) {
        this.target = target;
        this.paramValues = paramValues;
        this.payload = payload;
        this.itemType = itemType;
        this.elementName = elementName;
        this.pageIndex = pageIndex;

        this.requestMethod = RequestMethod.GET_OBJECT;
        executeTask(this, false);
    }

    public void fetchObjectsDefault(String target, String[] paramValues, Class<? extends XmlParsable> itemType, String elementName) {
        fetchObject(target, paramValues, itemType, elementName, AppConfig.getDefaultPageIndex());
    }
    public void fetchObjectWithPayload(String target, String[] paramValues, Class<? extends XmlParsable> itemType, String elementName, String payload) {
        fetchObject(target, paramValues, itemType, elementName, AppConfig.getDefaultPageIndex(), payload);
    }

    public void fetchListDefault(String target, String[] paramValues, Class<? extends XmlParsable> itemType, String elementName) {
        fetchList(target, paramValues, itemType, elementName, AppConfig.getDefaultPageIndex());
    }
    /**
     * Always uses the default executor; the six-argument overload lets the caller pick the shared
     * pool.
     */
    public void fetchList(String target, String[] paramValues, Class<? extends XmlParsable> itemType, String elementName, int pageIndex) {
        fetchList(target, paramValues, itemType, elementName, pageIndex, false);
    }
    public void fetchList(String target, String[] paramValues, Class<? extends XmlParsable> itemType, String elementName, int pageIndex, boolean blocking) {
        this.target = target;
        this.paramValues = paramValues;
        this.itemType = itemType;
        this.elementName = elementName;

        this.requestMethod = RequestMethod.GET_LIST;
        this.pageIndex = pageIndex;
        executeTask(this, blocking);
    }

    /**
     * timeoutMillis reaches the request twice: as a setting through applySettings and as an
     * argument to getUrlWithTimeout.
     */
    public void fetchUrlWithTimeout(String url, int timeoutMilis) {
        this.url = url;
        this.timeoutMillis = timeoutMilis;
        this.requestMethod = RequestMethod.GET_URL_WITH_TIMEOUT;
        executeTask(this, false);
    }

    public void fetchPatientAccesses() {
        this.requestMethod = RequestMethod.GET_PATIENT_ACCESSES;
        executeTask(this, false);
    }

    /**
     * blocking set to true runs the task on the shared pool from getExecutor, where tasks run side
     * by side; false calls execute, which uses AsyncTask's default serial executor, so those tasks
     * run one at a time across the app.
     */
    public static void executeTask(CustomAsyncTask task, boolean blocking) {
        if (blocking) {
            task.executeOnExecutor(getExecutor());
        }
        else {
            task.execute();
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        if (activity != null && showDialog) {
            // loadingMessage must not be null here, since length() is called on it.
            if (loadingMessage.length() == 0) {
                loadingMessage = activity.getResources().getString(R.string.wp_loadingdialog_general);
            }
            activity.showProgressDialog(loadingMessage, null, false, null, dialogCancelable);
        }
    }

    @Override
    public T doInBackground(Object... params) {
        serviceRequest = new ServiceRequest(requestMethod.getMethodString());
        applySettings(serviceRequest);
        // Example: requiresSession true and no current session gives setSessionExpired(true) and
        // no service call; requiresSession false skips the check even when skipSessionCheck is
        // set.
        if (requiresSession && (AppConfig.getCurrentSession() == null || skipSessionCheck)) {
            serviceRequest.setSessionExpired(true);
        } else {
            // requestMethod must be set before the task runs, which every start method does; a
            // constant without a case here makes no call and leaves the fresh request untouched.
            switch (requestMethod) {
                case GET_OBJECT:
                    serviceRequest.getObject(target, paramValues, itemType, elementName, pageIndex, namespace);
                    break;

                case GET_LIST:
                    // getList takes namespace before pageIndex, the reverse of getObject, so
                    // argument order must follow each ServiceRequest method.
                    serviceRequest.getList(target, paramValues, itemType, elementName, namespace, pageIndex);
                    break;

                case GET:
                    serviceRequest.get(target, pageIndex, paramValues, namespace);
                    break;

                case GET_IMAGE_FROM_URL:
                    serviceRequest.getImageFromUrl(url, imageWidth, imageHeight);
                    break;

                case LOGIN:
                    serviceRequest.login(username, password, clientId, true, body, false);
                    break;

                case LIBRARY_LOGIN:
                    serviceRequest.login(username, password, clientId, rememberMe, body, false);
                    break;

                case TOKEN_LOGIN:
                    serviceRequest.loginWithToken(username, password, clientId, rememberMe, body, false, false, tokenFlag);
                    break;

                case SECONDARY_TOKEN_LOGIN:
                    serviceRequest.loginWithToken(username, password, clientId, rememberMe, body, false, true, false);
                    break;

                case POST:
                    serviceRequest.post(target, body, payload, pageIndex, namespace);
                    break;

                case POST_BACKGROUND:
                    serviceRequest.postBackground(payload, mimeType, target, body, namespace);
                    break;

                case POST_DATA_STREAM:
                    serviceRequest.postDataStream(target, dataStream, pageIndex, namespace);
                    break;

                case GET_PHONEBOOK:
                    serviceRequest.getPhoneBook();
                    break;

                case GET_CUSTOM_STRINGS:
                    serviceRequest.getCustomStrings(body);
                    break;
                case POST_URL:
                    serviceRequest.postUrl(url, body, postParams);
                    break;
                case GET_URL_WITH_TIMEOUT:
                    serviceRequest.getUrlWithTimeout(url, timeoutMillis);
                    break;
                case GET_PATIENT_ACCESSES:
                    serviceRequest.getPatientAccesses();
                    break;
            }
        }

        // The result for the callback doesn't travel through this return value; onPostExecute
        // reads it from serviceRequest.
        return null;
    }

    @Override
    public void onPostExecute(T result) {
        ServiceResponse error = this.serviceRequest.getError();
        String communityLinkString = error.getCommunityLinkStatus();

        // If this was a community link request, add the community links list to the server error
        if (DataPayload.class.equals(responseType)) {
            parseCommunityLinks(communityLinkString);

            // The message is the service's response data, which must be a String or null for this
            // cast; items are only the organizations whose link status isn't Success, and success
            // mirrors isCommunityLinked.
            DataPayload clResult = new DataPayload();
            clResult.setMessage((String)error.getResponseData());
            clResult.setItems(getFailedCommunityLinks());
            clResult.setSuccess(error.isCommunityLinked());

            error.setResponseData(clResult);
        }

        // Success needs both isSuccessful and non-null data; a successful reply without data goes
        // to onFailure.
        if (error.isSuccessful() && error.getResponseData() != null) {
            try {
                // The data is handed over without a type check; an exception this causes inside
                // onSuccess is caught below like any other callback failure.
                this.callback.onSuccess((T) error.getResponseData());
            } catch (Throwable e) {
                // The exception is stored on the response so onFailure and showError can see it.
                // If onFailure throws as well, the activity shows the error with true, and without
                // an activity the failure is dropped.
                error.setException(e);

                // If the callback fails while handling the result, pass the exception on
                // as an error.
                try {
                    this.callback.onFailure(error);
                } catch (Throwable ex) {
                    if (this.activity != null)
                        this.activity.showError(error, true);
                }
            }
        } else {
            // With showErrors set the failure is reportable: the activity shows it, and callbacks
            // leave reportable failures to it.
            error.setReportable(showErrors);
            // Example: showErrors true with an activity runs onFailure, then showError(error,
            // false); if either throws, the catch shows the error again with true.
            try {
                this.callback.onFailure(error);
                if (showErrors && this.activity != null) {
                    this.activity.showError(error, false);
                }
            } catch (Throwable e) {
                // Keeps an exception already on the response, such as one set while the request
                // ran, rather than replacing it with the callback's.
                if (!error.hasException()) {
                    error.setException(e);
                }

                if (this.activity != null) {
                    this.activity.showError(error, true);
                }
            }
        }

        // Clear the loading message dialog
        if (this.activity != null && showDialog) {
            this.activity.dismissProgressDialog();
        }
    }

    public void setNamespace(Namespace namespace) {
        this.namespace = namespace;
    }

    /**
     * Copies the per-task settings onto a fresh request; doInBackground and postSynchronously call
     * it right after creating the ServiceRequest, so settings changed later don't reach a request
     * already sent.
     */
    private void applySettings(ServiceRequest request) {
        request.setUseCaches(cacheable);
        request.setUseGetRequest(useGetRequest);
        request.setTimeoutMillis(timeoutMillis);
    }

    //region The forms in which the services start their requests

    public void setShowProgress(boolean showProgress) {
        // setShowProgress and setShowProgressDialog only forward to setShowDialog.
        setShowDialog(showProgress);
    }

    public void setShowProgressDialog(boolean showProgressDialog) {
        setShowDialog(showProgressDialog);
    }

    public void setDialogCancelable(boolean dialogCancelable) {
        this.dialogCancelable = dialogCancelable;
    }

    // Whether failures are reportable and shown by the activity; defaults to false.
    public void setShowErrors(boolean showErrors) {
        this.showErrors = showErrors;
    }

    /**
     * setShowErrorDialog, setShowsErrorAlert and setEnabled each only set showErrors.
     */
    public void setShowErrorDialog(boolean showErrorDialog) {
        setShowErrors(showErrorDialog);
    }

    public void setShowsErrorAlert(boolean showsErrorAlert) {
        setShowErrors(showsErrorAlert);
    }

    public void setEnabled(boolean errorReportingEnabled) {
        setShowErrors(errorReportingEnabled);
    }

    // A silent task shows neither the loading dialog nor errors.
    public void setSilentMode(boolean silentMode) {
        // setSilentMode(false) turns both on, including error display, which otherwise defaults to
        // off.
        setShowDialog(!silentMode);
        setShowErrors(!silentMode);
    }

    // Whether the HTTP cache may answer the request; defaults to false.
    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public void setUseGetRequest(boolean useGetRequest) {
        this.useGetRequest = useGetRequest;
    }

    /**
     * Both setResultClass and setResponseClass forward to setResponseType; only DataPayload.class
     * changes how onPostExecute treats the data.
     */
    public void setResultClass(Class<?> resultClass) {
        setResponseType(resultClass);
    }

    public void setResponseClass(Class<?> responseClass) {
        setResponseType(responseClass);
    }

    /**
     * The post aliases with a page index all end in postData, which runs on the default executor
     * with no payload.
     */
    public void sendRequest(String target, String postData, int pageIndex) {
        postData(target, postData, pageIndex);
    }

    /**
     * Posts with page index -1 on the default executor.
     */
    public void sendRequest(String target, String postData) {
        postWithDefaultPage(target, postData);
    }

    /**
     * This overload issues a GET with null paramValues, not a POST.
     */
    public void sendRequest(String target, int pageIndex) {
        fetchWithPageIndex(target, pageIndex);
    }

    public void sendRequest(String target, String[] paramValues, Class<? extends XmlParsable> itemType, String elementName, int pageIndex) {
        fetchObject(target, paramValues, itemType, elementName, pageIndex);
    }

    /**
     * The page index comes from AppConfig.getDefaultPageIndex(), unlike the two-argument post
     * overload above, which sends -1.
     */
    public void sendRequest(String target, String[] paramValues, Class<? extends XmlParsable> itemType, String elementName) {
        fetchObjectsDefault(target, paramValues, itemType, elementName);
    }

    public void sendPostRequest(String target, String postData, int pageIndex) {
        postData(target, postData, pageIndex);
    }

    public void sendRequestWithCode(String target, String postData, int pageIndex) {
        postData(target, postData, pageIndex);
    }

    public void sendRequestForObject(String target, String[] paramValues, Class<? extends XmlParsable> itemType, String elementName, int pageIndex) {
        fetchObject(target, paramValues, itemType, elementName, pageIndex);
    }

    public void sendRequestAndParse(String target, String[] paramValues, Class<? extends XmlParsable> itemType, String elementName, int pageIndex) {
        fetchObject(target, paramValues, itemType, elementName, pageIndex);
    }

    public void sendListRequest(String target, String[] paramValues, Class<? extends XmlParsable> itemType, String elementName, int pageIndex) {
        fetchList(target, paramValues, itemType, elementName, pageIndex);
    }

    public void postRequest(String target, String postData, int pageIndex) {
        postData(target, postData, pageIndex);
    }

    public void postRequest(String target, String postData, int pageIndex, boolean async) {
        // async set to true runs the post on the shared pool instead of the default executor.
        postWithAsync(target, postData, pageIndex, async);
    }

    public void executeRequest(String target, String postData, int pageIndex) {
        postData(target, postData, pageIndex);
    }

    public void executeRequest(String target, String[] paramValues, Class<? extends XmlParsable> itemType, String elementName) {
        fetchObjectsDefault(target, paramValues, itemType, elementName);
    }

    public void executeRequest(String url, int timeoutMillis) {
        // The timeout is kept in timeoutMillis, so applySettings also applies it to the request.
        fetchUrlWithTimeout(url, timeoutMillis);
    }

    public void executeXmlRequest(String target, String postData, int pageIndex) {
        postData(target, postData, pageIndex);
    }

    public void executeXmlRequest(String target, String postData) {
        postWithDefaultPage(target, postData);
    }

    public void executeGetRequest(String target, int pageIndex) {
        fetchWithPageIndex(target, pageIndex);
    }

    public void executeForObject(String target, String[] paramValues, Class<? extends XmlParsable> itemType, String elementName) {
        // executeForObject and executeObjectRequest fetch a single object with the default page
        // index.
        fetchObjectsDefault(target, paramValues, itemType, elementName);
    }

    public void executeObjectRequest(String target, String[] paramValues, Class<? extends XmlParsable> itemType, String elementName) {
        fetchObjectsDefault(target, paramValues, itemType, elementName);
    }

    public void executeParameterRequest(String target, String[] paramValues, Class<? extends XmlParsable> itemType, String elementName, int pageIndex) {
        fetchObject(target, paramValues, itemType, elementName, pageIndex);
    }

    public void executeForList(String target, String[] paramValues, Class<? extends XmlParsable> itemType, String elementName) {
        // executeForList, executeForObjects, both short executeListRequest overloads and
        // loadObjects all fetch a list with the default page index.
        fetchListDefault(target, paramValues, itemType, elementName);
    }

    public void executeForObjects(String target, String[] paramValues, Class<? extends XmlParsable> itemType, String elementName) {
        fetchListDefault(target, paramValues, itemType, elementName);
    }

    public void executeListRequest(String target, String[] paramValues, Class<? extends XmlParsable> itemType, String elementName) {
        fetchListDefault(target, paramValues, itemType, elementName);
    }

    public void executeListRequest(String target, String[] paramValues, Class<? extends XmlParsable> itemType, String elementName, int pageIndex, boolean blocking) {
        // Only this alias exposes the blocking choice for lists; true queues on the shared pool.
        fetchList(target, paramValues, itemType, elementName, pageIndex, blocking);
    }

    public void loadObjects(String target, String[] paramValues, Class<? extends XmlParsable> itemType, String elementName) {
        fetchListDefault(target, paramValues, itemType, elementName);
    }

    public void callService(String target, int pageIndex) {
        fetchWithPageIndex(target, pageIndex);
    }

    /**
     * Calls the service for the user of the context rather than for one of the user's patients,
     * so the URL carries no patient index.
     */
    public void callService(String target, UserContext userContext) {
        fetchWithPageIndex(target, -1);
    }

    public void callService(String target, String postData) {
        postWithDefaultPage(target, postData);
    }

    public void callService(String target, String[] paramValues, Class<? extends XmlParsable> itemType, String elementName) {
        // This callService overload fetches a list, while callServiceAsync below fetches a single
        // object; both use the default executor and the default page index.
        fetchListDefault(target, paramValues, itemType, elementName);
    }

    public void callServiceAsync(String target, String[] paramValues, Class<? extends XmlParsable> itemType, String elementName) {
        fetchObjectsDefault(target, paramValues, itemType, elementName);
    }

    // A timeout of 0 or less keeps the default one.
    public void fetchObjectsWithTimeout(String target, String[] paramValues, Class<? extends XmlParsable> itemType, String elementName, int timeoutMillis) {
        // Must be set before the fetch, because applySettings reads it later in doInBackground.
        this.timeoutMillis = timeoutMillis;
        fetchObjectsDefault(target, paramValues, itemType, elementName);
    }

    public void fetchObject(String target, String[] paramValues, Class<? extends XmlParsable> itemType, String elementName) {
        fetchObjectsDefault(target, paramValues, itemType, elementName);
    }

    public void fetchList(String target, String[] paramValues, Class<? extends XmlParsable> itemType, String elementName) {
        fetchListDefault(target, paramValues, itemType, elementName);
    }

    public void fetchString(String target, String[] paramValues) {
        // Plain GET with AppConfig's default page index and no item parsing.
        fetch(target, paramValues);
    }

    public void loadPatientAccesses() {
        fetchPatientAccesses();
    }

    // Any reply of the organization's custom strings means that the organization exists.
    public void lookUpOrganization(String orgId) {
        fetchCustomStrings(orgId);
    }

    //endregion

    private void parseCommunityLinks(String communityLinkString) {
        if (TextUtil.isEmpty(communityLinkString)) {
            communityLinks.clear();
            return;
        }

        // The limit of 2 splits only at the first tilde, so the remainder keeps its own tildes for
        // the loop below.
        String[] splitLinks = communityLinkString.split("~", 2);
        if (splitLinks.length < 2) {
            communityLinks.clear();
            return;
        }

        String header = splitLinks[0];
        String orgsString = splitLinks[1];

        if (header.equals("X-Epic-H2G-CommunityLinkHeader")) {
            // Each remaining entry describes one organization
            String[] orgArray = orgsString.split("~");
            for (String orgString : orgArray) {
                communityLinks.add(new OrganizationInfo(orgString));
            }
        } else {
            communityLinks.clear();
        }
    }

    /**
     * Returns a new list, in parse order, of each organization whose link status differs from
     * Success's value; null or empty communityLinks gives an empty list. onPostExecute uses it as
     * the DataPayload items.
     */
    public List<OrganizationInfo> getFailedCommunityLinks() {
        List<OrganizationInfo> failedOrgList = new ArrayList<>();
        if (communityLinks == null) {
            return failedOrgList;
        }

        for (OrganizationInfo org : communityLinks) {
            if (org.getLinkStatus() != CommunityUtil.CommunityLinkStatus.Success.getValue()) {
                failedOrgList.add(org);
            }
        }
        return failedOrgList;
    }

    public void setResponseType(Class<?> responseType) {
        this.responseType = responseType;
    }
}
