package epic.mychart.android.library.questionnaires;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.alerts.models.AbstractAlert;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.springboard.SpringboardItem;
import epic.mychart.android.library.utilities.ThemeColors;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import epic.mychart.android.library.webapp.WebAppService;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;

public class WebQuestionnairesActivity extends JavaScriptWebViewActivity
{
    /**
     * Unmodifiable view over the springboard item's alert types, used by createIntent to decide
     * whether an alert opens this screen.
     */
    private static final Set<String> questionnaireTypes = Collections.unmodifiableSet(SpringboardItem.QUESTIONNAIRES.getAlertTypes());

    /**
     * Configures the activity and requests the questionnaires URL.
     */
    @Override
    protected void initializeActivity()
    {
        pageType = 2;
        activityTitle = SpringboardItem.QUESTIONNAIRES.getTitle(this);
        loadingView = findViewById(R.id.Loading_Container);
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
                    WebQuestionnairesActivity.this.setUrl(questionnairesUrl);
                    // Go to the questionnaires right away if we have the URL - otherwise display an error.
                    if (!StringUtils.isNullOrEmpty((CharSequence)WebQuestionnairesActivity.this.url))
                    {
                        showWebPage();
                    }
                    else
                    {
                        // We did not get back a questionnaire URL. Display an error.
                        WebQuestionnairesActivity.this.showUrlError();
                    }
                }

                @Override
                public void onFailure(ServiceResponse error)
                {
                    // Request failures go through the shared error display with the same flag used
                    // for the IOException path below.
                    WebQuestionnairesActivity.this.displayError(error, true);
                }
            });
        }
        catch (IOException ioEx)
        {
            ServiceResponse err = new ServiceResponse();
            err.setException(ioEx);
            displayError(err, true);
        }
        // Runs whether or not the URL request started, so alerts refresh for the current user even
        // when the page fails.
        AlertManager.getInstance().refreshAll(this);
    }

    /**
     * Sets the title of the activity.
     */
    @Override
    protected void setupTitle()
    {
        setTitle(activityTitle);
    }

    /**
     * Called to display the web page.
     */
    protected void showWebPage()
    {
        displayPage();
    }


    /**
     * Every URL is reported as handled, so navigation inside the page never leaves this activity
     * through the base class.
     */
    @Override
    protected void handleUrl(String url)
    {
        onUrlHandled(true);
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
        int typeId = alert.getType();
        if (!ThemeColors.containsType(questionnaireTypes, typeId))
        {
            return null;
        }

        return new Intent(context, WebQuestionnairesActivity.class);
    }
}
