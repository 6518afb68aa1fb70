package epic.mychart.android.library.geofence;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.R;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LocationUtil;

import java.util.Date;

/**
 * Arrival at the geofence of an appointment monitored for arrival: the prompt to check in, the
 * arrival notification and the application's arrival listener.
 */
public final class AppointmentGeofence {
    private static GeofenceArrival.GeofenceArrivalListener arrivalListener;

    private AppointmentGeofence() { }

    public static void setArrivalListener(GeofenceArrival.GeofenceArrivalListener listener) {
        arrivalListener = listener;
    }

    /**
     * Arrival by location is on when the user has opted in to location use.
     */
    public static boolean isEnabled() {
        return LocationUtil.isForegroundLocationAllowed();
    }

    /**
     * A prompt asking the patient to check in for the appointment, whose yes button opens the
     * check-in. Null when the appointment details or their patient are missing.
     */
    public static AlertDialog createArrivalDialog(final Context context, final String csn, final Date startTime,
                                                  final MonitoredForArrivalAppointment details) {
        if (details == null || details.getPatient() == null) {
            return null;
        }

        String message = startTime == null
                ? context.getString(R.string.wp_appointment_arrival_location_no_time_notification)
                : context.getString(R.string.wp_appointment_arrival_location_correct_time_notification,
                        DateUtil.formatDate(context, startTime, DateUtil.DateFormatType.TIME));

        return new AlertDialog.Builder(context)
                .setTitle(R.string.wp_appointment_arrival_notification_title)
                .setMessage(message)
                .setPositiveButton(R.string.wp_appointment_arrival_alert_yes, (dialog, which) -> {
                    Intent intent = AppointmentLocationManager.buildCheckInIntentForAppointment(context, csn, startTime,
                            details.getPatient(), false, false, false, details);
                    if (intent != null) {
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.wp_appointment_arrival_alert_no, null)
                .create();
    }

    /**
     * Tells the arrival listener about the monitored appointment and raises its arrival
     * notification. Nothing happens when no appointment is monitored.
     */
    public static void notifyArrival(Context context) {
        MonitoredForArrivalAppointment appointment = AppointmentArrivalMonitoringManager.getCurrentMonitoredAppointment(context);
        if (appointment == null) {
            return;
        }
        if (arrivalListener != null) {
            arrivalListener.onArrival(context, new AppointmentGeofenceEvent(appointment));
        }
        AppointmentLocationManager.triggerArrival(context, appointment);
    }
}
