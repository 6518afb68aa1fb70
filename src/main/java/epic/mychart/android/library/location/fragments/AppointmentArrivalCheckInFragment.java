/*
 * Asks the user whether to check in to an appointment, using the CheckInData stored in the
 * fragment arguments, and carries out the answer. bindContent checks the data, picks wording for
 * the user's own visit or another patient's, wires three buttons and records a prompt event.
 * Accepting sends a CheckInAppointmentRequest through checkIn. The callback maps the response's
 * arrival status to the check-in listener, then either shows an error alert or replaces this
 * fragment with the result screen. The decline and remind-later paths record an event through
 * AppointmentArrivalEventTracker and finish the host activity.
 */
package epic.mychart.android.library.location.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.LoadingDialog;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.classes.WPAPIUserManager;
import epic.mychart.android.library.api.enums.WPAPIAppointmentArrivalStatus;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.appointments.Services.CheckInAppointmentResponse;
import epic.mychart.android.library.appointments.Services.VisitGuideCallback;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.models.AppointmentArrivalEventTracker;
import epic.mychart.android.library.location.models.CheckInData;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlStreamWriter;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.util.Optional;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

/**
 * A Fragment to display the initial prompt to check in to an appointment.
 */
public class AppointmentArrivalCheckInFragment extends BaseArrivalInfoFragment {

    /**
     * Creates a new instance of an {@link AppointmentArrivalCheckInFragment} using the given context and {@link CheckInData}.
     * @param userContext The user context for the user that the check in fragment is presenting to
     * @param checkInData The check in data for the arrival to check in to
     * @return A newly instantiated {@link AppointmentArrivalCheckInFragment}
     */
    public static AppointmentArrivalCheckInFragment newInstance(UserContext userContext, CheckInData checkInData) {
        AppointmentArrivalCheckInFragment fragment = new AppointmentArrivalCheckInFragment();
        // The user context goes through the base class's argument bundle, and the check-in data is
        // added under the same key that getCheckInData reads.
        Bundle args = BaseArrivalInfoFragment.createArguments(userContext);
        args.putParcelable("checkInData", checkInData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void bindContent() {
        CheckInData checkInData = getCheckInData();
        // A missing CSN, check-in time, patient or context means nothing can be shown, so the host
        // activity is finished instead of binding.
        if (checkInData == null ||
                StringUtils.isNullOrWhiteSpace(checkInData.getCsn()) ||
                checkInData.getCheckInDate() == null ||
                checkInData.getPatient() == null ||
                getContext() == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }

        // The don't-ask button is shown only when the monitored appointment is already snoozed; a
        // null monitored appointment hides it.
        boolean dontAskShouldShow = checkInData.getMonitoredAppointment() != null && checkInData.getMonitoredAppointment().isSnoozed();
        // When snoozing is allowed, the decline button reads remind-me-later and its tap snoozes;
        // otherwise it reads no.
        boolean remindLaterShouldShow = checkInData.isSnoozeAllowed();

        String title = getString(R.string.wp_appointment_arrival_notification_title);
        String content;
        String acceptText;

        String patientId = checkInData.getPatient().getAccountId();
        String dateString = DateUtil.formatDateOfType(getContext(), checkInData.getCheckInDate(), DateUtil.DateFormatType.TIME);

        // The other-patient strings, which include the patient's nickname, are used when the
        // signed-in account differs from the patient's account and the patient is not self-proxy.
        // A matching account or a self-proxy patient gets the first-person strings. An empty
        // formatted time picks the no-time variant in either case.
        if (!ProxyUser.getCurrentUserOrDefault().accountId.equals(patientId) && !(checkInData.getPatient().isSelfProxy())) {
            if (!StringUtils.isNullOrWhiteSpace(dateString)) {
                content = getString(R.string.wp_appointment_arrival_correct_time_dwell_message_long_other, checkInData.getPatient().getNickname(), dateString);
            } else {
                content = getString(R.string.wp_appointment_arrival_correct_time_dwell_message_long_other_no_time, checkInData.getPatient().getNickname());
            }

            acceptText = getString(R.string.wp_appointment_arrival_alert_subject_yes, checkInData.getPatient().getNickname());
        } else {
            if (!StringUtils.isNullOrWhiteSpace(dateString)) {
                content = getString(R.string.wp_appointment_arrival_correct_time_dwell_message_long, dateString);
            } else {
                content = getString(R.string.wp_appointment_arrival_correct_time_dwell_message_long_no_time);
            }

            acceptText = getString(R.string.wp_appointment_arrival_alert_yes);
        }
        String declineText = remindLaterShouldShow ?
                getString(R.string.wp_appointment_arrival_remind_me_later_button)
                : getString(R.string.wp_appointment_arrival_alert_no);

        // A null snooze text is passed when the don't-ask option does not apply.
        String snoozeText = dontAskShouldShow ? getString(R.string.wp_appointment_arrival_dont_ask_button) : null;
        populateContent(title, content, acceptText, snoozeText, declineText);

        setImageResource2(R.drawable.calendar_with_shadow);
        setOverlayImageResource(R.drawable.locationpin_with_shadow);

        // The remind-later lambda captures remindLaterShouldShow, so the flag that chose the
        // decline label also decides whether that tap snoozes or only cancels.
        setButtonListeners(this::onCheckInClicked, this::onDeclineClicked, v -> onRemindLaterClicked(remindLaterShouldShow, v));

        // A VISIT_PROMPTED event is recorded each time content binds. requireContext cannot throw
        // here, because getContext was checked above.
        AppointmentArrivalEventTracker.Companion.recordEvent(requireContext(), AppointmentArrivalEventTracker.ArrivalEventType.VISIT_PROMPTED,
                checkInData.getCsn(), checkInData.getPatient().getPatientIndex(), checkInData.getSelfArrivalMechanism());
    }

    /**
     * The anchor view is unused; only the snooze flag matters.
     */
    private void onRemindLaterClicked(boolean shouldSetAlarm, View anchor) {
        respondToPrompt(shouldSetAlarm);
    }

    /**
     * If the data or context is missing, nothing happens and the prompt stays open. With
     * shouldSetAlarm, the appointment is snoozed and VISIT_SNOOZED is recorded. Without it, the
     * listener is told the workflow was cancelled and VISIT_DECLINED is recorded, but unlike
     * declineVisit the CSN is not blacklisted. Either way the host activity finishes.
     */
    private void respondToPrompt(boolean shouldSetAlarm){
        CheckInData checkInData = getCheckInData();
        if (checkInData == null || checkInData.getCsn() == null || checkInData.getPatient() == null || getContext() == null) {
            return;
        }

        AppointmentArrivalEventTracker.ArrivalEventType eventType = AppointmentArrivalEventTracker.ArrivalEventType.VISIT_DECLINED;
        if (shouldSetAlarm) {
            AppointmentArrivalMonitoringManager.snoozeArrival(getContext(), getCheckInData().getMonitoredAppointment());
            eventType = AppointmentArrivalEventTracker.ArrivalEventType.VISIT_SNOOZED;
        } else {
            AppointmentLocationManager.CheckInListener checkInListener = AppointmentLocationManager.getCheckInListener();
            if (checkInListener != null) {
                checkInListener.didCancelCheckInWorkflow();
            }
        }

        AppointmentArrivalEventTracker.Companion.recordEvent(getContext(), eventType, checkInData.getCsn(),
                checkInData.getPatient().getPatientIndex(), checkInData.getSelfArrivalMechanism());

        closeFragment();
    }

    private void navigateToResult(CheckInAppointmentResponse response) {
        CheckInArrivalFragment checkInArrivalFragment = CheckInArrivalFragment.newInstance(getUserContext(), getCheckInData(), response);
        // REPLACEMENT makes the result screen take this fragment's place instead of stacking on
        // top of it.
        this.componentHost.launchComponentFragment(checkInArrivalFragment, NavigationType.REPLACEMENT);
    }

    /**
     * Builds the request XML and sends it as Visits/CheckInAppointment, with no UI of its own.
     * Results reach the caller only through callback, and a null callback drops them.
     */
    public static void checkIn(CheckInData checkInData, VisitGuideCallback callback) {

        CustomAsyncTask task = new CustomAsyncTask(new XmlStreamWriter() {
            @Override
            public void acceptLogger(ServiceResponse input) {
                if (callback != null) {
                    // A ServiceResponse from the task is forwarded to the callback's handleResult.
                    callback.handleResult(input);
                }
            }

            @Override
            public void writeXml(Object input) {
                // The raw response string arrives here and goes to the callback's handleError,
                // which is where performCheckIn parses it.
                handleError((String) input);
            }

            public void handleError(String error) {
                if (callback != null) {
                    callback.handleError(error);
                }
            }
        });

        // The namespace matches the one buildCheckInRequest writes into the XML.
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
        try {
            task.sendRequest("Visits/CheckInAppointment", buildCheckInRequest(checkInData));
        } catch (IOException e) {
            // An IOException while building the request is wrapped in a ServiceResponse and sent
            // to handleResult, so performCheckIn reports ERROR and finishes the activity.
            if (callback != null) {
                Log.d("Geofence Test", "IO Exception");
                callback.handleResult(new ServiceResponse(e));
            }
        }
    }

    /**
     * The patient must be non-null; a null CSN is written as an empty element.
     */
    private static String buildCheckInRequest(CheckInData checkInData) throws IOException {
        XmlWriter xmlWriter = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2017_Service);
        xmlWriter.startDocumentUtf8();
        // CheckInAppointmentRequest
        xmlWriter.startTag("CheckInAppointmentRequest");
        // CSN
        xmlWriter.writeElement("CSN", checkInData.getCsn() == null ? "" : checkInData.getCsn());
        xmlWriter.writeElement("PatientIndex", String.valueOf(checkInData.getPatient().getPatientIndex()));
        String mechanism;
        // Beacons take priority over geofencing: with both enabled the mechanism is 3, with only
        // geofencing it is 2, and with neither it is 1.
        if (checkInData.isBeaconsEnabled()) {
            mechanism = "3";
        } else if (checkInData.isGeofenceEnabled()) {
            mechanism = "2";
        } else {
            mechanism = "1";
        }
        xmlWriter.writeElement("SelfArrivalMechanism", mechanism);
        xmlWriter.endTag("CheckInAppointmentRequest");

        xmlWriter.endDocument();

        return xmlWriter.toString();
    }

    private void onDeclineClicked(View anchor) {
        declineVisit();
    }

    /**
     * showCheckInResult, finishActivity and peekCheckInData forward to this fragment's private
     * navigation, closing and data lookups for the check-in callback.
     */
    public static void showCheckInResult(AppointmentArrivalCheckInFragment fragment, CheckInAppointmentResponse response) {
        fragment.navigateToResult(response);
    }

    @Override
    public int getLogoDescriptionResId() {
        return R.string.wp_appointment_arrival_checkin_announcement;
    }

    public static void finishActivity(AppointmentArrivalCheckInFragment fragment) {
        fragment.closeFragment();
    }

    public static CheckInData peekCheckInData(AppointmentArrivalCheckInFragment fragment) {
        return fragment.getCheckInData();
    }

    private void onCheckInClicked(View anchor) {
        performCheckIn();
    }

    /**
     * Finishing the activity ends the whole arrival flow, not just this fragment; a detached
     * fragment does nothing.
     */
    private void closeFragment() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
    private CheckInData getCheckInData() {
        // Without arguments, the host is asked to close this fragment by its id and null is
        // returned, so callers must handle null. The data is read fresh from the arguments on
        // every call.
        if (getArguments() == null) {
            componentHost.closeComponentFragment(getId());
            return null;
        }

        return getArguments().getParcelable("checkInData");
    }

    private void declineVisit() {
        // If the user declined the visit, we're good, but stop monitoring for this appointment's arrival.
        CheckInData checkInData = getCheckInData();
        // Missing data or context abandons the decline without recording anything or closing.
        if (checkInData == null || checkInData.getCsn() == null || checkInData.getPatient() == null || getContext() == null) {
            return;
        }
        AppointmentArrivalEventTracker.Companion.recordEvent(getContext(), AppointmentArrivalEventTracker.ArrivalEventType.VISIT_DECLINED,
                checkInData.getCsn(), checkInData.getPatient().getPatientIndex(), checkInData.getSelfArrivalMechanism());
        AppointmentLocationManager.CheckInListener checkInListener = AppointmentLocationManager.getCheckInListener();
        if (checkInListener != null) {
            checkInListener.didCancelCheckInWorkflow();
        }

        // Unlike respondToPrompt, this path adds the CSN to the blacklist before finishing.
        AppointmentLocationManager.blacklistAppointment(getContext(), getCheckInData().getCsn());
        closeFragment();
    }

    private void performCheckIn() {
        // This relies on the check-in data checked in bindContent. The snooze alarm is cancelled
        // only for appointments without beacons.
        if (!getCheckInData().isBeaconsEnabled()) {
            AppointmentArrivalMonitoringManager.cancelSnoozeAlarm(getContext());
        }

        // The loading indicator stays until a callback dismisses it. Retaining the instance keeps
        // this fragment, which the callback refers to, across configuration changes while the
        // request runs.
        LoadingDialog.showLoadingIndicator(this);
        setRetainInstance(true);
        // The activity is captured now so that the broadcasts after an error response go to the
        // activity that started the request.
        final FragmentActivity hostActivity = getActivity();
        checkIn(getCheckInData(), new VisitGuideCallback() {

            @Override
            public void handleError(String xml) {
                // The home feed is invalidated as soon as a response string arrives, before
                // parsing, so it is refreshed even if parsing fails.
                IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
                if (homePageComponentAPI != null) {
                    homePageComponentAPI.notifyFeedInvalidated(getContext());
                }
                LoadingDialog.dismissLoadingIndicator(AppointmentArrivalCheckInFragment.this);
                try {
                    CheckInAppointmentResponse response = new CheckInAppointmentResponse();
                    // Malformed XML lands in the catch block below.
                    response.parseXml(XmlUtils.createParser(xml), "CheckInAppointmentResponse");

                    // If the arrival status failed, place the appointment on the blacklist
                    // and display an alert.
                    if (response.getArrivalStatus() == CheckInAppointmentResponse.ArrivalStatus.ERROR) {
                        // The CSN is added to the wp_arrival_blacklist string set, which is then
                        // stored back; a CSN already present leaves the set unchanged.
                        Set<String> arrivalBlacklist = AppPreferences.getStringSet("wp_arrival_blacklist");
                        arrivalBlacklist.add(peekCheckInData(AppointmentArrivalCheckInFragment.this).getCsn());
                        AppPreferences.putStringSet2("wp_arrival_blacklist", arrivalBlacklist);

                        AppointmentLocationManager.CheckInListener checkInListener = AppointmentLocationManager.getCheckInListener();
                        if (checkInListener != null) {
                            checkInListener.didFinishCheckInWorkflow(WPAPIAppointmentArrivalStatus.ERROR);
                        }

                        // The server's next-step instructions are preferred; a blank value falls
                        // back to the generic error text.
                        String message = response.getPatientNextStepInstructions();
                        if (StringUtils.isNullOrWhiteSpace(message)) {
                            message = getString(R.string.wp_appointment_arrival_check_in_error);
                        }

                        // Display an alert with the error.
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
                        alertBuilder.setTitle(getString(R.string.wp_appointment_arrival_check_in_error_title))
                                .setMessage(message)
                                .setPositiveButton(getString(R.string.wp_generic_ok), new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert = alertBuilder.create();
                        alert.show();

                        // Broadcasts are skipped if no activity was captured. The activity is not
                        // finished here, so the alert shows over the prompt.
                        Optional.ofNullable(hostActivity).ifPresent(activity -> sendArrivalBroadcasts(activity));
                    } else {
                        AppointmentLocationManager.CheckInListener checkInListener = AppointmentLocationManager.getCheckInListener();
                        if (checkInListener != null) {
                            // FRONT_DESK reports SIGNED_IN and SIT_DOWN reports CHECKED_IN. Any
                            // other non-error status notifies no one but still shows the result
                            // screen.
                            if (response.getArrivalStatus() == CheckInAppointmentResponse.ArrivalStatus.FRONT_DESK) {
                                checkInListener.didFinishCheckInWorkflow(WPAPIAppointmentArrivalStatus.SIGNED_IN);
                            } else if (response.getArrivalStatus() == CheckInAppointmentResponse.ArrivalStatus.SIT_DOWN) {
                                checkInListener.didFinishCheckInWorkflow(WPAPIAppointmentArrivalStatus.CHECKED_IN);
                            }
                        }
                        showCheckInResult(AppointmentArrivalCheckInFragment.this, response);
                    }

                } catch (XmlPullParserException | IOException e) {
                    // An unparseable response is handled like a failed request: ERROR is reported,
                    // monitoring is refreshed for this CSN and the activity finishes.
                    AppointmentLocationManager.CheckInListener checkInListener = AppointmentLocationManager.getCheckInListener();
                    if (checkInListener != null) {
                        checkInListener.didFinishCheckInWorkflow(WPAPIAppointmentArrivalStatus.ERROR);
                    }

                    AppointmentArrivalMonitoringManager.refreshOrgMonitoring(getContext(), peekCheckInData(AppointmentArrivalCheckInFragment.this).getCsn());
                    // The server-error toast appears only when the user is not fully
                    // authenticated.
                    if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.FULLY_AUTHENTICATED) {
                        Toast.makeText(getContext(), R.string.wp_generic_servererror, Toast.LENGTH_LONG).show();
                    }
                    finishActivity(AppointmentArrivalCheckInFragment.this);
                }

            }

            @Override
            public void handleResult(epic.mychart.android.library.customobjects.ServiceResponse serviceResponse) {
                // Every ServiceResponse that reaches this callback is treated as a failure,
                // whatever it holds, with the same steps as a parse failure.
                AppointmentLocationManager.CheckInListener checkInListener = AppointmentLocationManager.getCheckInListener();
                if (checkInListener != null) {
                    checkInListener.didFinishCheckInWorkflow(WPAPIAppointmentArrivalStatus.ERROR);
                }
                LoadingDialog.dismissLoadingIndicator(AppointmentArrivalCheckInFragment.this);
                AppointmentArrivalMonitoringManager.refreshOrgMonitoring(getContext(), peekCheckInData(AppointmentArrivalCheckInFragment.this).getCsn());
                if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.FULLY_AUTHENTICATED) {
                    Toast.makeText(getContext(), R.string.wp_generic_servererror, Toast.LENGTH_LONG).show();
                }
                finishActivity(AppointmentArrivalCheckInFragment.this);
            }

            // Only the activity passed in is used, so the broadcasts go out through the captured
            // activity rather than through the fragment.
            private static void sendArrivalBroadcasts(FragmentActivity activity) {
                // Let the AppointmentListFragment know that it needs to refresh its content.
                BroadcastManager.sendLocalBroadcast(activity, "epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_REFRESH_FUTURE_APPOINTMENTS");
                BroadcastManager.sendLocalBroadcast(activity, "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_STATUS_CHANGED");
            }
        });
    }
}
