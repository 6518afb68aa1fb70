/*
 * Wraps an appointment monitored for arrival as a geofence event of type APPOINTMENT whose id is
 * the appointment's CSN. Every appointment getter forwards to the wrapped appointment.
 * GeofenceManager builds one on lookup, and AppointmentGeofence hands one to the arrival listener.
 */
package epic.mychart.android.library.geofence;

import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism;
import epic.mychart.android.library.api.interfaces.IWPAppointment;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;

import java.util.Date;

/**
 * The geofence around the location of an appointment monitored for arrival. It is registered
 * under the appointment's CSN and answers for the appointment.
 */
public class AppointmentGeofenceEvent extends GeofenceEvent implements IWPAppointment {
    /**
     * The one source of every getter below; it is set once in the constructor.
     */
    private final MonitoredForArrivalAppointment appointment;

    public AppointmentGeofenceEvent(MonitoredForArrivalAppointment appointment) {
        // The CSN becomes the event id, so a null appointment throws a NullPointerException here.
        super(appointment.getCsn(), GeofenceEventType.APPOINTMENT);
        this.appointment = appointment;
    }

    /**
     * The monitored appointment, with the patient and arrival details a check-in needs.
     */
    public MonitoredForArrivalAppointment getDetails() {
        return appointment;
    }

    /**
     * Gives the same value as getAppointmentStartTime.
     */
    public Date getStartTime() {
        return appointment.getAppointmentStartTime();
    }

    @Override
    public String getCsn() {
        // Read from the same CSN that the constructor passes as the event id.
        return appointment.getCsn();
    }

    @Override
    public Date getAppointmentStartTime() {
        return appointment.getAppointmentStartTime();
    }

    @Override
    public Date getArrivalWindowStartTime() {
        return appointment.getArrivalWindowStartTime();
    }

    @Override
    public Date getArrivalWindowEndTime() {
        return appointment.getArrivalWindowEndTime();
    }

    @Override
    public Date getDisplayTime() {
        return appointment.getDisplayTime();
    }

    @Override
    public IWPPatient getPatient() {
        return appointment.getPatient();
    }

    @Override
    public WPAPIAppointmentSelfArrivalMechanism getSelfArrivalMechanism() {
        return appointment.getSelfArrivalMechanism();
    }
}
