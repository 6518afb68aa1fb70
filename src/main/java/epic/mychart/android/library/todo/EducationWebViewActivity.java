/*
 * Shows a patient education page for a to-do task in a web view and completes the task when the
 * page reaches a workflow URL. readIntentExtras checks the extras, builds a TaskInstance and asks
 * WebAppService for the page URL; a non-empty answer becomes baseUrl, and setupWebView then runs.
 * handleWorkflowUrl reads the result query parameter: "questions" opens message compose and
 * completes the task, "understand" only completes it, and in both cases the activity finishes once
 * the PutTask call returns. baseUrl also decides which hosts isUrlAllowed passes to the superclass
 * and which downloads are offered.
 */
package epic.mychart.android.library.todo;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.widget.Toast;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.companion.model.EducationPoint;
import epic.mychart.android.library.companion.model.Task;
import epic.mychart.android.library.companion.model.TaskInfo;
import epic.mychart.android.library.companion.model.TaskInstance;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.messages.ComposeActivity;
import epic.mychart.android.library.todo.api.PutTaskRequest;
import epic.mychart.android.library.todo.api.TodoAccess;
import epic.mychart.android.library.utilities.EnvironmentInfo;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import epic.mychart.android.library.utilities.ThemeColors;
import epic.mychart.android.library.webapp.Parameter;
import epic.mychart.android.library.webapp.WebAppService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An activity which shows education on a task.
 */
public class EducationWebViewActivity extends JavaScriptWebViewActivity {
    /**
     * Built in readIntentExtras from the extras. It stays null when those extras fail the checks.
     */
    private TaskInstance taskInstance;
    /**
     * Set once a completing workflow URL has been handled, so that no later URL can complete the
     * task again.
     */
    private boolean isFinished;

    /**
     * Returns null without a context or an education ID. The task ID, instant and title are passed
     * through unchecked here and are checked in readIntentExtras.
     */
    public static Intent createIntent(Context context, String iedId, String taskId, String taskInstant, String title) {
        if (context == null || StringUtils.isNullOrEmpty(iedId)) {
            return null;
        }
        Intent intent = new Intent(context, EducationWebViewActivity.class);
        intent.putExtra("iedID", iedId);
        intent.putExtra("taskID", taskId);
        intent.putExtra("taskInstant", taskInstant);
        intent.putExtra("title", title);
        return intent;
    }

    private static final String QUESTION_QUERY_PARAM = "result";
    private static final String QUESTION_WE_QUERY_VALUE = "questions";
    private static final String UNDERSTAND_QUERY_VALUE = "understand";

    @Override
    public void readIntentExtras(Intent launchIntent) {
        super.readIntentExtras(launchIntent);
        buttonType = 1;
        // The screen title always comes from resources; the title extra becomes the task's title
        // in TaskInfo instead.
        title = getResources().getString(R.string.wp_todo_education_title);
        loadingContainer = findViewById(R.id.Loading_Container);

        String iedId = launchIntent.getStringExtra("iedID");
        String taskId = launchIntent.getStringExtra("taskID");
        String taskInstant = launchIntent.getStringExtra("taskInstant");
        String taskTitle = launchIntent.getStringExtra("title");

        // The education ID must be non-empty, and the task ID and instant must contain
        // non-whitespace text. Otherwise a load error is shown and no URL is requested.
        if (StringUtils.isNullOrEmpty(iedId) || StringUtils.isNullOrWhiteSpace(taskId)
                || StringUtils.isNullOrWhiteSpace(taskInstant)) {
            showLoadError();
        } else {
            taskInstance = new TaskInstance();
            taskInstance.setInfo(new TaskInfo());
            taskInstance.getInfo().setTaskId(taskId);
            taskInstance.getInfo().setTitle(taskTitle);
            taskInstance.setInstanceKey(taskInstant);

            try {
                List<Parameter> webAppParameters = new ArrayList<>();
                webAppParameters.add(new Parameter("iedID", iedId));

                // Asks for the patient education web app URL with the education ID as its only
                // parameter. The answer arrives in the callback below.
                WebAppService.requestUrl("patienteducation", webAppParameters, true,
                        new WebAppService.Callback() {
                    @Override
                    public void onSuccess(String response) {
                        baseUrl = response;
                        // An empty URL is treated like a failed load.
                        if (!StringUtils.isNullOrEmpty(baseUrl)) {
                            setupWebView();
                        } else {
                            showLoadError();
                        }
                    }

                    @Override
                    public void onFailure(ServiceResponse error) {
                        handleError(error, true);
                    }
                });
            } catch (IOException e ) {
                ServiceResponse error = new ServiceResponse();
                error.setException(e);

                handleError(error, true);
            }
        }

        AlertManager.getInstance().refreshAll(this);
    }

    @Override
    public void initialize() {
        setTitle(title);
    }

    @Override
    public void handleWorkflowUrl(String url) {
        if (isFinished) { // Ignore further urls once finished
            return;
        }
        Uri uri = Uri.parse(url);
        // Only URLs with a result query parameter matter, and values other than the two constants
        // are ignored.
        String value = uri.getQueryParameter(QUESTION_QUERY_PARAM);
        if (value != null) {
            boolean isQuestions = value.equals(QUESTION_WE_QUERY_VALUE);
            boolean isUnderstand = value.equals(UNDERSTAND_QUERY_VALUE);

            if (isQuestions) {
                // Message compose starts before completion is sent, because the activity finishes
                // when the PutTask call returns.
                Intent intent = ComposeActivity.createIntentForTask(this, taskInstance);
                startActivity(intent);

                // The flag is set before the asynchronous call, so URLs that arrive while it runs
                // are ignored.
                isFinished = true;
                completeTask(taskInstance, EducationPoint.Status.QUESTIONS);
            } else if (isUnderstand) {
                isFinished = true;
                completeTask(taskInstance, EducationPoint.Status.UNDERSTAND);
            }
        }
    }

    /**
     * A URL whose host matches baseUrl's host, after the URL's host is lowercased, goes on to the
     * superclass check. Other hosts pass only when they equal an entry of allowedHosts. Null URLs
     * and URLs without a host are refused.
     */
    @Override
    public boolean isUrlAllowed(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (uri == null) {
            return false;
        }
        String host = uri.getHost();
        if (!StringUtils.isNullOrWhiteSpace(host)) {
            host = host.toLowerCase(Locale.US);
            Uri fromUrl = Uri.parse(this.baseUrl);
            String fromHost = fromUrl.getHost();

            if (host.equals(fromHost)) {
                return super.isUrlAllowed(url);
            } else {
                for (String allowedHost : allowedHosts) {
                    if (host.equals(allowedHost)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void navigateBack() {
        // Going back steps through the web history and clears backInProgress so a later back press
        // is handled again. With no history left, the user is logged out and the activity
        // finishes.
        if (webView.canGoBack()) {
            webView.goBack();
            backInProgress.set(false);
        } else {
            logoutAndFinish();
        }
    }

    /**
     * Calls endpoint to complete education and finishes the activity afterwards.
     * @param taskInstance The task instance of the education.
     */
    private void completeTask(TaskInstance taskInstance, final EducationPoint.Status educationType) {
        // Marks the task completed and records which education status the user chose.
        PutTaskRequest putTaskRequest = new PutTaskRequest(taskInstance, Task.CompletionStatus.COMPLETED, educationType);
        TodoAccess.putTask(putTaskRequest, new TodoAccess.Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // The activity finishes on success and on failure alike; only test environments
                // show a toast for the failure.
                finish();
            }

            @Override
            public void onFailure(ServiceResponse error) {
                if (EnvironmentInfo.isTestEnvironment()) {
                    Toast.makeText(EducationWebViewActivity.this, R.string.wp_todo_service_puttask_failed, Toast.LENGTH_LONG).show();
                }
                finish();
            }
        }, this);
    }

    @Override
    public void setupWebView() {
        super.setupWebView();
        // Downloads are offered only for URLs on baseUrl's host, and only after the user confirms.
        // Other downloads are dropped without notice.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimeType, long contentLength) {
                if (url == null) {
                    return;
                }
                final Uri uri = Uri.parse(url);
                if (uri == null) {
                    return;
                }

                String downloadingHost = uri.getHost();
                if (!StringUtils.isNullOrWhiteSpace(downloadingHost)) {
                    downloadingHost = downloadingHost.toLowerCase(Locale.US);
                    String hostUrl = Uri.parse(EducationWebViewActivity.this.baseUrl).getHost();

                    if (downloadingHost.equals(hostUrl)) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(EducationWebViewActivity.this);
                        String alertMessage = getString(R.string.wp_todo_education_download_prompt);

                        alertBuilder.setMessage(alertMessage)
                                .setPositiveButton(getString(R.string.wp_generic_yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        DownloadManager.Request request = new DownloadManager.Request(uri);
                                        // The page's cookies for this URL and the web view's user
                                        // agent are copied onto the download request, so it
                                        // matches the page's own requests.
                                        request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url));
                                        request.addRequestHeader("User-Agent", userAgent);
                                        // The system notification stays visible during the
                                        // download and after it completes.
                                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                        request.setDescription(getString(R.string.wp_todo_education_download_description, getString(R.string.app_name)));

                                        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                                        downloadManager.enqueue(request);
                                        Toast.makeText(EducationWebViewActivity.this, getString(R.string.wp_todo_education_downloading) , Toast.LENGTH_SHORT).show();
                                    }
                                })
                                .setNegativeButton(getString(R.string.wp_generic_no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                        alertBuilder.show();
                    }
                }
            }
        });
    }
}
