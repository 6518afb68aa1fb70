package epic.mychart.android.library.questionnaires;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.alerts.models.AbstractAlert;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.springboard.BaseFeatureType;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import epic.mychart.android.library.webapp.WebAppService;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class WebQuestionnairesActivity extends JavaScriptWebViewActivity
{
    /**
     * Unmodifiable view over the springboard item's alert types, used by createIntent to decide
     * whether an alert opens this screen.
     */
    private static final Set<AlertType> questionnaireTypes = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(BaseFeatureType.QUESTIONNAIRES.getAlertTypes())));

    /**
     * Configures the activity and requests the questionnaires URL.
     */
    @Override
    public void readIntentExtras(Intent intent)
    {
        super.readIntentExtras(intent);
        buttonType = 2;
        title = BaseFeatureType.QUESTIONNAIRES.getName(this);
        loadingContainer = findViewById(R.id.Loading_Container);
        try
        {
            String visitFilter = null;
            boolean showRcovid = true;
            // The URL arrives asynchronously, so the page is shown only from the callback; an
            // IOException thrown while starting the request reports an error instead.
            WebAppService.requestUrl("Questionnaires", visitFilter, showRcovid, new WebAppService.Callback(){
                @Override
                public void onSuccess(String questionnairesUrl)
                {
                    // The URL is stored before the check, so an empty or null result is read back
                    // from the field and routed to the URL error rather than loaded.
                    WebQuestionnairesActivity.this.baseUrl = questionnairesUrl;
                    // Go to the questionnaires right away if we have the URL - otherwise display an error.
                    if (!StringUtils.isNullOrEmpty(WebQuestionnairesActivity.this.baseUrl))
                    {
                        showWebPage();
                    }
                    else
                    {
                        // We did not get back a questionnaire URL. Display an error.
                        WebQuestionnairesActivity.this.showLoadError();
                    }
                }

                @Override
                public void onFailure(ServiceResponse error)
                {
                    // Request failures go through the shared error display with the same flag used
                    // for the IOException path below.
                    WebQuestionnairesActivity.this.handleError(error, true);
                }
            });
        }
        catch (IOException ioEx)
        {
            ServiceResponse err = new ServiceResponse();
            err.setException(ioEx);
            handleError(err, true);
        }
        // Runs whether or not the URL request started, so alerts refresh for the current user even
        // when the page fails.
        AlertManager.getInstance().refreshAll(this);
    }

    /**
     * Sets the title of the activity.
     */
    @Override
    public void initialize()
    {
        setTitle(title);
    }

    /**
     * Called to display the web page.
     */
    protected void showWebPage()
    {
        setupWebView();
    }


    /**
     * Every URL is reported as handled, so navigation inside the page never leaves this activity
     * through the base class.
     */
    @Override
    public void handleWorkflowUrl(String url)
    {
        setWorkflowUrlHandled(true);
    }

    /**
     * Creates an Intent to this activity.
     *
     * @param context The context.
     * @param alert The alert used to build the intent.
     *
     * @return The intent, or null if the alert's type is not a questionnaire type.
     */
    public static Intent createIntent(Context context, AbstractAlert alert)
    {
        // Returns null for alerts whose type is outside the questionnaire set; callers must check
        // for null before starting the intent.
        AlertType type = alert.getAlertType();
        if (!questionnaireTypes.contains(type))
        {
            return null;
        }

        return new Intent(context, WebQuestionnairesActivity.class);
    }
}
