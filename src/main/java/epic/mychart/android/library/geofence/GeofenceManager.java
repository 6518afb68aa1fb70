package epic.mychart.android.library.geofence;

import android.content.Context;

import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;

/**
 * Looks up the geofences of the appointments monitored for arrival.
 */
public final class GeofenceManager {
    private static GeofenceManager instance;

    public static synchronized GeofenceManager getInstance() {
        if (instance == null) {
            instance = new GeofenceManager();
        }
        return instance;
    }

    private GeofenceManager() { }

    /**
     * The geofence registered under the id, which is the CSN of the monitored appointment, or
     * null when no monitored appointment has that CSN.
     */
    public GeofenceEvent getGeofence(Context context, String id) {
        MonitoredForArrivalAppointment appointment = AppointmentArrivalMonitoringManager.getCurrentMonitoredAppointment(context);
        if (appointment == null || id == null || !id.equals(appointment.getCsn())) {
            return null;
        }
        return new AppointmentGeofenceEvent(appointment);
    }

    /**
     * The geofence of the patient's monitored appointment while it is in its arrival window, or
     * null when the patient has none.
     */
    public GeofenceEvent getArrivalEvent(Context context, IWPPatient patient) {
        MonitoredForArrivalAppointment appointment = AppointmentArrivalMonitoringManager.getCurrentMonitoredAppointment(context);
        if (appointment == null || patient == null || !appointment.isInArrivalWindow()) {
            return null;
        }
        if (!patient.equals(appointment.getPatient())) {
            return null;
        }
        return new AppointmentGeofenceEvent(appointment);
    }
}
