/*
 * Turns an upcoming-appointment alert into an intent and a sentence. The constructor reads the
 * formatted date, provider name, appointment key and an arrival flag from the alert info.
 * getIntent tries the single-appointment screen and falls back to the appointment list.
 * getDisplayString walks a decision tree over the arrival flag, date presence, count, proxy
 * subject, provider presence and whether the date is today. The alert is not pinned, not
 * dismissable and never suppressed.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.alerts.FormattedAlertDate;
import epic.mychart.android.library.api.alerts.IWPFormattedDate;
import epic.mychart.android.library.api.alerts.IWPUpcomingAppointmentsAlert;
import epic.mychart.android.library.appointments.AppointmentListFragment;
import epic.mychart.android.library.appointments.FutureAppointmentFragment;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextUtil;

/**
 * Implementation of IWPUpcomingAppointmentsAlert
 */

public class UpcomingAppointmentAlert extends AbstractAlert implements IWPUpcomingAppointmentsAlert {

    /**
     * When null, getDisplayString uses the generic wording that carries no date or provider.
     */
    private FormattedAlertDate appointmentDate;
    private String providerName;
    private String appointmentId;
    private boolean userInitiatedArrivalAllowed;

    public UpcomingAppointmentAlert(Context context, DummyAlert dummyAlert)
    {
        super(dummyAlert);
        appointmentDate = FormattedAlertDate.create(context, dummyAlert);
        providerName = dummyAlert.getAlertInfo().getProviderName();
        appointmentId = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.KEY);
        // True whenever the stored value is non-empty as judged by TextUtil.isEmpty; the value's
        // content is not otherwise parsed.
        userInitiatedArrivalAllowed = !TextUtil.isEmpty(dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.IS_USER_INITIATED_ARRIVAL_ALLOWED));
    }

    @Override
    public Intent getIntent(Context context) {
        Intent intent = null;
        // A single appointment opens its detail screen only if the patient index passes
        // checkAvailability. With a count of 2, or when buildIntent returns null, the appointment
        // list is tried next.
        if (getCount() == 1 && FutureAppointmentFragment.checkAvailability(getPatientIndex())) {
            intent = FutureAppointmentFragment.buildIntent(context, getAppointmentId(), false, null, null, null);
        }

        // Returns null when neither screen is allowed for this patient index.
        if (intent == null && AppointmentListFragment.hasAnySecurityPoint(getPatientIndex())) {
            //Fall back to the appointment list.
            intent = AppointmentListFragment.buildDefaultLaunchIntent(context);
        }
        return intent;
    }

    @Override
    public Bitmap getBitmap() {
        return BaseFeatureType.APPOINTMENTS_LIST.getBitmap();
    }

    @Override
    public int getIconResId() {
        return R.drawable.branding_springboard_appointments;
    }

    @Override
    public boolean isPinned() {
        return false;
    }

    @Override
    public boolean isDismissable() {
        return false;
    }

    @Override
    public boolean isSuppressed() {
        return false;
    }

    @Override
    public IWPFormattedDate getAppointmentDate()
    {
        return appointmentDate;
    }

    @Override
    public String getAppointmentId(){
        return appointmentId;
    }

    @Override
    public String getDisplayString(Context context) {
        // The arrival message takes priority and shows only the time. It needs a date; without
        // one, the other branches apply even when arrival is allowed.
        if(isUserInitiatedArrivalAllowed() && getAppointmentDate() != null){
            return context.getString(R.string.wp_appointment_arrival_is_user_initiated_arrival_allowed_alert, getAppointmentDate().getFormattedTime());
        }else {
            int count = getCount();
            // A count of -1 is sent to the generic wording, the same as a missing date, and -1 is
            // still passed as the plural quantity.
            if (getAppointmentDate() == null || count == -1) {
                if (getPatient().isProxySubject()) {
                    return context.getResources().getQuantityString(R.plurals.wp_alert_upcomingappointment_pt_2010,
                            count, getPatient().getNickname());
                } else {
                    return context.getResources().getQuantityString(R.plurals.wp_alert_upcomingappointment_2010,
                            count);
                }
            } else {
                //If the alert contains appointment details info, show it too.
                if (getPatient().isProxySubject()) {
                    // Four proxy-subject variants, chosen by provider presence (a blank name
                    // counts as missing) and by whether the date is today; the forms for today
                    // leave out the date text. Example: a proxy subject with a provider on a
                    // future date uses wp_alert_upcomingappointment_pt with the nickname, the
                    // formatted date and the provider.
                    if (!StringUtils.isNullOrWhiteSpace(getProviderName())) {
                        if (getAppointmentDate().isToday()) {
                            return context.getResources().getQuantityString(R.plurals.wp_alert_upcomingappointment_pt_today,
                                    count, getPatient().getNickname(), getProviderName());
                        } else {
                            return context.getResources().getQuantityString(R.plurals.wp_alert_upcomingappointment_pt,
                                    count, getPatient().getNickname(), getAppointmentDate().getFormattedDate(), getProviderName());
                        }
                    } else {
                        if (getAppointmentDate().isToday()) {
                            return context.getResources().getQuantityString(R.plurals.wp_alert_upcomingappointment_pt_today_no_provider,
                                    count, getPatient().getNickname());
                        } else {
                            return context.getResources().getQuantityString(R.plurals.wp_alert_upcomingappointment_pt_no_provider,
                                    count, getPatient().getNickname(), getAppointmentDate().getFormattedDate());
                        }
                    }
                } else {
                    // The same four-way choice for the user's own appointments, without the
                    // nickname argument.
                    if (!StringUtils.isNullOrWhiteSpace(getProviderName())) {
                        if (getAppointmentDate().isToday()) {
                            return context.getResources().getQuantityString(R.plurals.wp_alert_upcomingappointment_today,
                                    count, getProviderName());
                        } else {
                            return context.getResources().getQuantityString(R.plurals.wp_alert_upcomingappointment,
                                    count, getAppointmentDate().getFormattedDate(), getProviderName());
                        }
                    } else {
                        if (getAppointmentDate().isToday()) {
                            return context.getResources().getQuantityString(R.plurals.wp_alert_upcomingappointment_today_no_provider,
                                    count);
                        } else {
                            return context.getResources().getQuantityString(R.plurals.wp_alert_upcomingappointment_no_provider,
                                    count, getAppointmentDate().getFormattedDate());
                        }
                    }
                }
            }
        }
    }

    @Override
    public String getProviderName() {
        return providerName;
    }

    @Override
    public boolean isUserInitiatedArrivalAllowed() {
        return userInitiatedArrivalAllowed;
    }
}
