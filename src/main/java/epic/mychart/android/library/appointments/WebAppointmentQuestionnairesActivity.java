/*
 * Shows an appointment's questionnaires in a web view. createIntent packs the appointment's CSN
 * and organization into extras. readIntentExtras reads them back, picks which web action to
 * request and loads it with a single csn parameter. The workflow hooks report success to the
 * launching screen, and back navigation walks the web history before logging out.
 */
package epic.mychart.android.library.appointments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

public class WebAppointmentQuestionnairesActivity extends JavaScriptWebViewActivity
{
    private static final String EXTRA_APPT_CSN_KEY = "epic.mychart.android.library.appointments.WebAppointmentQuestionnairesActivity#apptcsnkey";
    private static final String EXTRA_APPT_ORG_KEY = "epic.mychart.android.library.appointments.WebAppointmentQuestionnairesActivity#apptorgkey";

    /**
     * @param csn The contact serial number for the appointment that we're answering questions about.
     */
    public static Intent createIntent(Context context, String csn, OrganizationInfo organizationInfo)
    {
        // Returns null for a null context or a blank CSN, so callers must check the result before
        // starting it. A null organizationInfo is accepted here and replaced by a default when the
        // extras are read.
        if (context != null && !StringUtils.isNullOrWhiteSpace(csn))
        {
            Intent i = new Intent(context, WebAppointmentQuestionnairesActivity.class);
            i.putExtra(EXTRA_APPT_CSN_KEY, csn);
            i.putExtra(EXTRA_APPT_ORG_KEY, organizationInfo);
            return i;
        }
        return null;
    }

    @Override
    public void readIntentExtras(Intent intent)
    {
        super.readIntentExtras(intent);
        buttonType = 2;
        title = BaseFeatureType.QUESTIONNAIRES.getName(this);
        loadingContainer = findViewById(R.id.Loading_Container);

        organizationInfo = intent.getParcelableExtra(EXTRA_APPT_ORG_KEY);

        // A missing organization extra falls back to a default OrganizationInfo so the isExternal
        // and getOrganizationID calls below have an object to work on.
        if(organizationInfo == null){
            organizationInfo = new OrganizationInfo();
        }

        String csn = intent.getStringExtra(EXTRA_APPT_CSN_KEY);
        // A blank CSN cannot identify the appointment, so an error is shown and no URL is loaded.
        if (StringUtils.isNullOrWhiteSpace(csn))
        {
            showLoadError();
        }
        else
        {
            String apiAction = "AppointmentQuestionnaires";
            // The direct-URL actions apply only to non-external organizations when MO_DIRECT_URL
            // is available; otherwise AppointmentQuestionnaires is sent. Between the two
            // direct-URL actions, a GENERALQUESTIONNAIRE security point for the patient selects
            // apptquestionnaire, and its absence selects appthistques.
            if(ProxyUser.isFeatureAvailable(EpicServicesAvailable2018.MO_DIRECT_URL) && !organizationInfo.isExternal())
            {
                if (ProxyUser.hasSecurityPointForPatient("GENERALQUESTIONNAIRE", ProxyUser.getCurrentUserOrDefault().getPatientAt(getOrganizationContext()))) {
                    apiAction = "apptquestionnaire";
                } else {
                    apiAction = "appthistques";
                }
            }

            List<Parameter> parameters = new ArrayList<>();
            parameters.add(new Parameter("csn", csn));
            loadSsoUrl(apiAction, parameters, true, organizationInfo.isExternal(), organizationInfo.getOrganizationID());
        }
    }

    @Override
    public void initialize()
    {
        setCacheMode(-1);
        setTitle(title);
    }

    @Override
    public void onCompleteAndCloseWorkflow(final Uri finishUri)
    {
        // RESULT_OK with an empty intent tells the launching screen that the questionnaire
        // workflow completed, before the base handling runs.
        setResult(Activity.RESULT_OK, new Intent());
        super.onCompleteAndCloseWorkflow(finishUri);
    }

    @Override
    public void handleWorkflowUrl(String urlText)
    {
        // Marks the finish result as successful before the base class handles the workflow URL.
        setFinishResult(true);
        super.handleWorkflowUrl(urlText);
    }

    @Override
    public void onMobileBack() {
        // Back steps through the web view's history first. Only when no history is left does it
        // log out and finish.
        if (webView.canGoBack()) {
            webView.goBack();
            // Reset the back-in-progress flag.
            backInProgress.set(false);
        } else {
            logoutAndFinish();
        }
    }

    @Override
    public void navigateBack()
    {
        // navigateBack only dismisses popups and does not leave the page.
        dismissPopups();
    }
}
