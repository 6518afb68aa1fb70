package epic.mychart.android.library.api.interfaces.listeners;

import android.content.Context;

import epic.mychart.android.library.api.interfaces.IWPAppointment;

/**
 * An interface responsible for receiving a monitored appointment arrival event and display an alarm to the user.
 */
public interface IWPMonitoredAppointmentArrivalListener {

    /**
     * Receives a context and monitored appointment and will be invoked when a user has arrived for a monitored appointment.
     * @param context The context giving access to resources important to alarm display.
     * @param appointment The monitored appointment that has been arrived for.
     */
    void didArriveForMonitoredAppointment(Context context, IWPAppointment appointment);
}
