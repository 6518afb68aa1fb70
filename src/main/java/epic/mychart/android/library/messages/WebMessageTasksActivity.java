package epic.mychart.android.library.messages;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a questionnaire or ticket workflow in a web view through an SSO URL built from the mode,
 * the message id and the task id.
 */
public class WebMessageTasksActivity extends JavaScriptWebViewActivity {
    protected String mode = null;

    /**
     * Create an intent to build an activity that loads the given mode in a web view
     * @param context the context from which this is being called
     * @param linkType the mode to load
     * @param messageId the message id, sent as the "mid" parameter
     * @param taskId the task id, sent as the "task" parameter
     * @param organizationInfo the organization info of the deployment for which items are being loaded
     * @return the intent if created, or null if the context is null
     */
    public static Intent createIntent(Context context, String linkType, String messageId, String taskId, OrganizationInfo organizationInfo) {
        if (context == null) {
            return null;
        }

        Intent intent = new Intent(context, WebMessageTasksActivity.class);
        intent.putExtra(MODE_KEY, linkType);
        intent.putExtra(MESSAGE_ID_KEY, messageId);
        intent.putExtra(TASK_ID_KEY, taskId);
        intent.putExtra(ORGANIZATION_KEY, organizationInfo);

        return intent;
    }

    // Constants
    private static final String NAMESPACE = "epic.mychart.android.library.appointments.WebMessageTasksActivity";
    private static final String MODE_KEY  = NAMESPACE + "#modekey";
    private static final String MESSAGE_ID_KEY = NAMESPACE + "#messageidkey";
    private static final String TASK_ID_KEY = NAMESPACE + "#taskidkey";
    private static final String ORGANIZATION_KEY = NAMESPACE + "#orgkey";

    @Override
    public void readIntentExtras(Intent intent) {
        super.readIntentExtras(intent);

        // Read extras
        mode           = intent.getStringExtra(MODE_KEY);
        String messageId    = intent.getStringExtra(MESSAGE_ID_KEY);
        String taskId = intent.getStringExtra(TASK_ID_KEY);
        organizationInfo = intent.getParcelableExtra(ORGANIZATION_KEY);
        if (organizationInfo == null) {
            // A fallback with empty values, so the isExternal and getOrganizationID calls below do
            // not hit null.
            organizationInfo = new OrganizationInfo("", "", false);
        }

        // getModeType and getModeTitle accept a null mode, which then reaches the blank check
        // below.
        buttonType = getModeType(mode);
        title = getModeTitle(mode);

        loadingContainer = findViewById(R.id.Loading_Container);

        if (StringUtils.isNullOrWhiteSpace(mode)) {
            showServerError();
            return;
        }

        List<Parameter> args = new ArrayList<>();
        // Empty ids are left out instead of being sent as empty parameters.
        if (!TextUtil.isEmpty(messageId)) {
            args.add(new Parameter("mid", messageId));
        }
        if (!TextUtil.isEmpty(taskId)) {
            args.add(new Parameter("task", taskId));
        }

        loadSsoUrl(mode, args, true, organizationInfo.isExternal(), organizationInfo.getOrganizationID());
    }

    @Override
    public void initialize() {
        setTitle(title);
    }

    @Override
    public void handleWorkflowUrl(String url) {
        super.handleWorkflowUrl(url);

        // Only the questionnaire modes end the activity with a success result when the workflow
        // URL is reached.
        if (mode.equalsIgnoreCase("Questionnaire") || mode.equalsIgnoreCase("HistoryQuestionnaire")) {
            setFinishResult(true);
            finish();
        }
    }

    @Override
    public void onMobileBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            // Clears the back-in-progress flag after a step back inside the web view, so the next
            // back press is handled.
            backInProgress.set(false);
        } else {
            // When there is no web history left, Back logs out and closes the activity.
            logoutAndFinish();
        }
    }

    /**
     * Returns 2 for either questionnaire mode, 1 for Ticket and 0 otherwise. The mode names are
     * matched without regard to case.
     */
    public int getModeType(String mode) {
        final int TYPE_SCHEDULING = 1;
        final int TYPE_QUESTIONNAIRE = 2;
        final int UNKNOWN_TYPE = 0;
        if ("Questionnaire".equalsIgnoreCase(mode) || "HistoryQuestionnaire".equalsIgnoreCase(mode)) {
            return TYPE_QUESTIONNAIRE;
        }

        if ("Ticket".equalsIgnoreCase(mode)) {
            return TYPE_SCHEDULING;
        }
        return UNKNOWN_TYPE;
    }

    public String getModeTitle(String mode) {
        if ("Questionnaire".equalsIgnoreCase(mode) || "HistoryQuestionnaire".equalsIgnoreCase(mode)) {
            return BaseFeatureType.QUESTIONNAIRES.getName(this);
        }

        if ("Ticket".equalsIgnoreCase(mode)) {
            return BaseFeatureType.WEB_SCHEDULE_APPOINTMENT.getName(this);
        }
        return "";
    }

    @Override
    public void navigateBack() {
        dismissPopups();
    }
}
