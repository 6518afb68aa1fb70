/*
 * Receives the user's answer to an appointment calendar detail-level prompt and turns it into an
 * add-to-calendar intent for one appointment. The intent is started through the given fragment,
 * with details included or left out as chosen. Cancelling does nothing.
 */
package epic.mychart.android.library.appointments;

import android.app.Activity;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.utilities.AppointmentCalendarUtil;

class FutureAppointmentCalendarCallback implements AppointmentCalendarUtil.DetailChoiceListener
{
    final FutureAppointmentFragment owner;
    final FutureAppointmentFragment fragment;

    final Appointment appointment;
    final Activity activity;
    public FutureAppointmentCalendarCallback(FutureAppointmentFragment owner, Activity activity, Appointment appointment, FutureAppointmentFragment fragment) {
        this.activity = activity;
        this.appointment = appointment;
        this.fragment = fragment;
        this.owner = owner;

    }

    @Override
    public void onCancel()
    {

    }

    @Override
    public void onDetailLevelSelected(boolean includeDetails)
    {
        Intent calIntent = AppointmentCalendarUtil.createCalendarIntent(activity, appointment, includeDetails);
        // startActivity throws when no app can handle the calendar intent. The catch takes any
        // exception and shows a no-calendar message dialog instead of crashing.
        try
        {
            fragment.startActivity(calIntent);
        }
        catch (Exception e)
        {

            DialogUtil.showMessageDialog(activity, R.string.wp_futureappointment_alert_nocalendar_message);
        }
    }
}
