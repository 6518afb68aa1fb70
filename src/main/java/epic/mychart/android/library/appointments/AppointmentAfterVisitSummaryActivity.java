/*
 * Displays the after-visit summary for one past appointment, identified by an appointment ID (kept
 * as its DAT) or by a CSN. These come from the launch intent, deep-link query parameters or saved
 * state. onCreate settles these identifiers and the organization. onContentUnavailable then loads
 * the appointment through AppointmentService, stores it, sets appointmentLoaded and calls
 * onContentReady. onContentReady picks one display: a notes web page, a single PDF, a details
 * fragment listing several PDFs, a web AVS, or the plain details fragment. markAvsAlertViewed
 * records that the summary was opened, and onStatementClicked opens a PDF picked in the details
 * fragment.
 */
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2022;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.pdfviewer.PdfFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.EncryptionUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfScrollChangeListener;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.appointments.Models.AvsPdf;
import epic.mychart.android.library.appointments.Models.PastAppointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.customviews.PdfViewerActivity;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class AppointmentAfterVisitSummaryActivity extends TitledMyChartActivity implements
        PastAppointmentDetailFragment.OnStatementClickListener,
        IOnPdfScrollChangeListener,
        IRemoteOrganizationSupport
{
    /**
     * These keys serve both as intent extra keys and as saved-state bundle keys, so createIntent,
     * saveState, loadState and onCreate must agree on them.
     */
    private static final String APPOINTMENT_KEY = "epic.mychart.android.library.appointments$Appointment";
    private static final String APPOINTMENT_ORG_KEY = "epic.mychart.android.library.appointments$AppointmentOrg";

    View loadingView;
    PastAppointmentDetailFragment detailsFragment;
    PdfFragment pdfFragment;
    View rootView;
    TextView warningMessage;
    /**
     * Set true once onContentReady has chosen a display; it backs isContentLoaded.
     */
    boolean avsShown;

    /**
     * Set true only when the service call succeeds; it backs isContentAvailable.
     */
    boolean appointmentLoaded;

    @Nullable
    String appointmentId;

    OrganizationInfo organizationInfo;

    @Nullable
    PastAppointment appointment;

    /**
     * csn, h2gOrgId and submode are filled only from the deep-link queryparameters extra in
     * onCreate and are never written to saved state.
     */
    @Nullable
    String csn;

    @Nullable
    String h2gOrgId;

    @Nullable
    String submode;


//region Intent creation

    /**
     * Returns an intent for launching the AppointmentAfterVisitSummaryActivity.
     *
     * @param context              The context creating the intent.
     * @param appointmentId        The ID of the appointment to show the AVS for.
     * @param proxyUserIndex       The index of the proxy user for the appointment. An index of 0 indicates the patient.
     *                             A null value indicates to use the current active index.
     */
    public static Intent createIntent(Context context, String appointmentId, @Nullable Integer proxyUserIndex)
    {
        if (context == null) { return null; }
        // A null proxyUserIndex means the currently active proxy index. The index is used only for
        // the security check below and is not put into the intent.
        int index = (proxyUserIndex == null ? ProxyUser.getActiveIndex() : proxyUserIndex);

        // Returns null when the patient at that index lacks past-appointment security, so callers
        // must handle a null intent.
        if (!BaseFeatureType.PAST_APPOINTMENT.isSecurityEnabled(ProxyUser.getCurrentUserOrDefault().getPatientAt(index)))
        {
            return null;
        }
        OrganizationInfo organizationInfo = new OrganizationInfo();
        // Intents built here mark the organization as not external through its text setter.
        organizationInfo.setExternalFromText("false");

        Intent intent = new Intent(context, AppointmentAfterVisitSummaryActivity.class);
        intent.putExtra(APPOINTMENT_KEY, appointmentId);
        intent.putExtra(APPOINTMENT_ORG_KEY, organizationInfo);

        return intent;
    }
//endregion

//region Lifecycle callbacks

    @Nullable
    @Override
    public Object getRetainedState()
    {
        return null; //No retained state required at this time
    }

    @Override
    public boolean handleRetainedObject(@Nullable Object object)
    {
        return false; //No retained state required at this time
    }

    @Override
    public int getLayoutResource()
    {
        return R.layout.wp_apt_avs_activity;
    }

    @Override
    public void initialize()
    {
        setTitle(getResources().getString(R.string.wp_after_visit_summary));

        rootView = findViewById(R.id.wp_root);
        loadingView = findViewById(R.id.wp_appointment_loading);
        warningMessage = findViewById(R.id.wp_avs_warning_message);

        // Without a theme for the current organization, the layout's own colors are kept.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();

        if (theme == null)
        {
            return;
        }

        int backgroundColor = theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR);
        int warningAndButtonColor = theme.getBrandedColor(this, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR);

        rootView.setBackgroundColor(backgroundColor);
        warningMessage.setBackgroundColor(warningAndButtonColor);
    }

    @Override
    public void loadState(Bundle savedInstanceState)
    {
        appointmentId = savedInstanceState.getString(APPOINTMENT_KEY);
        organizationInfo = savedInstanceState.getParcelable(APPOINTMENT_ORG_KEY);
    }

    @Override
    public void saveState(Bundle state)
    {
        // Saves the loaded appointment's DAT and organization when there is one; otherwise it
        // echoes the launch intent's extras. A deep-link launch carries neither extra, so null
        // values are saved in that case.
        if (appointment != null)
        {
            state.putString(APPOINTMENT_KEY, appointment.getDat());
            state.putParcelable(APPOINTMENT_ORG_KEY, appointment.getOrganizationInfo());
        }
        else if (getIntent() != null)
        {
            state.putString(APPOINTMENT_KEY, getIntent().getStringExtra(APPOINTMENT_KEY));
            state.putParcelable(APPOINTMENT_ORG_KEY, getIntent().getParcelableExtra(APPOINTMENT_ORG_KEY));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent currentIntent = getIntent();
        String remoteOrgName = null;
        // Deep-link launches carry a queryparameters list. Names match case-insensitively, unknown
        // names are ignored, and a repeated name keeps its last value.
        if (currentIntent != null && currentIntent.hasExtra("queryparameters"))
        {
            ArrayList<Parameter> arrayList = currentIntent.getParcelableArrayListExtra("queryparameters");
            for (Parameter parameter : arrayList)
            {
                String paramName = parameter.getName();
                if ("csn".equalsIgnoreCase(paramName))
                {
                    csn = parameter.getValue();
                }
                else if ("dat".equalsIgnoreCase(paramName))
                {
                    appointmentId = parameter.getValue();
                }
                else if ("h2g_org_id".equalsIgnoreCase(paramName))
                {
                    h2gOrgId = parameter.getValue();
                }
                else if ("remoteOrgName".equalsIgnoreCase(paramName))
                {
                    remoteOrgName = parameter.getValue();
                }
                else if ("submode".equalsIgnoreCase(paramName))
                {
                    submode = parameter.getValue();
                }
            }
        }

        // An h2g_org_id parameter builds the organization from that ID and remoteOrgName. It takes
        // precedence over the saved organization below.
        if (h2gOrgId != null)
        {
            organizationInfo = new OrganizationInfo(h2gOrgId, remoteOrgName, true);
        }

        // Saved state only fills in what the deep link did not supply.
        if (savedInstanceState != null)
        {
            if (appointmentId == null)
            {
                appointmentId = savedInstanceState.getString(APPOINTMENT_KEY);
            }
            if (organizationInfo == null)
            {
                organizationInfo = savedInstanceState.getParcelable(APPOINTMENT_ORG_KEY);
            }
        }
        // Falls back to a default OrganizationInfo so later isExternal and getOrganizationID calls
        // have an object to work on.
        if (organizationInfo == null)
        {
            organizationInfo = new OrganizationInfo();
        }

        // With neither an ID nor a CSN there is nothing to load. finish() only schedules closing,
        // so the fragment cleanup below still runs.
        if (appointmentId == null && csn == null)
        {
            finish();
        }

        // Remove any content fragment left over in the content container.
        removeContentFragment();
    }

//endregion

//region Content callbacks

    @Override
    public boolean isContentLoaded()
    {
        return avsShown;
    }

    @Override
    public boolean isContentAvailable()
    {
        return appointmentLoaded;
    }

    @Override
    public void onContentReady()
    {
        // Does nothing until an appointment is loaded, and avsShown stays false in that case.
        if (appointment != null)
        {
            markAvsAlertViewed();
            loadingView.setVisibility(View.GONE);


            boolean moFeatureAvailable = ProxyUser.isFeatureAvailable(EpicServicesAvailable2018.MO_HAPPYTOGETHER);
            // hasPdf needs at least one PDF and available clinical information. hasAvsContent
            // needs no PDF, an MO AVS and the MO_HAPPYTOGETHER service. Example: one PDF plus an
            // MO AVS gives hasPdf true and hasAvsContent false, so the PDF wins.
            final boolean hasPdf = (appointment.getAvsPdfs() != null && appointment.getAvsPdfs().size() > 0
            && appointment.isClinicalInformationAvailable());

            // Check for AVS content; if we have PDF, don't use AVS content, default to PDF
            boolean hasAvsContent =  (!hasPdf && appointment.hasMoAvs() && moFeatureAvailable);

            // The notes submode is checked first and overrides both the PDF and the AVS choice.
            // The notes page is told whether AVS content is absent.
            if (submode != null && submode.equals("notes") && moFeatureAvailable)
            {
                Intent notesIntent = AppointmentWebIntents.createNotesIntent(this, organizationInfo, appointment.getCsn(), !hasAvsContent, appointment.isPastAdmission());
                // When no notes intent can be built, the method returns before avsShown is set,
                // and the activity stays open with the loading view already hidden.
                if(notesIntent == null){
                    return;
                }
                startActivity(notesIntent);
                finish();
            }
            else if (hasPdf)
            {
                // Exactly one PDF is shown directly. Two or more go to the details fragment, whose
                // statement clicks arrive in onStatementClicked.
                if(appointment.getAvsPdfs().size() == 1){

                    AvsPdf avsPdf = appointment.getAvsPdfs().get(0);
                    // External organizations pass an empty document ID to the viewer.
                    String documentId = organizationInfo.isExternal() ? "" : avsPdf.getDocumentId();

                    // With the download service the PDF opens in PdfViewerActivity and this screen
                    // closes. Otherwise it is embedded here, with a warning banner and the file
                    // name as title.
                    if(ProxyUser.isFeatureAvailable(EpicServicesAvailable2022.ENCOUNTER_SUMMARY_PDF_DOWNLOAD)){
                        startActivity(PdfViewerActivity.createIntent(this, avsPdf.getFileBlob(), avsPdf.getFileName(),true, true, documentId,
                                CustomStrings.getStringValue(this, CustomStrings.StringType.AVS_PDF_WARNING_HEADER)));
                        finish();
                    } else {
                        // setup fragment
                        if (pdfFragment == null && !isDestroyed())
                        {
                            // The null check keeps a second fragment from being added if
                            // onContentReady runs again, and the isDestroyed check avoids a
                            // transaction on a destroyed activity.
                            pdfFragment = PdfFragment.newInstance(this, appointment.getAvsPdfs().get(0).getFileBlob(), null, true);
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.add(R.id.avs_pdf_content, pdfFragment);
                            // commitAllowingStateLoss lets the add go through when this is reached
                            // from the asynchronous load after state was saved.
                            // executePendingTransactions attaches the fragment at once.
                            fragmentTransaction.commitAllowingStateLoss();
                            fragmentManager.executePendingTransactions();
                        }
                        warningMessage.setText(CustomStrings.getStringValue(this, CustomStrings.StringType.AVS_PDF_WARNING_HEADER));
                        warningMessage.setVisibility(View.VISIBLE);

                        // set title to PDF title
                        setTitle(appointment.getAvsPdfs().get(0).getFileName());

                        // clear the root background color
                        rootView.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
                else
                {
                    // Same add-once pattern as the single-PDF fragment: multiple PDFs are listed
                    // by the details fragment.
                    if (detailsFragment == null && !isDestroyed()) {
                        detailsFragment = PastAppointmentDetailFragment.newInstance(appointment);
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.add(R.id.avs_pdf_content, detailsFragment);
                        fragmentTransaction.commitAllowingStateLoss();
                        fragmentManager.executePendingTransactions();
                    }
                }
            }
            else if (hasAvsContent) { // Determined earlier has at least one MO AVS
                // The web AVS replaces this screen, so the activity finishes after starting it.
                startActivity(AppointmentWebIntents.createAfterVisitSummaryIntent(this, appointment, appointment.isPastAdmission(), organizationInfo, submode));
                finish();
            }
            else //There is no PDF and no MO AVS were returned.  Show the details fragment.
            {
                // Fallback when there is neither a qualifying PDF nor a usable MO AVS, for example
                // PDFs present but clinical information unavailable.
                if (detailsFragment == null && !isDestroyed())
                {
                    detailsFragment = PastAppointmentDetailFragment.newInstance(appointment);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(R.id.avs_pdf_content, detailsFragment);
                    fragmentTransaction.commitAllowingStateLoss();
                    fragmentManager.executePendingTransactions();
                }
            }
            // Reached after every branch except the early return for a missing notes intent,
            // including branches that have just called finish().
            avsShown = true;
        }
    }
    private void showDetailsUnavailableAlert(@Nullable OrganizationInfo organizationInfo, boolean finishOnClose)
    {
        // Picks one of four messages: self or proxy, each with or without the organization name.
        // Proxy applies when the current user is not a patient or the active index is not 0, and
        // the named variants are used only for a non-blank organization name.
        if(ProxyUser.getCurrentUserOrNull().isPatient() && ProxyUser.getActiveIndex() == 0){
            if (organizationInfo != null && !StringUtils.isNullOrWhiteSpace(organizationInfo.getOrganizationName()))
            {
                showCancelableDialog(getBaseContext().getString(R.string.wp_alert_message_appt_details_not_available_org,
                        organizationInfo.getOrganizationName()), getBaseContext().getString(R.string.wp_alert_title_details_not_available),
                        finishOnClose,
                        false);
            }
            else
            {
                showAlert(R.string.wp_alert_message_appt_details_not_available,
                        R.string.wp_alert_title_details_not_available,
                        finishOnClose, false);
            }


        }else{
            if (organizationInfo != null && !StringUtils.isNullOrWhiteSpace(organizationInfo.getOrganizationName()))
            {
                // The proxy message with an organization also names the active patient by
                // nickname.
                showCancelableDialog(getBaseContext().getString(R.string.wp_alert_message_appt_details_not_available_org_proxy,
                        organizationInfo.getOrganizationName(), ProxyUser.getActivePatient().getNickname()), getBaseContext().getString(R.string.wp_alert_title_details_not_available),
                        finishOnClose,
                        false);
            }
            else
            {

                showCancelableDialog(getBaseContext().getString(R.string.wp_alert_message_appt_details_not_available_proxy), getBaseContext().getString(R.string.wp_alert_title_details_not_available),
                        finishOnClose,
                        false);
            }


        }
    }
    @Override
    public void onContentUnavailable()
    {
        // The requested ID is captured so the callback can write it back as the loaded
        // appointment's DAT.
        final String requestedAppointmentId = appointmentId;
        // Without either identifier no request is made and the screen stays on its loading view.
        if (requestedAppointmentId == null && csn == null) {
            return;
        }
        // Load the past appointment details
        AppointmentService.loadPastAppointmentDetails(requestedAppointmentId, csn, organizationInfo, h2gOrgId, new AppointmentService.PastAppointmentListener()
        {
            @Override
            public void onPastAppointmentLoaded(PastAppointment pastAppointment)
            {
                // An external-organization result with neither CSN nor DAT cannot be shown, so the
                // unavailable alert is raised with finishOnClose set and the appointment is not
                // stored.
                if (organizationInfo != null && organizationInfo.isExternal() && StringUtils.isNullOrWhiteSpace(pastAppointment.getCsn()) && StringUtils.isNullOrWhiteSpace(pastAppointment.getDat()))
                {
                    showDetailsUnavailableAlert(AppointmentAfterVisitSummaryActivity.this.organizationInfo, true);
                    return;
                }
                // Use the appointment ID as the DAT for the appointment.
                if (!StringUtils.isNullOrWhiteSpace(requestedAppointmentId))
                {
                    pastAppointment.setDat(requestedAppointmentId);
                }
                pastAppointment.setIsSkipped(true);
                appointment = pastAppointment;
                // The activity's organization takes priority over the one in the response. The
                // response's organization is used only when the activity has none, and a default
                // object covers both being null.
                if(organizationInfo != null) {
                    pastAppointment.setOrganizationInfo(organizationInfo);
                } else {
                    organizationInfo = pastAppointment.getOrganizationInfo();
                }

                if(organizationInfo == null){
                    organizationInfo = new OrganizationInfo();
                }
                // appointmentLoaded is set before onContentReady so isContentAvailable reports
                // true from this point. onContentReady is then called directly from the callback.
                appointmentLoaded = true;
                onContentReady();
            }

            @Override
            public void onError(ServiceResponse response)
            {
                // Any service error shows the unavailable alert with finishOnClose set.
                showDetailsUnavailableAlert(AppointmentAfterVisitSummaryActivity.this.organizationInfo, true);
            }
        });
    }
//endregion

//region Private helpers

    /**
     * Marks the AVS alert as having been viewed, storing it locally if "RECENT_ENCOUNTER_ALERT" is not available,
     * and refreshes the alerts for the active patient.
     */
    private void markAvsAlertViewed()
    {
        // Local bookkeeping runs only when RECENT_ENCOUNTER_ALERT is not available. The alert
        // refresh at the end runs in both cases.
        if(!ProxyUser.isFeatureAvailable(EpicServicesAvailable2018.RECENT_ENCOUNTER_ALERT))
        {
            // Mark alert as having been viewed
            String alertViewedKey = EncryptionUtil.scrambleAES(
                    WebServer.currentServer.getOrgId()
                            + "-" + ProxyUser.getCurrentUserOrDefault().accountId
                            + "-" + ProxyUser.getActivePatientOrDefault().getAccountId()
                            + "-AVS_Alert_Viewed"
            );
            // The set is stored under a scrambled key built from the server org ID, the user's
            // account and the active patient's account, so each user-patient pair keeps its own
            // list. It is copied before adding so the set read back is not changed in place.
            Set<String> previouslyViewedAlerts = AppPreferences.getStringSet(alertViewedKey);
            Set<String> updatedViewedAlerts = new HashSet<>(previouslyViewedAlerts);
            // The requested appointment ID is preferred, and the loaded appointment's DAT is the
            // fallback.
            String avsAppointmentId = !StringUtils.isNullOrWhiteSpace(appointmentId) ? appointmentId
                    : (appointment != null ? appointment.getDat() : null);
            String viewedAvsAlertId = avsAppointmentId;
            // External organizations get their organization ID appended to the alert ID.
            if (organizationInfo != null && organizationInfo.isExternal())
            {
                // Example: ID A1 at external organization X is stored as A1-X, while at a
                // non-external organization it is stored as A1.
                viewedAvsAlertId = avsAppointmentId + "-" + organizationInfo.getOrganizationID();
            }
            // A blank ID stores nothing, but the alert refresh below still happens.
            if (!StringUtils.isNullOrWhiteSpace(avsAppointmentId))
            {
                updatedViewedAlerts.add(viewedAvsAlertId);
                AppPreferences.putStringSet2(alertViewedKey, updatedViewedAlerts);
            }
        }
        // Refresh alert cards
        AlertManager.getInstance().refreshPatient(this, ProxyUser.getActivePatient());
    }

    /**
     * Removes any existing fragment from the content container.
     */
    private void removeContentFragment()
    {
        // Called from onCreate before any fragment is added. A fragment restored into
        // avs_pdf_content by the fragment manager would otherwise remain while pdfFragment and
        // detailsFragment are null, and onContentReady would add a second one on top.
        // executePendingTransactions finishes the removal before onCreate continues.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.avs_pdf_content);
        if (fragment != null && !isDestroyed())
        {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commit();
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    @Override
    public void onScrollChanged(int y)
    {
        // Collapses the app bar with animation the first time the PDF is scrolled down from the
        // top. Once customFlag is set, later calls here do not collapse it again.
        if (appBarLayout != null && toolbar != null && y > 0 && !customFlag) {
            customFlag = true;
            appBarLayout.setExpanded(false, true);
        }
    }

    @Override
    public boolean supportsH2GLaunchContext() {
        return true;
    }

    @Override
    public void onStatementClicked(int index)
    {
        // Requires a loaded appointment and an index inside its PDF list. The details fragment
        // that reports these clicks is only added once appointment is set.
        AvsPdf pdf = appointment.getAvsPdfs().get(index);
        String remoteOrgId = organizationInfo.isExternal() ? "" : pdf.getDocumentId();
        Intent intent;
        // This check reads the current server's features, not ProxyUser as onContentReady does.
        // Without the feature, the PDF opens in a ComponentActivity hosting a PdfFragment. This
        // screen stays open in both cases.
        if(WebServer.currentServer.isFeatureAvailable(SupportedFeature.ENCOUNTER_SUMMARY_PDF_DOWNLOAD)) {
            intent = PdfViewerActivity.createIntent(this, pdf.getFileBlob(), pdf.getFileName(), true, true, remoteOrgId,
                    CustomStrings.getStringValue(this, CustomStrings.StringType.AVS_PDF_WARNING_HEADER));
        } else {
            intent = ComponentActivity.createIntent(this, PdfFragment.newInstance(this, pdf.getFileBlob(), null, true));
        }
        startActivity(intent);
    }
//endregion
}
