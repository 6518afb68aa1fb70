/*
 * Lets a patient cancel an appointment, either directly, where the server cancels it, or by
 * sending a cancel request message. onCreate reads the appointment and the requested mode from the
 * intent extras, checks security points and sets result 0; initialize caches views, binds the
 * appointment details and wires listeners. For a direct cancel, the linked-appointments service is
 * fetched, and its handler calls onContentReady, which shows cancel reasons and related
 * appointments. cancelAppointmentIds is shared state: it is filled in onContentUnavailable or
 * populateLinkedAppointments, written into the cancel request XML, and handed back to the caller
 * in the result extras with code 101 or 102.
 */
package epic.mychart.android.library.appointments;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.mychartweb.WebViewUtil;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.AuditUtil;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.ListUtil;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.CancelReason;
import epic.mychart.android.library.appointments.Models.LinkedAppointments;
import epic.mychart.android.library.appointments.Services.CancelAppointmentResponse;
import epic.mychart.android.library.customactivities.ActivityEdgeToEdgeKt;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.ObjectContainer;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.customviews.ChoiceDialogController;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.general.AuditLogEntry;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.RefusalNameHelper;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.messages.MessageLengthFilter2;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.sharedmodel.DataPayload;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.AuditLogManager;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.timer.IdleTimer;
import epic.mychart.android.library.utilities.XmlStreamWriter;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements TextWatcher only so that typing in the comment box restarts the idle timer; the other
 * two callbacks are left empty.
 */
public class CancelAppointmentActivity extends TitledMyChartActivity implements TextWatcher {

    // data containers
    private Appointment appointment;
    /**
     * Service response for direct cancels, holding the cancel reasons, whether a reason is
     * required, whether comments are allowed and any related appointments. It is null until a
     * linked load finishes or handleRetainedObject receives it, and getRetainedState hands it back
     * so it survives activity recreation.
     */
    private LinkedAppointments linkedAppointments;
    /**
     * Raw CancelReason objects behind the dropdown. After a blank leading entry is removed, index
     * i here matches dropdown item i, which performCancel relies on when it looks up the selected
     * reason.
     */
    private List cancelReasons;

    // view individuals
    private View loadingDialog;
    /**
     * Form container, kept hidden behind loadingDialog until content is shown.
     */
    private View cancelViews;
    /**
     * Wraps the reason TextView as a choice list; its selected index is -1 while nothing is
     * chosen.
     */
    private ChoiceDialogController reasonsDropdown;
    private EditText messageBody;
    private CoreButton cancelButton;
    private LinearLayout linkedAppointmentsRoot;
    private LinearLayout linkedAppointmentsRowContainer;
    private TextView linkedAppointmentsHeader;
    private ImageView reasonsChevron;
    private TextView cancelPretext;

    // global data
    private final ArrayList<String> cancelAppointmentIds = new ArrayList<>();
    /**
     * True only when the caller asked for a direct cancel and the user or appointment allows it.
     * It picks the service path, whether reasons load and whether the comment is prefixed with a
     * proxy notice.
     */
    private boolean isDirectCancel; // Direct-cancel vs. Cancel Request
    /**
     * Set by either linked-appointment handler once a response has been parsed.
     */
    private boolean linkedLoaded;
    /**
     * Set only when handleRetainedObject receives a non-null object, and never cleared afterwards.
     */
    private boolean hasLinkedData;
    /**
     * Marks that saved state was loaded. Together with hasLinkedData it lets isContentAvailable
     * skip a new linked-appointments fetch.
     */
    private boolean wasRestored;
    /**
     * Only onContentReady sets this. In the request flow onContentUnavailable shows the form
     * without setting it.
     */
    private boolean loadComplete;
    /**
     * Reason to reselect in onContentReady; -1 means none. It comes from saved state after
     * recreation.
     */
    private int selectedReasonIndex = -1;

    /*
        Results set for the caller:
        0       The appointment was not canceled
        101     The appointment was canceled or the cancel request was sent
        102     The cancel attempt failed
     */
    public static Intent createIntent(Context context, Appointment appointment, boolean isDirectCancel) {
        // The boolean is only a request: onCreate still combines it with the security point and
        // the appointment flags before isDirectCancel is set.
        Intent intent = new Intent(context, CancelAppointmentActivity.class);
        intent.putExtra("extras_appointment", appointment);
        intent.putExtra("extras_isDirCancel", isDirectCancel);
        return intent;
    }

    //region OVERRIDE METHODS
    @Override
    public void loadState(Bundle state) {
        // Bundle.getInt yields 0 when the key is absent. A saved -1 (no dropdown or no selection)
        // comes back as -1.
        selectedReasonIndex = state.getInt("PARCEL_SELECTEDREASON");
        wasRestored = true;
    }

    @Override
    public void saveState(Bundle outState) {
        // Before initialize has run the dropdown is null, so -1 (no selection) is saved instead.
        outState.putInt("PARCEL_SELECTEDREASON", reasonsDropdown != null ? reasonsDropdown.getSelectedIndex() : -1);
    }

    @Override
    public boolean handleRetainedObject(Object object) {
        // Returns true only when linked data was handed over; with a null object the return value
        // is whatever hasLinkedData already holds.
        if (object != null) {
            linkedAppointments = (LinkedAppointments) object;
            hasLinkedData = true;
        }
        return hasLinkedData;
    }

    @Override
    public void initialize() {
        // Cache references
        loadingDialog = findViewById(R.id.wp_cancelAppt_loadingDialog);
        cancelViews = findViewById(R.id.wp_cancel_views);
        TextView reasonTextView = (TextView) findViewById(R.id.CancelAppt_Reasons);
        // The string resource is the placeholder text shown while no reason is selected.
        reasonsDropdown = new ChoiceDialogController(reasonTextView, R.string.wp_cancelappt_selectcancelreason);
        cancelPretext = (TextView) findViewById(R.id.CancelAppt_CancelPretext);
        reasonsChevron = (ImageView) findViewById(R.id.wp_cancel_appt_reasons_chevron);
        messageBody = (EditText) findViewById(R.id.CancelAppt_MessageBody);
        messageBody.setBackgroundResource(R.drawable.wp_text_area_border);
        messageBody.addTextChangedListener(this);
        cancelButton = (CoreButton) findViewById(R.id.CancelAppt_CancelButton);
        linkedAppointmentsRoot = (LinearLayout) findViewById(R.id.wp_linked_appointments_root);
        linkedAppointmentsHeader = (TextView) findViewById(R.id.wp_linked_appointments_header_label);
        linkedAppointmentsRowContainer = (LinearLayout) findViewById(R.id.wp_linked_appointments_row_container);

        // set themed control colors
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // Without an organization theme the layout's own colors stay in place.
        if(theme != null) {
            cancelViews.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
            reasonsDropdown.getTextView().setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
            linkedAppointmentsHeader.setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
        }

        // Bind the view with data
        bindAppointmentDetails();

        setupListeners();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.wp_apt_cancel_appointment;
    }

    @Override
    public void onCreate(Bundle state) {
        // Extras are read after the superclass setup. appointment stays null if the intent carried
        // no extras.
        super.onCreate(state);

        boolean dirCancel = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appointment = extras.getParcelable("extras_appointment");
            dirCancel = extras.getBoolean("extras_isDirCancel");
        }

        //if the end-user has the direct cancel security point or the appointment is From an external source, and the appt is direct cancel allowed
        boolean isDirCancelAllowedFromPatient =
                MyChartPerson.hasSecurityPoint("APPTDIRCANCEL", ProxyUser.getActivePerson());
        // An external appointment can be canceled directly without the patient's direct-cancel
        // security point, as long as the appointment itself allows direct cancel.
        boolean directCancelAllowedFromExternalInstitution = appointment.isExternal() && appointment.isDirectCancelAllowed();
        // Example: the patient lacks APPTDIRCANCEL, the appointment is external and allows direct
        // cancel, and the caller passed true, so the result is a direct cancel. If the caller
        // passed false, the result is always a request.
        isDirectCancel = (isDirCancelAllowedFromPatient || directCancelAllowedFromExternalInstitution) &&  dirCancel;

        // Close this activity if the user has neither cancel security point for a cancelable internal appointment
        if(!(MyChartPerson.hasSecurityPoint("APPTCANCEL", ProxyUser.getActivePerson()) ||
                MyChartPerson.hasSecurityPoint("APPTDIRCANCEL",
                        ProxyUser.getActivePerson())) &&
                !appointment.isExternal() &&
                (appointment.isDirectCancelAllowed() || appointment.isCancelAllowed())) {

            // Returning here skips the setResult and edge-to-edge setup below. The screen closes
            // only for an internal, cancelable appointment when the user holds neither APPTCANCEL
            // nor APPTDIRCANCEL.
            finish();
            return;
        }

        // Set action result to RESULT_CANCELED until appointment is canceled
        setResult(RESULT_CANCELED, new Intent());

        // Hands the status bar, action bar, root, main layout and form views to the edge-to-edge
        // helper so insets are applied to them.
        ActivityEdgeToEdgeKt.configureEdgeToEdge(this,
                findViewById(R.id.wp_sudo_status_bar),
                findViewById(R.id.wp_sudo_action_bar),
                findViewById(R.id.wp_root_component_view),
                findViewById(R.id.wp_main_layout_view),
                findViewById(R.id.wp_cancel_views));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key logs a "did not cancel" audit entry of the direct-cancel log type whatever
        // the mode, then falls through to the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AuditLogEntry auditLogEntry = new AuditLogEntry(AuditUtil.LogType.AppointmentDirCancel, AuditUtil.CommandActionType.Put, "did not cancel");
            AuditLogManager.log(auditLogEntry);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onContentReady() {
        // Only the direct flow shows reasons, because showCancelReasons dereferences
        // linkedAppointments, which is set just before this call or retained.
        if(isDirectCancel) {
            showCancelReasons();
        }

        loadingDialog.setVisibility(View.GONE);
        cancelViews.setVisibility(View.VISIBLE);
        // Reapplies a restored selection; on a fresh start the index is -1, so nothing is
        // selected.
        reasonsDropdown.select(selectedReasonIndex);

        loadComplete = true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * The user is typing a comment, so the inactivity timer starts over.
     */
    @Override
    public void afterTextChanged(Editable s) {
        IdleTimer.restartTimer();
    }

    @Override
    public void onContentUnavailable() {
        // Cleared before refilling, so a repeated call does not add the same IDs twice.
        cancelAppointmentIds.clear();

        if (isDirectCancel) {
            //on direct cancellation, look for linked appointments
            loadLinkedAppointments();
        } else {
            // In the request flow nothing needs fetching, so the form is shown right away.
            loadingDialog.setVisibility(View.GONE);
            cancelViews.setVisibility(View.VISIBLE);

            // Example: an appointment with three component appointments yields three IDs, the
            // components' own values, without the parent's.
            if (appointment.hasComponentAppointments()) {
                List appointmentIds = ListUtil.map(appointment.getComponentAppointments(), new ListUtil.IMapping<Appointment, String>() {
                    @Override
                    public String map(Appointment appointment) {
                        // getDat supplies the identifier that is sent in the request and returned
                        // to the caller.
                        return appointment.getDat();
                    }
                });
                cancelAppointmentIds.addAll(appointmentIds);
            } else {
                cancelAppointmentIds.add(appointment.getDat());
            }
        }
    }

    @Override
    public boolean isContentLoaded() {
        // Reports true only after onContentReady has run.
        return loadComplete;
    }

    @Override
    public boolean isContentAvailable() {
        // Content counts as available only when nothing must be fetched: a restored direct cancel
        // that got retained linked data, or a direct cancel whose linked load finished. Anything
        // else sends the flow to onContentUnavailable.
        return (isDirectCancel && ((hasLinkedData && wasRestored) || linkedLoaded));
    }

    @Override
    public Object getRetainedState() {
        // Returns the linked data, or null if none has loaded yet, so it can be passed back
        // through handleRetainedObject after recreation.
        return linkedAppointments;
    }
    //endregion

    private void validateAndCancel() {
        // Ignores taps until the linked data is present, since linkedAppointments
        // and cancelReasons are still unset before that.
        if (isDirectCancel && linkedAppointments == null) {
            return;
        }

        if (isDirectCancel) {
            // Example: the server requires a reason and the dropdown reads -1, so a message is
            // shown and no request is sent. With a reason chosen, the cancel proceeds.
            int selectedIndex = reasonsDropdown.getSelectedIndex();
            if (linkedAppointments.getCancelReasonRequired() && selectedIndex == -1) {
                showMessageWithoutTitle(R.string.wp_cancelappt_reasonrequiredmsg);
                return;
            }
        }

        // Request-flow cancels, and direct cancels that pass the check, go straight to sending.
        performCancel();
    }

    private void performCancel() {
        // An empty id is sent as an empty Reason element when no reason is chosen or the flow is a
        // request.
        String id = "";
        String comment = messageBody.getText().toString();
        if (isDirectCancel) {
            if (reasonsDropdown.getSelectedIndex() != -1) {
                // The dropdown index maps directly into cancelReasons, because the dropdown items
                // were built from that same list after the blank entry was removed.
                CancelReason cancelReason = (CancelReason) cancelReasons.get(reasonsDropdown.getSelectedIndex());
                id = cancelReason.getObjectId();
            }

            // When the server disallows comments, any typed text is dropped; the comment box stays
            // hidden in that case anyway.
            if (!linkedAppointments.getAllowComments()) {
                comment = "";
            }
        }
        else {
            // Add in a disclaimer message if needed - located at the top of the message body.
            if(ProxyUser.getCurrentUserOrDefault().getProxyContextActive() && !WebServer.getCurrent().isCentralEnabled()) {
                comment = getString(R.string.wp_compose_messagesentbyproxynotice, ProxyUser.getCurrentUserOrDefault().getFullname(), RefusalNameHelper.getLegalOrFullName(ProxyUser.getActivePatientOrDefault())) + "\n\n" + comment;
            }
        }

        // The task shows a canceling message. writeXml receives the raw response string and passes
        // it to handleCancelResult, while service failures arrive in acceptLogger and are shown
        // with the false flag.
        CustomAsyncTask asyncTask = new CustomAsyncTask(this, getString(R.string.wp_appointment_canceling), false, new XmlStreamWriter() {
            @Override
            public void writeXml(Object result) {
                onCancelResponse((String)result);
            }

            public void onCancelResponse(String xml) {
                handleCancelResult(xml);
            }

            @Override
            public void acceptLogger(ServiceResponse serviceResponse) {
                showError(serviceResponse, false);
            }
        });

        // Direct cancels and cancel requests go to different service paths but carry the same
        // request body.
        String path = isDirectCancel ? "cancelAppointment" : "cancelAppointmentRequest";

        // If writing the XML throws, buildCancelRequest shows the error and returns an empty
        // string.
        String xml = buildCancelRequest(id, comment);

        asyncTask.executeXmlRequest(path, xml, ProxyUser.getActiveIndex());
    }

    /**
     * Builds a CancelAppointment document in the 2010 service namespace. It lists every ID from
     * cancelAppointmentIds, then the reason, comment, external flag, organization and
     * separate-messages flag.
     */
    private String buildCancelRequest(String reason, String comment) {
        String xml = "";
        try {
            XmlWriter requestXml = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2010_Service);
            requestXml.startDocumentUtf8();
            requestXml.startTag("CancelAppointment");

            // all of the appointments that should be canceled
            requestXml.startTag("Appointments");
            // One AppointmentToRequestCancel element per collected ID, in list order. An empty
            // list gives an empty Appointments element.
            for (String cancelAppt : cancelAppointmentIds) {
                requestXml.startTag("AppointmentToRequestCancel");
                requestXml.writeElement("Dat", cancelAppt);
                requestXml.endTag("AppointmentToRequestCancel");
            }
            requestXml.endTag("Appointments");

            requestXml.writeElement("Reason", reason);
            requestXml.writeElement("Comment", comment);
            requestXml.writeElement("IsExternal", Boolean.toString(appointment.isExternal()));
            requestXml.writeElement("OrganizationId", appointment.getOrganizationInfo().getOrganizationID());
            // SeparateMessages is "true" exactly when the appointment has component appointments.
            requestXml.writeElement("SeparateMessages", Boolean.toString(appointment.hasComponentAppointments()));

            // Only requests carry a subject line, because they are sent as messages.
            if (!isDirectCancel) {
                requestXml.writeElement("CancellationSubject", getString(R.string.wp_appointment_cancel_request_subject));
            }

            requestXml.endTag("CancelAppointment");
            requestXml.endDocument();
            xml = requestXml.toString();
        } catch (Exception e) {
            ServiceResponse response = new ServiceResponse();
            response.setException(e);
            showError(response, false);
        }
        return xml;
    }

    private void handleCancelResult(String xml) {
        // A null response string skips parsing and goes to the generic error and audit branch at
        // the end.
        if (xml != null) {
            // The reply is read from its "boolean" element into CancelAppointmentResponse, whose
            // success flag chooses the branch below.
            CancelAppointmentResponse cancelResponse = XmlUtils.parseElement(xml, "boolean", CancelAppointmentResponse.class);
            Intent data = new Intent();
            // Both outcomes return the IDs that were sent and the mode, so the caller can update
            // its own list.
            data.putExtra("extras_canceled_appts", cancelAppointmentIds);
            data.putExtra("extras_isDirCancel", isDirectCancel);
            if (cancelResponse.getSuccess()) {
                // Resets the appointment location monitoring flag to false once the cancel
                // succeeds.
                AppointmentLocationManager.setMonitoringStarted(false);
                setResult(101, data);

                if (isDirectCancel) {

                    if (appointment.isUpcomingEd()) {
                        Toast.makeText(this, R.string.wp_visit_cancelled_direct_popup_message, Toast.LENGTH_LONG).show();
                    } else {
                        // Example: a parent with three components picks the plural message for 3;
                        // a single appointment uses 1.
                        int cancelledCount = appointment.hasComponentAppointments() ? appointment.getComponentAppointments().size() : 1;
                        Toast.makeText(this, getResources().getQuantityString(R.plurals.wp_appointment_direct_cancellation_succeeded_alert_message, cancelledCount), Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(this, R.string.wp_cancelappt_requestcancelconfirm, Toast.LENGTH_LONG).show();
                }

                // After success the patient's alerts are refreshed, web views reloaded and the
                // caller told to clear just-scheduled details before the screen closes.
                AlertManager.getInstance().refreshPatient(this, ProxyUser.getActivePatient());

                // reload the web views
                WebViewUtil.reloadWebViews(this);

                //instruct the calling page to clear the just scheduled appointment details
                BroadcastManager.sendLocalBroadcast(this, "epic.mychart.android.library.broadcast.CancelAppointmentActivity#ACTION_CLEAR_JUST_SCHEDULED_DETAILS");

                //close the cancel request page
                finish();
            } else {
                // Result 102 tells the caller that the server rejected the cancel.
                setResult(102, data);

                // When the appointment has a display name, the dialog offers to call. That name is
                // what callPhoneNumber receives, and dismissing the dialog by any button closes
                // the screen.
                if (appointment != null && appointment.hasDisplayName()) {
                    final String displayName = appointment.getDisplayName();
                    int callToCancel = appointment.isUpcomingEd() ?
                            R.string.wp_visit_cancel_phone_alert_message :
                            R.string.wp_futureappointment_calltocancel;

                    DialogUtil.showConfirmDialog(this,
                            null,
                            StringUtils.getBidiStringFromResources(this, callToCancel, displayName),
                            getString(R.string.wp_futureappointment_makecall),
                            getString(R.string.wp_futureappointment_donotmakecall),
                            new DialogUtil.ConfirmDialogCallback() {
                                @Override
                                public void onNegativeClick(DialogInterface dialog, int i) {
                                    // do nothing
                                }

                                @Override
                                public void onPositiveClick(DialogInterface dialog, int i) {
                                    TextViewUtil.callPhoneNumber(CancelAppointmentActivity.this, displayName);
                                }

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // dismiss the activity
                                    finish();
                                }
                            });
                } else {
                    // Without a display name, a failure alert is shown with wording chosen by
                    // whether this is an upcoming ED visit.
                    int dialogTitle = appointment.isUpcomingEd() ? R.string.wp_cancelvisit_attempt_failure_message : R.string.wp_cancelappt_attempt_failure_message;
                    showAlert(dialogTitle, R.string.wp_cancelappt_attempt_failure_title, true, new Object[0]);
                }
            }
        } else {
            // Reached only when no response string came back; the message wording again depends on
            // an upcoming ED visit.
            int errorString = appointment.isUpcomingEd() ? R.string.wp_visit_cancel_fail_generic : R.string.wp_cancelappt_failure;

            AuditLogManager.log(new AuditLogEntry(AuditUtil.LogType.AppointmentCancel, AuditUtil.CommandActionType.Put, "failed to cancel appointment"));
            showErrorDialog(errorString);
        }
    }

    /**
     * Either branch ends the same way: it stores linkedAppointments, sets linkedLoaded and calls
     * onContentReady. Errors here are shown with the true flag, unlike errors from the cancel
     * itself.
     */
    private void loadLinkedAppointments() {
        //make the service call to obtain the information for this appointment.
        String dat = appointment.getDat();

        if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2018.XORG_TELEHEALTH)) {
            loadLinkedAppointmentsFromService(dat);
        } else {
            CustomAsyncTask asyncTask = new CustomAsyncTask(this, new XmlStreamWriter() {
                @Override
                public void writeXml(Object result) {
                    handleLinkedAppointments((LinkedAppointments)result);
                }

                public void handleLinkedAppointments(LinkedAppointments t)
                {
                    linkedAppointments = t;
                    linkedLoaded = true;
                    onContentReady();
                }

                @Override
                public void acceptLogger(ServiceResponse serviceResponse) {
                    showError(serviceResponse, true);
                }
            });
            // The older service takes the appointment's identifier as its only parameter and maps
            // the reply onto the LinkedAppointments element.
            asyncTask.executeRequest("linkedAppointments", new String[] { dat }, LinkedAppointments.class, "LinkedAppointments");
        }
    }

    /**
     * The 2018 service returns a DataPayload whose message is itself XML, and the
     * LinkedAppointments element is parsed out of it.
     */
    private void loadLinkedAppointmentsFromService(String dat) {
        CustomAsyncTask asyncTask = new CustomAsyncTask(this, new XmlStreamWriter() {
            @Override
            public void writeXml(Object result) {
                handleDataPayload((DataPayload)result);
            }

            public void handleDataPayload(DataPayload t)
            {
                linkedAppointments = XmlUtils.parseElement(t.getMessage(), "LinkedAppointments", LinkedAppointments.class);
                linkedLoaded = true;
                onContentReady();
            }

            @Override
            public void acceptLogger(ServiceResponse serviceResponse) {
                showError(serviceResponse, true);
            }
        });
        // The namespace must be set before executeXmlRequest so the request goes to the 2018
        // service.
        asyncTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2018_Service);

        try {
            // If building the request XML throws, the error is shown and no request is sent.
            String xml = LinkedAppointments.buildRequestXml(dat, appointment.getOrganizationInfo());
            asyncTask.setResponseClass(DataPayload.class);
            asyncTask.executeXmlRequest("linkedAppointments", xml, ProxyUser.getActiveIndex());
        } catch(IOException e) {
            ServiceResponse response = new ServiceResponse();
            response.setException(e);
            showError(response, false);
        }
    }

    private void bindAppointmentDetails() {
        setTitle(BaseFeatureType.APPOINTMENTS_LIST.getName(this));

        String cancelWorkflowPretext = CustomStrings.getStringValue(this, CustomStrings.StringType.DIRECT_CANCEL_WORKFLOW_PRE_TEXT);
        // The organization's pre-text banner is hidden when it is blank or the appointment is
        // external.
        if (StringUtils.isNullOrWhiteSpace(cancelWorkflowPretext) || appointment.isExternal()) {
            cancelPretext.setVisibility(View.GONE);
        } else {
            cancelPretext.setText(cancelWorkflowPretext);
            cancelPretext.setVisibility(View.VISIBLE);
        }
        // Right-to-left locales force the banner's text direction.
        if (LocaleUtil.isRightToLeft(this)) {
            cancelPretext.setTextDirection(View.TEXT_DIRECTION_RTL);
        }

        TextView titleView = (TextView) findViewById(R.id.CancelAppt_ApptTitle);
        titleView.setText(appointment.getTypeDisplay().resolveString(this));

        TextView providerView = (TextView) findViewById(R.id.CancelAppt_ProviderName);
        // setOptionalText receives null when there is no primary provider.
        TextViewUtil.setOptionalText(providerView, appointment.getPrimaryProvider() != null ? appointment.getPrimaryProvider().getName() : null);

        TextView dateView = (TextView) findViewById(R.id.CancelAppt_DateLabel);
        String dateText;
        Date appointmentDateTime = appointment.getAdjustedDateTime();
        if (appointmentDateTime != null) {
            // An upcoming ED visit not yet in progress shows an "expected" day-and-month date;
            // otherwise a full date shows only when the appointment has a scheduled time, and no
            // date shows in any other case.
            if (appointment.isUpcomingEd() && !appointment.isInProgress()) {
                dateText = getString(R.string.wp_ed_visit_expected_date, DateUtil.formatDateInZone(this, appointmentDateTime, DateUtil.DateFormatType.DAY_IN_WEEK_AND_FULL_MONTH, appointment.getAppointmentTimeZone()));
            } else if (AppointmentDisplayManager.hasScheduledTime(appointment)) {
                dateText = DateUtil.formatDateInZone(this, appointmentDateTime, DateUtil.DateFormatType.FULL, appointment.getAppointmentTimeZone());
            } else {
                dateText = null;
            }

        } else {
            dateText = null;
        }
        TextViewUtil.setOptionalText(dateView, dateText);

        TextView timeTextView = (TextView) findViewById(R.id.CancelAppt_TimeLabel);
        String timeText;
        // ED visits show no time; arrival-pending appointments show arrival text; all others show
        // the expected time.
        if (appointment.isUpcomingEd()) {
            timeText = null;
        } else if (appointment.isArrivalPending()) {
            timeText = AppointmentDisplayManager.getArrivalText(this, appointment);
        } else {
            timeText = AppointmentDisplayManager.getExpectedTimeText(this, appointment);
        }
        TextViewUtil.setOptionalText(timeTextView, timeText);

        TextView locationTextView = (TextView) findViewById(R.id.CancelAppt_DepartmentLabel);
        // The department name is shown only when the appointment has location info and a primary
        // department.
        String locationLabel =
                AppointmentDisplayManager.hasLocationInfo(appointment) && appointment.getPrimaryDepartment() != null ? appointment.getPrimaryDepartment().getName() : null;
        TextViewUtil.setOptionalText(locationTextView, locationLabel);

        // The comment is capped at 254 characters, with a warning text that contains that limit,
        // and a character-set filter is applied alongside it.
        messageBody.setFilters(new InputFilter[] {
                new MessageLengthFilter2(this, 254, String.format(getString(R.string.wp_cancelappt_commentmaxlengthwarning), String.valueOf(254))),
                new CharacterSetInputFilter(this)
        });

        if (appointment.isUpcomingEd()) {
            cancelButton.setText(R.string.wp_visit_cancel_button_caption);
        } else {
            // The button label's plural form follows the number of component appointments, or 1
            // when there are none.
            int numAppointments = appointment.hasComponentAppointments() ? appointment.getComponentAppointments().size() : 1;
            String cancelText = getResources().getQuantityString(R.plurals.wp_appointment_cancel_appointment_button_title, numAppointments);
            cancelButton.setText(cancelText);
        }

        // if not direct cancel, enable the cancel button
        if (!isDirectCancel) {
            // Requests can be sent at once with a free-text comment. Direct cancels start disabled
            // until showCancelReasons decides whether a reason is required.
            setCancelEnabled(true);
            messageBody.setVisibility(View.VISIBLE);
        } else {
            setCancelEnabled(false);
        }

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if(theme != null) {
            // The header text color is applied to the title and provider, and the warning
            // background to the pre-text banner.
            int themedTextColor = theme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_TEXT_COLOR);
            titleView.setTextColor(themedTextColor);
            providerView.setTextColor(themedTextColor);
            cancelPretext.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        }
    }

    private void setCancelEnabled(boolean isEnabled) {
        // CoreButton takes a disabled flag, so the argument is inverted.
        cancelButton.setDisabled(!isEnabled);
    }

    private void setupListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every tap goes through validation; it does nothing until the direct-cancel data
                // has loaded.
                validateAndCancel();
            }
        });
        reasonsDropdown.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Interacting with the reasons dropdown enables the button. validateAndCancel
                // still rejects a missing required reason.
                setCancelEnabled(true);
            }
        });
    }

    private void showCancelReasons() {
        // The comment box is shown only if the server allows comments; in the direct flow it is
        // otherwise never made visible.
        if (linkedAppointments.getAllowComments()) {
            messageBody.setVisibility(View.VISIBLE);
        }
        if (!linkedAppointments.getCancelReasonRequired()) {
            setCancelEnabled(true);
        } else {
            // When a reason is required, the dropdown shows a "required" prompt and the button
            // stays disabled until a reason is chosen.
            reasonsDropdown.getTextView().setText(R.string.wp_cancelappt_selectcancelreasonrequired);
            setCancelEnabled(false);
        }

        // This also rebuilds cancelAppointmentIds for the direct flow, so it must run before any
        // cancel is sent.
        populateLinkedAppointments();

        if (linkedAppointments.getCancelReasons() != null) {
            cancelReasons = linkedAppointments.getCancelReasons().getObjectList();
            if (cancelReasons.size() > 0) {
                // A blank first entry is dropped so the dropdown starts with real reasons and the
                // indices stay aligned with the items.
                if (((CancelReason) cancelReasons.get(0)).getName().length() == 0) {
                    cancelReasons.remove(0);
                }

                // strip cancel reasons list down to its reason names
                List<String> reasons = new ArrayList<>(linkedAppointments.getCancelReasons().getObjectList().size());
                for (CancelReason reason : (List<CancelReason>) cancelReasons) {
                    reasons.add(reason.getName());
                }
                // Items are the reason names in the same order as cancelReasons.
                reasonsDropdown.setItems(reasons);

                reasonsDropdown.getTextView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both the reason text and the chevron open the same choice dialog,
                        // anchored to the view that was tapped.
                        reasonsDropdown.show(CancelAppointmentActivity.this, v);
                    }
                });
                reasonsChevron.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reasonsDropdown.show(CancelAppointmentActivity.this, v);
                    }
                });
                // The reason row is shown only when at least one reason is present.
                findViewById(R.id.wp_reason_root).setVisibility(View.VISIBLE);
            }
        }
    }

    public void collapseLinkedAppointments() {
        // Animates the row container's height from its current height to 0 over 250 ms, then hides
        // it once the value reaches 0.
        ValueAnimator slideAnimator = ValueAnimator.ofInt(linkedAppointmentsRowContainer.getHeight(), 0);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                linkedAppointmentsRowContainer.getLayoutParams().height = value;
                linkedAppointmentsRowContainer.requestLayout();

                 if (value == 0) {
                    linkedAppointmentsRowContainer.setVisibility(View.GONE);
                }
            }
        });
        slideAnimator.setDuration(250L);
        slideAnimator.start();
    }

    private int measureLinkedRowHeight() {

        // Measures the rows at the root's width minus its padding. A height spec of 0 is
        // MeasureSpec UNSPECIFIED, so the container reports its full content height.
        int linkedAppointmentWidth = linkedAppointmentsRoot.getWidth();
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(linkedAppointmentWidth, View.MeasureSpec.EXACTLY);

        // Missing layout params are filled with MATCH_PARENT by WRAP_CONTENT, because the width
        // spec below reads their width.
        if (linkedAppointmentsRowContainer.getLayoutParams() == null) {
            linkedAppointmentsRowContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        int childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec, linkedAppointmentsRoot.getPaddingLeft() + linkedAppointmentsRoot.getPaddingRight(), linkedAppointmentsRowContainer.getLayoutParams().width);
        linkedAppointmentsRowContainer.measure(childWidthMeasureSpec, 0);

        return linkedAppointmentsRowContainer.getMeasuredHeight();

    }

    public void expandLinkedAppointments() {
        // The container is made visible before measuring, so its rows are measured rather than
        // skipped as gone.
        linkedAppointmentsRowContainer.setVisibility(View.VISIBLE);
        final int desiredHeight = measureLinkedRowHeight();
        ValueAnimator slideAnimator = ValueAnimator.ofInt(0, desiredHeight);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                linkedAppointmentsRowContainer.getLayoutParams().height = value;
                linkedAppointmentsRowContainer.setVisibility(View.VISIBLE);
                linkedAppointmentsRowContainer.requestLayout();

                //once the animation is done, go back to wrap_content height
                if (value == desiredHeight) {
                    // At the final value the height returns to WRAP_CONTENT, so later row changes
                    // resize the container instead of keeping a fixed pixel height.
                    linkedAppointmentsRowContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }
        });
        slideAnimator.setDuration(250L);
        slideAnimator.start();
    }

    private void populateLinkedAppointments() {
        // Builds both the rows to show and the IDs to cancel from the server's linked appointments
        // and the appointment's components.
        ObjectContainer linkedAppointmentList = linkedAppointments.getAppointments();
        List<Appointment> outPatientAppointments = new ArrayList<>();

        if (linkedAppointmentList != null) {
            outPatientAppointments.addAll(linkedAppointmentList.getObjectList());
        }
        // Earlier IDs are discarded because this list replaces whatever onContentUnavailable or an
        // earlier call collected.
        cancelAppointmentIds.clear();

        final List<Appointment> appointmentsToShow = new ArrayList<>();
        // Example: components A and B with linked B and C give rows A, B, C and IDs A, B, C,
        // without the parent's own ID. The contains check relies on Appointment equality and sees
        // only the components at that moment.
        if (appointment.hasComponentAppointments()) {
            //component appointments are always first, then outPatient appointments in their own order
            appointmentsToShow.addAll(appointment.getComponentAppointments());

            // add in any outpatient appointments that are not also listed as component appointments
            appointmentsToShow.addAll(ListUtil.filter(outPatientAppointments, new ListUtil.IConditionalPredicate<Appointment>() {
                @Override
                public boolean apply(Appointment outPatient) {
                    return !appointmentsToShow.contains(outPatient);
                }
            }));

            List<String> apptList = ListUtil.map(appointmentsToShow, new ListUtil.IMapping<Appointment, String>() {
                @Override
                public String map(Appointment appointment) {
                    return appointment.getDat();
                }
            });

            cancelAppointmentIds.addAll(apptList);
        } else {
            // Example: parent P with linked X and Y gives IDs P, X, Y, but only rows X and Y, and
            // a header count of 2.
            appointmentsToShow.addAll(outPatientAppointments);
            cancelAppointmentIds.add(appointment.getDat());
            List<String> apptList = ListUtil.map(outPatientAppointments, new ListUtil.IMapping<Appointment, String>() {
                @Override
                public String map(Appointment appointment) {
                    return appointment.getDat();
                }
            });
            cancelAppointmentIds.addAll(apptList);
        }

        //set up rows
        if (appointmentsToShow.size() > 0) {
            linkedAppointmentsRoot.setVisibility(View.VISIBLE);
            // The header states how many related rows will be canceled with this one.
            linkedAppointmentsHeader.setText(getString(R.string.wp_linked_appointment_cancellation_related_text, Integer.toString(appointmentsToShow.size())));
            final LinearLayout rowContainer = (LinearLayout) findViewById(R.id.wp_linked_appointments_row_container);
            for (Appointment appt : appointmentsToShow) {
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                View row = createLinkedAppointmentRow(rowContainer, appt);
                rowContainer.addView(row, rowParams);
            }

            // Rows start collapsed, and the header toggles expand and collapse based on the
            // container's current visibility.
            rowContainer.setVisibility(View.GONE);
            linkedAppointmentsHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rowContainer.getVisibility() == View.GONE) {
                        expandLinkedAppointments();
                    } else {
                        collapseLinkedAppointments();
                    }
                }
            });
        }
        else {
            // With no related appointments the whole linked section is hidden.
            linkedAppointmentsRoot.setVisibility(View.GONE);
        }
    }

    private View createLinkedAppointmentRow(final LinearLayout root, Appointment appt) {
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without attaching, so the caller adds the row with its own full-width params.
        View row = inflater.inflate(R.layout.wp_list_item, root, false);

        TextView header = (TextView) row.findViewById(R.id.ListItem_Title);
        TextView subheader = (TextView) row.findViewById(R.id.ListItem_SubTitle);
        TextView headerDate = (TextView) row.findViewById(R.id.ListItem_Date);
        header.setVisibility(View.VISIBLE);
        subheader.setVisibility(View.VISIBLE);
        headerDate.setVisibility(View.VISIBLE);

        header.setText(appt.getTypeDisplay().resolveString(this));
        // Without a primary provider, the subtitle keeps whatever text the layout gives it.
        if(appt.getPrimaryProvider() != null) {
            subheader.setText(appt.getPrimaryProvider().getName());
        }
        // Each row's date uses the relative format in the row's own context.
        headerDate.setText(DateUtil.formatDateOfType(row.getContext(),
                appt.getAdjustedDateTime(),
                DateUtil.DateFormatType.RELATIVE));

        return row;
    }

}
