package epic.mychart.android.library.api.appointments;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.api.interfaces.IWPPerson;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism;
import epic.mychart.android.library.api.interfaces.IWPAppointment;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.api.classes.WPAPIHomepage;
import epic.mychart.android.library.appointments.AppointmentAfterVisitSummaryActivity;
import epic.mychart.android.library.appointments.AppointmentListFragment;
import epic.mychart.android.library.appointments.FutureAppointmentFragment;
import epic.mychart.android.library.appointments.WebCheckInOnlineActivity;
import epic.mychart.android.library.appointments.WebSchedulingActivity;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.LaunchHelper;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.location.CheckInHelper;
import epic.mychart.android.library.scheduling.ScheduleStartActivity;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.AppConfig;
import epic.mychart.android.library.webapp.WebAppHelper;

import java.util.Date;

/**
 * Public interface for accessing appointment-related functionality via the library.
 */
public final class WPAPIAppointments
{
    /**
     * Returns access result for future appointment.
     *
     * @return Access result for future appointment.
     */
    public static WPAPIAccessResult accessResultForFutureAppointment() {
        // User must be authenticated
        if (!TextViewUtil.isAuthenticated()) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        }

        // User must have future appointment turned on
        if (!BaseFeatureType.FUTURE_APPOINTMENT.isSecurityEnabled()) {
            return WPAPIAccessResult.MISSING_SECURITY;
        }

        return WPAPIAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Returns access result for appointment after visit summary.
     *
     * @return Access result for appointment after visit summary.
     */
    public static WPAPIAccessResult accessResultForAppointmentAVS() {
        // User must be authenticated
        if (!TextViewUtil.isAuthenticated()) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        }

        // User must have past appointments turned on
        if (!BaseFeatureType.PAST_APPOINTMENT.isSecurityEnabled()) {
            return WPAPIAccessResult.MISSING_SECURITY;
        }

        return WPAPIAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Returns access result for appointments list.
     *
     * @return Access result for appointments list.
     */
    public static WPAPIAccessResult accessResultForAppointmentsList() {
        // User must be authenticated
        if (!TextViewUtil.isAuthenticated()) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        }

        // User's session must support appointments list
        if (!BaseFeatureType.APPOINTMENTS_LIST.isServerSupported()) {
            return WPAPIAccessResult.MISSING_SERVER_UPDATE;
        }

        // User must have listed appointments turned on
        if (!BaseFeatureType.APPOINTMENTS_LIST.isSecurityEnabled()) {
            return WPAPIAccessResult.MISSING_SECURITY;
        }

        return WPAPIAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Returns access result for eCheckIn.
     * Note: even when eCheckIn is accessible, the appointment's CSN must be supplied
     * in order to get an eCheckIn intent.
     *
     * @return Access result for eCheckIn.
     */
    public static WPAPIAccessResult accessResultForECheckIn() {
        // User must be authenticated
        if (!TextViewUtil.isAuthenticated()) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        }

        // User's session must support eCheckIn
        if (!WebAppHelper.isMobileOptimizedWebEnabled()) {
            return WPAPIAccessResult.MISSING_SERVER_UPDATE;
        }

        // User must have eCheckIn enabled
        if (!AppConfig.hasSecurityPoint("ECHECKIN", AppConfig.getCurrentPerson())) {
            return WPAPIAccessResult.MISSING_SECURITY;
        }

        return WPAPIAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Returns access result for check in.
     *
     * @return Access result for check in.
     */
    public static WPAPIAccessResult accessResultForAppointmentCheckIn() {
        // User must be authenticated
        if (!TextViewUtil.isAuthenticated()) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        }

        // Only the capability constant is read through this variable; it is never assigned a
        // value.
        AuthenticateResponse.Available2017Features geolocationInfo = null;

        // User's session must support automated check-in
        if (!AppConfig.isFeatureAvailable(geolocationInfo.GEOLOCATION_SIGNIN)) {
            return WPAPIAccessResult.MISSING_SERVER_UPDATE;
        }

        return WPAPIAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Returns access status for scheduling.
     * Note: access is allowed if either schedule appointment or web schedule appointment
     * is allowed; otherwise the schedule appointment result is returned.
     *
     * @return Access result for scheduling
     */
    public static WPAPIAccessResult accessResultForScheduling() {
        // Native scheduling is checked first and wins whenever it is allowed. Web scheduling can
        // only turn a denial into ACCESS_ALLOWED.
        WPAPIAccessResult scheduleAccessResult = accessResultForScheduleAppointment();
        // Regular scheduling is first priority. If allowed return immediately
        if (scheduleAccessResult == WPAPIAccessResult.ACCESS_ALLOWED) {
            return scheduleAccessResult;
        }
        WPAPIAccessResult webScheduleAccessResult = accessResultForWebScheduleAppointment();
        // Web scheduling is second priority.
        return webScheduleAccessResult == WPAPIAccessResult.ACCESS_ALLOWED ? webScheduleAccessResult : scheduleAccessResult;
    }

    /**
     * Returns access result for scheduling appointment.
     *
     * @return Access result for scheduling appointment.
     */
    public static WPAPIAccessResult accessResultForScheduleAppointment() {
        // User must be authenticated
        if (!TextViewUtil.isAuthenticated()) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        }

        // User's session must support appointment scheduling
        if (!BaseFeatureType.SCHEDULE_APPOINTMENT.isServerSupported()) {
            return WPAPIAccessResult.MISSING_SERVER_UPDATE;
        }

        // The "Schedule Appointment" springboard feature must be enabled
        if (!BaseFeatureType.SCHEDULE_APPOINTMENT.isSecurityEnabled()) {
            return WPAPIAccessResult.MISSING_SECURITY;
        }

        return WPAPIAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Returns access result for web scheduling appointment.
     *
     * @return Access result for web scheduling appointment.
     */
    public static WPAPIAccessResult accessResultForWebScheduleAppointment() {
        // User must be authenticated
        if (!TextViewUtil.isAuthenticated()) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        }

        // User's session must support appointment scheduling
        if (!BaseFeatureType.WEB_SCHEDULE_APPOINTMENT.isServerSupported()) {
            return WPAPIAccessResult.MISSING_SERVER_UPDATE;
        }

        // The "Web Schedule Appointment" springboard feature must be enabled
        if (!BaseFeatureType.WEB_SCHEDULE_APPOINTMENT.isSecurityEnabled()) {
            return WPAPIAccessResult.MISSING_SECURITY;
        }

        return WPAPIAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Returns access result for on demand video visit.
     *
     * @return Access result for on demand video visit.
     */
    public static WPAPIAccessResult accessResultForOnDemandVideoVisit() {
        // User must be authenticated
        if (!TextViewUtil.isAuthenticated()) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        }

        // User's session must support quick schedule (video visits)
        if (!BaseFeatureType.QUICKSCHEDULE.isServerSupported()) {
            return WPAPIAccessResult.MISSING_SERVER_UPDATE;
        }

        // Video visits must be enabled
        if (!BaseFeatureType.QUICKSCHEDULE.isSecurityEnabled()) {
            return WPAPIAccessResult.MISSING_SECURITY;
        }

        return WPAPIAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Gets an intent for check in with a specified appointment's CSN, start time, patient, and
     * arrival mechanism.
     *
     * @param csn The appointment CSN to check in to.
     * @param startTime The appointment's start time.
     * @param patient The patient to check in for.
     * @return The intent to check in.
     */
    public static Intent getCheckInIntentForCSN(Context context, String csn, Date startTime,
                                                IWPPatient patient, WPAPIAppointmentSelfArrivalMechanism arrivalMechanism) {
        final boolean isBeaconArrival;
        final boolean isForcedArrival;

        // Only BLUETOOTH_BEACONS sets the beacon flag and only USER_INITIATED sets the forced
        // flag. Every other mechanism, including null, leaves both false.
        isBeaconArrival = arrivalMechanism == WPAPIAppointmentSelfArrivalMechanism.BLUETOOTH_BEACONS;
        isForcedArrival = arrivalMechanism == WPAPIAppointmentSelfArrivalMechanism.USER_INITIATED;

        return WPAPIAppointments.makeCheckInIntent(context, csn, startTime, patient, isBeaconArrival, isForcedArrival);
    }

    /**
     * Returns an intent for check in for a monitored appointment, using its CSN, display time,
     * patient and self-arrival mechanism.
     *
     * @param context     The Context used to create the Intent.
     * @param appointment The appointment to check-in to.
     * @return The intent for check in.
     */
    public static Intent getCheckInIntentForMonitoredAppointment(Context context, IWPAppointment appointment) {
        // The appointment must be non-null, because it is dereferenced before any check. Its
        // display time is passed as the start time, so a null display time yields a null intent.
        return getCheckInIntentForCSN(context, appointment.getCsn(), appointment.getDisplayTime(),
                appointment.getPatient(), appointment.getSelfArrivalMechanism());
    }

    /**
     * Returns an appointment after visit summary intent (if allowed) for the specified appointment.
     *
     * @param context The context from which to start the intent.
     * @param csn     The CSN for the appointment.
     * @return An intent to launch from an activity.
     */
    public static Intent makeAppointmentAVSIntent(Context context, final String csn) {
        // AVS requires CSN
        if (StringUtils.isNullOrWhiteSpace(csn)) {
            // A null, empty or whitespace-only CSN ends the call before any access check, so no
            // intent is built for it.
            return null;
        }

        // In webapp flow, route through the webapp homepage.
        if (WPAPIHomepage.accessResultForHomepage() == WPAPIAccessResult.ACCESS_ALLOWED) {
            IWPPerson user = AppConfig.getCurrentPerson();

            // The current person is passed unchecked; this branch adds no check of its own on the
            // session user.
            return LaunchHelper.makeWebAppIntent(new WPAPIActivityIdentifier.AppointmentAVS(csn), user, context);
        }

        // appointment after visit summary must be accessible
        if (accessResultForAppointmentAVS() != WPAPIAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        return AppointmentAfterVisitSummaryActivity.createIntent(context, csn, null);
    }

    /**
     * Returns the appointments list intent if allowed.
     *
     * @param context The context from which to start the intent.
     * @return An intent to launch from an activity.
     */
    public static Intent makeAppointmentsListIntent(Context context) {
        // Null whenever any of the list checks fails; the caller must handle a null intent.
        if (accessResultForAppointmentsList() != WPAPIAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        return AppointmentListFragment.buildDefaultLaunchIntent(context);
    }

    /**
     * Returns the webapp eCheckIn intent if the homepage is accessible, otherwise the native
     * eCheckIn intent if allowed.
     *
     * @param context          The context from which to start the intent.
     * @param appointmentCSN   The CSN for the appointment.
     * @param openCheckInPanel Whether or not to open the check-in panel.
     * @return An intent to launch from an activity.
     */
    public static Intent makeECheckInIntent(Context context, final String appointmentCSN, boolean openCheckInPanel) {
        // The CSN is validated first, so neither the webapp path nor the native path sees a blank
        // CSN.
        if (StringUtils.isNullOrWhiteSpace(appointmentCSN)) {
            return null;
        }


        // In webapp flow, route through the webapp homepage.
        if (WPAPIHomepage.accessResultForHomepage() == WPAPIAccessResult.ACCESS_ALLOWED) {
            IWPPerson user = AppConfig.getCurrentPerson();

            return LaunchHelper.makeWebAppIntent(new WPAPIActivityIdentifier.EcheckIn(appointmentCSN, false), user, context);
        }


        if (accessResultForECheckIn() != WPAPIAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        // The remaining arguments are fixed literals for the library entry point, and
        // openCheckInPanel is passed through unchanged.
        return WebCheckInOnlineActivity.makeIntent(context, appointmentCSN, new OrganizationInfo(false), null, openCheckInPanel, false);
    }

    /**
     * Returns the eCheckIn intent for the given appointment's CSN.
     *
     * @param context          The context from which to start the intent.
     * @param appointment      The appointment to check into.
     */
    public static Intent makeECheckInIntent(Context context, IWPAppointment appointment) {
        // A null appointment returns null rather than throwing. A non-null appointment with a
        // blank CSN also returns null through the overload.
        if (appointment == null) {
            return null;
        }
        // The check-in panel is never opened through this overload.
        return makeECheckInIntent(context, appointment.getCsn(), false);
    }

    /**
     * Returns the future appointment detail intent if allowed.
     *
     * @param context  The context from which to start the intent.
     * @param csn      The CSN for the future appointment.
     * @return An intent to launch from an activity.
     */
    public static Intent makeFutureAppointmentDetailIntent(Context context, final String csn) {
        // CSN required for future appointment
        if (StringUtils.isNullOrWhiteSpace(csn)) {
            return null;
        }

        // In webapp flow, route through the webapp homepage.
        if (WPAPIHomepage.accessResultForHomepage() == WPAPIAccessResult.ACCESS_ALLOWED) {
            IWPPerson user = AppConfig.getCurrentPerson();

            return LaunchHelper.makeWebAppIntent(new WPAPIActivityIdentifier.FutureAppointmentDetails(csn, false), user, context);
        }

        // Future appointment must be accessible
        if (accessResultForFutureAppointment() != WPAPIAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        // The remaining arguments are constants; only the CSN varies.
        return FutureAppointmentFragment.buildIntent(context, csn, false, null, null, null);
    }

    /**
     * Returns the on demand video visit intent if allowed.
     *
     * @param context The context from which to start the intent.
     * @return An intent to launch from an activity.
     */
    public static Intent makeOnDemandVideoVisitIntent(Context context) {
        if (accessResultForOnDemandVideoVisit() != WPAPIAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        // The activity class and the intent extras both come from the same feature, so the intent
        // matches the launched screen.
        Intent destinationIntent = new Intent(context, BaseFeatureType.QUICKSCHEDULE.getActivityClass());
        BaseFeatureType.QUICKSCHEDULE.modifyIntent(destinationIntent, context);
        return destinationIntent;
    }

    /**
     * Returns the scheduling intent if allowed.
     *
     * @param context The context from which to start the intent.
     * @return An intent to launch from an activity.
     */
    public static Intent makeSchedulingIntent(Context context) {
        // The order matches accessResultForScheduling, so a non-null intent here corresponds to
        // ACCESS_ALLOWED there. Each branch re-runs its checks, so the two calls are not one
        // atomic decision.
        if (accessResultForScheduleAppointment() == WPAPIAccessResult.ACCESS_ALLOWED) {
            // Native scheduling
            return ScheduleStartActivity.createStartIntent(context, ScheduleStartActivity.Origin.LIBRARY);
        } else if (accessResultForWebScheduleAppointment() == WPAPIAccessResult.ACCESS_ALLOWED) {
            // Web scheduling is reached only when native scheduling is denied, even if both are
            // enabled.
            return new Intent(context, WebSchedulingActivity.class);
        } else {
            return null;
        }
    }

    /**
     * Returns an appointment checkin intent if all of the conditions are met (i.e. user is authenticated,
     * session supports automated check-in, non-empty CSN, and valid start date and patient)
     *
     * @param context             The context to create the Intent with.
     * @param csn                 The appointment CSN to check in to.
     * @param startTime           The appointment's start time.
     * @param patient             The patient to check in for.
     * @param isBeaconArrival     Whether the arrival is performed by beacons.
     * @param isUserInitiatedPrep Whether the arrival was initiated by the user.
     * @return The intent associated with checking the user in.
     */
    public static Intent makeCheckInIntent(Context context, String csn, Date startTime, IWPPatient patient,
                                           boolean isBeaconArrival, boolean isUserInitiatedPrep) {
        // All four conditions must hold. A blank CSN, a null start time or a null patient returns
        // null, just as a denied access result does, so callers cannot tell these cases apart.
        if (accessResultForAppointmentCheckIn() != WPAPIAccessResult.ACCESS_ALLOWED
                || StringUtils.isNullOrWhiteSpace(csn) || startTime == null || patient == null) {
            return null;
        }

        // The cast assumes every IWPPatient passed here is a PatientAccess; any other
        // implementation makes this line throw ClassCastException instead of returning null.
        return CheckInHelper.makeIntent(context, csn, startTime, (PatientAccess) patient, isBeaconArrival, isUserInitiatedPrep);
    }
}
