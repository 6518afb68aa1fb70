package epic.mychart.android.library.todo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;

/**
 * Loads Patient assigned questionnaires using webview.
 */
public class PatientAssignedQuestionnaireWebViewActivity extends JavaScriptWebViewActivity {
    private String questionnaireId;
    private String taskId;
    private String taskInstant;

    /**
     * Helper method to construct an intent that can be used to start this activity
     *
     * @param context               The activity context to use to create the intent
     * @param questionnaireId       The questionnaire Id we should open
     * @param taskId                The task Id for the questionnaire
     * @param taskInstant           The instant of questionnaire task
     * @return An intent object for this activity
     */
    public static Intent createIntent(Context context, String questionnaireId, String taskId, String taskInstant) {
        Intent intent = new Intent(context, PatientAssignedQuestionnaireWebViewActivity.class);
        intent.putExtra("svyQtn", questionnaireId);
        intent.putExtra("taskID", taskId);
        intent.putExtra("taskInstant", taskInstant);
        return intent;
    }

    @Override
    public void readIntentExtras(Intent extras) {
        super.readIntentExtras(extras);
        // Runs before the extras are validated, so these fields are set even when the activity
        // finishes immediately.
        buttonType = 2;
        title = BaseFeatureType.QUESTIONNAIRES.getName(this);
        loadingContainer = findViewById(R.id.Loading_Container);
        questionnaireId = extras.getStringExtra("svyQtn");
        taskId = extras.getStringExtra("taskID");
        taskInstant = extras.getStringExtra("taskInstant");

        // An empty taskInstant is accepted; it marks a persistent questionnaire in the returned
        // result.
        if (StringUtils.isNullOrWhiteSpace(questionnaireId) || TextUtil.isEmpty(taskId) || taskInstant == null) {
            Toast.makeText(this, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        ArrayList<Parameter> params = new ArrayList<>();
        params.add(new Parameter("mode", "questionnaire"));
        params.add(new Parameter("link", "1"));
        params.add(new Parameter("src", "list"));
        params.add(new Parameter("svyQtn", questionnaireId));
        params.add(new Parameter("sourceActivity", "ToDo"));
        // Only the questionnaire id is sent to the web page; the task id and instant are kept for
        // the status update after submission.
        loadUrl("custommode", params, true);
    }

    @Override
    public void initialize() {
        setTitle(title);
    }

    /**
     * When the questionnaire is completed (submitted), update the task status and then finish.
     */
    private void submitResult() {
        final IToDoComponentAPI toDoAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
        if (toDoAPI != null){
            toDoAPI.updateTaskStatus(ContextProvider.get().getContext(
                    WebServer.currentServer,
                    ProxyUser.getCurrentUserOrNull(),
                    ProxyUser.getActivePatient()), this, taskId, taskInstant, 1, 0);
        }

        Intent returnIntent = new Intent();
        // Relies on taskInstant being non-null, which readIntentExtras enforces.
        returnIntent.putExtra("RESULT_EXTRA_IS_PERSISTENT_QUESTIONNAIRE", taskInstant.isEmpty());
        setResult(Activity.RESULT_OK, returnIntent);
        logoutAndFinish();
        finish();
    }

    /**
     * Sets the activity's result, OK when the questionnaire was finished; the activity closes
     * after the result is submitted.
     */
    private void finishWithResult(boolean finished) {
        setResult(finished ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
    }

    @Override
    public void handleWorkflowUrl(String url) {
        // URLs that arrive while a logout is in progress are ignored.
        if (!logoutInProgress) {
            Uri qtnURL = Uri.parse(url);
            String status = qtnURL.getQueryParameter("qtnStatus");
            if (status != null) {
                if (status.equals("finished")) {
                    // The result is set before submitResult, which sets RESULT_OK with its own
                    // extras afterwards.
                    finishWithResult(true);
                    submitResult();
                } else if (status.equals("cancelled")) {
                    logoutAndFinish();
                    finish();
                }
            }
        }
    }
}
