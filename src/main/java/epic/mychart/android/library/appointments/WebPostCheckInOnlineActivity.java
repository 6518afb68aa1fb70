/*
 * Web view activity for an extra step after check-in on an appointment. makeIntent stores the csn
 * and organization, and readIntentExtras loads the ApptDetails mode through SSO for that csn,
 * using a default OrganizationInfo when none was passed.
 */
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

public class WebPostCheckInOnlineActivity extends JavaScriptWebViewActivity
{
    private final static String APPT_CSN = "epic.mychart.android.library.appointments.WebPostCheckInOnlineActivity#apptcsnkey";
    private final static String APPT_ORG = "epic.mychart.android.library.appointments.WebPostCheckInOnlineActivity#apptorgkey";

    // Creates an intent to start this activity, or null if the context or csn is missing.
    public static Intent makeIntent(final Context context, final String csn, final OrganizationInfo organization)
    {
        // Null is returned instead of an intent the activity could not use, since readIntentExtras
        // needs a csn.
        if (context == null || StringUtils.isNullOrWhiteSpace(csn)) {
            return null;
        }

        Intent intent = new Intent(context, WebPostCheckInOnlineActivity.class);
        intent.putExtra(APPT_CSN, csn);
        intent.putExtra(APPT_ORG, organization);
        return intent;
    }

    @Override
    public void initialize()
    {
        setHomeAsUpIcon(-1);
        setTitle(title);
    }

    @Override
    public void onCompleteAndCloseWorkflow(Uri parsedUrl) {
        // Completion only records a successful finish result; the superclass handling is not
        // invoked here.
        setFinishResult(true);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void readIntentExtras(Intent intent) {
        super.readIntentExtras(intent);
        buttonType = 0;

        title = getString(R.string.wp_futureappointment_additionalstep_title);

        loadingContainer = findViewById(R.id.Loading_Container);

        // Get the extras from the activity, and fill in the title / info pane.
        String csn = intent.getStringExtra(APPT_CSN);
        organizationInfo = intent.getParcelableExtra(APPT_ORG);

        // With no organization, a default OrganizationInfo supplies the external flag and ID that
        // loadSsoUrl reads.
        if(organizationInfo == null) {
            organizationInfo = new OrganizationInfo(false);
        }

        // A blank csn cannot be loaded, so the user sees the generic server error toast and the
        // activity finishes without making any request.
        if (StringUtils.isNullOrWhiteSpace(csn))
        {
            Toast.makeText(this, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            finish();
        }
        else
        {
            // Start URL construction
            List<Parameter> parameters = new ArrayList<>();
            // The csn is the only query parameter; unlike e-check-in, no encryption or standalone
            // flags are sent.
            parameters.add(new Parameter("csn", csn));
            loadSsoUrl("ApptDetails", parameters, true, organizationInfo.isExternal(), organizationInfo.getOrganizationID());
        }
    }
}
