/*
 * Web view activity that runs the e-check-in workflow for an appointment by loading the Echeckin
 * mode with the appointment's csn. Input comes from makeIntent extras, from makeGeofenceIntent
 * extras marked as an arrival, or from a queryparameters list. readIntentExtras turns each of
 * these into the same csn, encryption flag, title and organization before choosing how to load the
 * page. Arrival launches use the stored patient index both for the web session and for
 * getOrganizationContext, which onDestroy uses to clear that patient's alert.
 */
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.AppConfig;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity will show a web page for E-Checkin work flows for appointments.
 */
public class WebCheckInOnlineActivity extends JavaScriptWebViewActivity
{
    /**
     * Extra keys shared by the intent builders and readIntentExtras; the two arrival keys are also
     * read by getOrganizationContext and onPause.
     */
    private final static String APPT_CSN = "epic.mychart.android.library.appointments.WebCheckInOnlineActivity#apptcsnkey";
    private final static String APPT_ORG = "epic.mychart.android.library.appointments.WebCheckInOnlineActivity#apptorgkey";
    private final static String FROM_ARRIVAL = "geofence#arrivalkey";
    private final static String PATIENT_INDEX = "geofence#patientIndexKey";

    // The alert of the arrival that opened this check-in, if any.
    private String alertKey;

    // Creates an intent to start this activity.
    @NonNull
    public static Intent makeIntent(@NonNull final Context context, @NonNull final String csn, @Nullable final OrganizationInfo organization, @Nullable final Boolean isInpatient, @Nullable final Boolean isEncrypted, @Nullable final Boolean isEVisit)
    {
        Intent intent = new Intent(context, WebCheckInOnlineActivity.class);
        intent.putExtra(APPT_CSN, csn);
        intent.putExtra(APPT_ORG, organization);
        // readIntentExtras reads these two back with a false default, so a null value behaves as
        // false; isEVisit wins over isInpatient when the title is chosen.
        intent.putExtra("isInpateint", isInpatient);
        intent.putExtra("isEVisit", isEVisit);
        // readIntentExtras only tests whether the IsEncrypted key is present and never reads its
        // value, so the key is left out entirely when the flag is null or false.
        if(Boolean.TRUE.equals(isEncrypted))
        {
            intent.putExtra("IsEncrypted", "1");
        }
        return intent;
    }

    /**
     * Creates an intent that can be used to navigate to the WebCheckInOnlineActivity to process check-in for an upcoming appointment in response
     * to an arrival.
     *
     * @param context The context the activity is being started from.
     * @param csn     The csn for the appointment.
     * @param index   The index of the patient.
     * @return The new intent object, or null if the context or csn is missing.
     */
    public static Intent makeGeofenceIntent(Context context, String csn, int index)
    {
        if (context == null || StringUtils.isNullOrWhiteSpace(csn)) {
            return null;
        }

        // No organization extra is stored here, so readIntentExtras falls back to a default
        // OrganizationInfo, and the page loads under the patient index rather than through the
        // organization's SSO.
        Intent intent = new Intent(context, WebCheckInOnlineActivity.class);
        intent.putExtra(APPT_CSN, csn);
        intent.putExtra(PATIENT_INDEX, index);
        intent.putExtra(FROM_ARRIVAL, true); // mark true so this intent can be treated differently if necessary
        return intent;
    }

    @Override
    public int getOrganizationContext() {
        // Arrival launches answer with the stored patient index, or the default index when that
        // extra is absent; every other launch keeps the superclass's context.
        final boolean isFromArrival = getIntent() != null && getIntent().getBooleanExtra(FROM_ARRIVAL, false);
        return isFromArrival ? getIntent().getIntExtra(PATIENT_INDEX, AppConfig.getDefaultPatientIndex()) : super.getOrganizationContext();
    }

    @Override
    public String getContinueLaterScript() {
        // The appended expression yields the number of elements with class echeckincomplete
        // whenever the superclass expression is falsy, so a page showing such an element also
        // satisfies the check.
        return super.getContinueLaterScript() + "||document.getElementsByClassName('echeckincomplete').length";
    }

    @Override
    public String getCancelWorkflowCountScript() {
        // The script returns 1 if any visible cancel-workflow button is not hidden by
        // display:none, and 0 otherwise; any script error, such as jQuery being absent, also
        // yields 0.
        return "(function(){try{var n=0;$('.button.cancelworkflow').filter(':visible').each(function(){if($(this).css('display')!=='none'){n=1;return;}});return n;}catch(err){return 0;}})()";
    }

    @Override
    public void onCompleteAndCloseWorkflow(Uri uri) {
        // Only an isEVisit value of exactly "1" takes the e-visit path, which opens the upcoming
        // appointment screen for the URL's csn; a missing parameter or any other value uses the
        // default completion.
        String eVisitValue = uri.getQueryParameter("isEVisit");
        boolean isEvisit = eVisitValue != null && eVisitValue.equals("1");
        if (isEvisit)
        {
            Intent upcomingAppointments = FutureAppointmentFragment.buildIntent(this, uri.getQueryParameter("csn"), true, null, null, null);
            startActivity(upcomingAppointments);
            // Showing any errors on the next activity, so just complete this one now.
            setFinishResult(true);
            closeActivity();
        }
        else {
            setFinishResult(true);
            super.onCompleteAndCloseWorkflow(uri);
        }
    }

    private void setAlertKey(String alertKey) {
        this.alertKey = alertKey;
    }

    @Override
    public void initialize()
    {
        setHomeAsUpIcon(-1);
        setTitle(title);
    }

    @Override
    public void onBackPressed()
    {
        // Before the page has loaded there is no workflow to cancel, so the activity just
        // finishes. Afterwards, getAndSet returns the old flag and sets it to true, so only a
        // press made while the flag is false starts cancelWorkflow.
        if (!pageLoaded){
            finish();
        }
        else if (!backInProgress.getAndSet(true)) {
           cancelWorkflow();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // clear the alert associated with the navigation to this view.
        final String alertKey = AppConfig.getPatientAlertKey(getOrganizationContext());
        // The key comes from getOrganizationContext, so an arrival launch clears the alert for the
        // patient index it was opened for.
        AlertManager.getInstance().clearAlerts(this, alertKey);

        Intent intent = new Intent("epic.mychart.android.library.AppointmentListFragment.Broadcast_Refresh_Future_Appointments");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onPause() {
        super.onPause();

        // These broadcasts go out only when the activity is actually finishing, not when it is
        // merely paused; only arrival launches also announce an arrival status change.
        if (isFinishing()){
            AppointmentLocationManager.setCheckInActive(false);
            // Notify listeners that the arrival status may have changed
            {
                boolean isFromArrival = getIntent() != null && getIntent().getBooleanExtra(FROM_ARRIVAL, false) ;
                if (isFromArrival){
                    Intent arrivalIntent = new Intent("APPOINTMENT_ARRIVAL_STATUS_CHANGED");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(arrivalIntent);
                }
            }
            // Ask web view fragments to refresh since the activity is finishing
            Intent refreshIntent = new Intent("MyChartWebViewFragmentManager.ACTION_REFRESH");
            LocalBroadcastManager.getInstance(this).sendBroadcast(refreshIntent);
        }
    }

    @Override
    public void readIntentExtras(Intent intent) {
        super.readIntentExtras(intent);
        String csn = null;
        String urlOrgId = null;
        Boolean isEncrypted = false;
        boolean isEVisit = false;
        boolean isInpatient = false;
        boolean isFromArrival = false;

        // Get the extras from the activity, and fill in the title / info pane.
        OrganizationInfo org = null;
        // A queryparameters list takes precedence over the individual extras. On that path
        // isFromArrival, isEVisit and isInpatient stay false, so the plain e-check-in title and
        // the SSO load are always used.
        if(intent!=null && intent.hasExtra("queryparameters")) {
            String encryptedValue = null;
            List<Parameter> params = intent.getParcelableArrayListExtra("queryparameters");
            for(Parameter param : params) {
                // Names are matched ignoring case, and a repeated parameter overwrites the earlier
                // one. A csn parameter marks the csn as encrypted unless isCsnEncrypted says
                // otherwise.
                if(param.getName().equalsIgnoreCase("csn")) {
                    csn = param.getValue();
                    isEncrypted = true;
                }
                if(param.getName().equalsIgnoreCase("isCsnEncrypted")) {
                    encryptedValue = param.getValue();
                }
                if(param.getName().equalsIgnoreCase("h2g_org_id")) {
                    urlOrgId = param.getValue();
                    org = new OrganizationInfo(urlOrgId,null, true);
                }
            }
            // an explicit isCsnEncrypted parameter overrides the default
            if (encryptedValue != null) {
                // Boolean.valueOf is true only for "true" in any letter case. For example, csn=A1
                // with isCsnEncrypted=1 yields false, so IsEncrypted is not sent.
                isEncrypted = Boolean.valueOf(encryptedValue);
            }
        } else if(intent !=null) {
            isEVisit = intent.getBooleanExtra("isEVisit",false);
            isInpatient = intent.getBooleanExtra("isInpateint", false);
            csn = intent.getStringExtra(APPT_CSN);
            org = (OrganizationInfo) intent.getParcelableExtra(APPT_ORG);
            isFromArrival = intent.getBooleanExtra(FROM_ARRIVAL, false);

            if(intent.hasExtra("IsEncrypted")){
                isEncrypted = true;
            }
        }

        buttonType = 2;

        if (isEVisit) {
            title = CustomStrings.getStringValue(this, CustomStrings.StringType.EVISIT_TITLE);
        } else if (isInpatient) {
            title = CustomStrings.getStringValue(this, CustomStrings.StringType.ECHECKIN_FOR_INPATIENT);
        } else {
            title = CustomStrings.getStringValue(this, CustomStrings.StringType.ECHECKIN);
        }

        loadingContainer = findViewById(R.id.Loading_Container);

        if (org == null) {
            organizationInfo = new OrganizationInfo(false);
        } else {
            organizationInfo = org;
        }

        // With no csn there is nothing to check in for, so a load error is shown and no URL is
        // requested.
        if (StringUtils.isNullOrWhiteSpace(csn))
        {
            showLoadError();
        }
        else
        {
            // Start URL construction
            List<Parameter> parameters = new ArrayList<>();
            parameters.add(new Parameter("csn", csn));
            // Every request carries csn and isStandaloneSupported=1; IsEncrypted=1 is added only
            // when the flag ended up true.
            parameters.add(new Parameter("isStandaloneSupported", "1"));
            if(isEncrypted) {
                parameters.add(new Parameter("IsEncrypted", "1"));
            }

            if (isFromArrival) { // if it's from arrival monitoring
                // intent is non-null here because isFromArrival can only be set in the extras
                // branch. The index picks both the alert key recorded for this activity and the
                // context the web session loads under.
                final int clientIndex = intent.getIntExtra(PATIENT_INDEX, AppConfig.getDefaultPatientIndex());
                final String alertKey = AppConfig.getPatientAlertKey(clientIndex);
                setAlertKey(alertKey);

                // kick off the web session.
                loadUrlForContext("Echeckin", parameters, true, clientIndex);
            }
            else {
                loadSsoUrl("Echeckin", parameters, true, organizationInfo.isExternal(), organizationInfo.getOrganizationID());
            }
        }
    }
}
