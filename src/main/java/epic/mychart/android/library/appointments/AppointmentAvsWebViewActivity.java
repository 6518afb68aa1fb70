package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.avs.AvsHelper;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity to display a webview of AVS, or general collection of notes for an appointment.
 */
public class AppointmentAvsWebViewActivity extends JavaScriptWebViewActivity {

    /**
     * These extra keys are private, so intents for this activity must be built with the
     * make*Intent factory methods.
     */
    private static final String AppointmentCSN = "epic.mychart.android.library.appointmentAVS$AppointmentCSN";
    private static final String AppointmentHIDETABS = "epic.mychart.android.library.appointmentAVS$AppointmentHIDETABS";
    private static final String AppointmentORG = "epic.mychart.android.library.appointmentAVS$AppointmentORG";
    private static final String AppointmentREF = "epic.mychart.android.library.appointmentAVS$AppointmentREF";
    private static final String Submode = "AppointmentAvsWebViewActivity.submode";

    @Override
    public void initialize() {
        setHomeAsUpIcon(-1);

        setTitle(title);
    }

    @Override
    public void readIntentExtras(Intent intent) {
        super.readIntentExtras(intent);
        buttonType = 1;

        title = getResources().getString(R.string.wp_after_visit_summary);
        loadingContainer = findViewById(R.id.Loading_Container);

        // Grab our intent extras and throw an exception if there are none.
        Bundle extras = getIntent().getExtras();
        // Without extras there is no csn or organization to load, so the activity throws instead
        // of showing a blank page.
        if (extras == null) {
            throw new RuntimeException("AppointmentAvsWebViewActivity onIntentReceive did not receive any extras. This activity needs information to be passed in via intent extras - such as csn and org info.");
        }

        String currentCSNCode = extras.getString(AppointmentCSN);
        // The organization is used below without a null check, so every loading branch needs this
        // extra to be present.
        organizationInfo = extras.getParcelable(AppointmentORG);
        String currentRefID = null;

        List<Parameter> parameters = new ArrayList<>();

        // decides whether or not to hide the tabbed view.
        boolean hideTabs = extras.getBoolean(AppointmentHIDETABS, false);

        String typeSoughtsAsString = intent.getType(); // this will refer to the url type of the web view type

        // The intent type selects the web mode. With no type, nothing is loaded and the page stays
        // as it is.
        if (StringUtils.isNullOrWhiteSpace(typeSoughtsAsString)) {
            return;
        }

        String submode = extras.getString(Submode, null);
        // A submode is added to the parameters for every mode, before the mode-specific ones.
        if (!StringUtils.isNullOrWhiteSpace(submode)) {
            parameters.add(new Parameter("submode", submode));
        }

        if (TextUtils.equals(typeSoughtsAsString, "avsvisitsummary") || TextUtils.equals(typeSoughtsAsString, "avsvisitdetails") || TextUtils.equals(typeSoughtsAsString, "admissionsavs")) {

            parameters.add(new Parameter("csn", currentCSNCode));
            // The intent type itself is passed as the web mode, and the organization routes the
            // request to an external organization when needed.
            loadSsoUrl(typeSoughtsAsString, parameters, true, organizationInfo.isExternal(), organizationInfo.getOrganizationID());
        }
        else if (TextUtils.equals(typeSoughtsAsString, "dxrvisits")) {
            // edit the title
            title = getResources().getString(R.string.wp_visit_details);

            // get the reference id
            currentRefID = extras.getString(AppointmentREF);

            parameters.add(new Parameter("dxoID", organizationInfo.getOrganizationID()));
            parameters.add(new Parameter("refID", currentRefID));

            // The dxrvisits branch sends the organization id as a query parameter and does not use
            // the external-organization overload.
            loadUrl("dxrvisits", parameters, true);
        }
        else if(TextUtils.equals(typeSoughtsAsString, "notes") || TextUtils.equals(typeSoughtsAsString, "admissionsnotes")) {
            parameters.add(new Parameter("csn", currentCSNCode));
            if (hideTabs) {
                // The hidetabs parameter is only added when it is true. A false value adds
                // nothing, leaving the server default.
                parameters.add(new Parameter("hidetabs", "1"));
            }

            loadSsoUrl(typeSoughtsAsString, parameters, true, organizationInfo.isExternal(), organizationInfo.getOrganizationID());
        }
    }

    /**
     * Creates an intent that can be used to navigate to the AppointmentAvsWebViewActivity.
     *
     * @param context      The context the activity is being started from.
     * @param csn          The csn for the appointment.
     * @param organization The organization the appointment is with.
     * @param isAdmission  True if this is an admission, false otherwise.
     * @param isVisit      True if visit, false for details.
     * @param submode      The submode associated with the activity.
     * @return The new intent object.
     */
    public static Intent makeAvsIntent(Context context, String csn, OrganizationInfo organization, boolean isAdmission, boolean isVisit, @Nullable String submode) {
        Intent intent = new Intent(context, AppointmentAvsWebViewActivity.class);

        intent.putExtra(AppointmentCSN, csn);
        intent.putExtra(AppointmentORG, organization);

        if (isAdmission) {
            intent.setType("admissionsavs");
        }
        // default case is visit details
        else if (!AvsHelper.shouldShowVisitSummary(isVisit, organization.isExternal())) {
            intent.setType("avsvisitdetails");
        }
        // otherwise visit summary.
        else {
            intent.setType("avsvisitsummary");
        }

        if (!StringUtils.isNullOrWhiteSpace(submode)) {
            intent.putExtra(Submode, submode);
        }

        return intent;
    }

    /**
     * Creates an intent that can be used to navigate to the AppointmentAvsWebViewActivity.
     *
     * @param context      The context the activity is being started from.
     * @param refID        The refid for the appointment.
     * @param organization The organization the appointment is with.
     */
    public static Intent makeDxrVisitIntent(Context context, String refID, OrganizationInfo organization) {
        // No csn is stored, so this intent only works with the dxrvisits branch, which reads the
        // reference id instead.
        Intent intent = new Intent(context, AppointmentAvsWebViewActivity.class);

        intent.putExtra(AppointmentREF, refID);
        intent.putExtra(AppointmentORG, organization);
        intent.setType("dxrvisits");

        return intent;
    }

    /**
     * Creates an intent that can be used to navigate to the AppointmentAvsWebViewActivity.
     *
     * @param context      The context the activity is being started from.
     * @param csn          The csn for the appointment.
     * @param organization The organization the appointment is with.
     * @param isAdmission  True if this is an admission, false otherwise.
     * @return The new intent object.
     */
    public static Intent makeNotesIntent(Context context, String csn, OrganizationInfo organization, boolean isAdmission) {
        Intent intent = new Intent(context, AppointmentAvsWebViewActivity.class);

        intent.putExtra(AppointmentCSN, csn);
        intent.putExtra(AppointmentORG, organization);

        if (isAdmission) {
            intent.setType("admissionsnotes");
        }
        else {
            intent.setType("notes");
        }

        return intent;
    }

    /**
     * Creates an intent that can be used to navigate to the AppointmentAvsWebViewActivity.
     *
     * @param context      The context the activity is being started from.
     * @param csn          The csn for the appointment.
     * @param organization The organization the appointment is with.
     * @param hideTabs     True if the tab bar should be hidden in the web view, false otherwise.
     * @param isAdmission  True if this is an admission, false otherwise.
     * @return The new intent object.
     */
    public static Intent makeNotesIntentWithTabs(Context context, String csn, OrganizationInfo organization, boolean hideTabs, boolean isAdmission) {
        Intent intent = makeNotesIntent(context, csn, organization, isAdmission);
        // This builds on makeNotesIntent and only adds the hide-tabs flag. The flag is only read
        // for the notes modes.
        intent.putExtra(AppointmentHIDETABS, hideTabs);
        return intent;
    }
}
