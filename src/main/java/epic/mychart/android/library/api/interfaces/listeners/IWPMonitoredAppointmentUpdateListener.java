package epic.mychart.android.library.api.interfaces.listeners;

import androidx.annotation.Nullable;

import epic.mychart.android.library.api.interfaces.IWPAppointment;

/**
 * An interface responsible for receiving monitored appointment metadata updates and updates to arrival timestamps.
 */
public interface IWPMonitoredAppointmentUpdateListener {

    /**
     * Receives an appointment and will be invoked when the database has finished updating with arrival changes.
     * @param appointment The appointment that will contain updated arrival time.
     */
    void didFinishUpdate(@Nullable IWPAppointment appointment);
}
