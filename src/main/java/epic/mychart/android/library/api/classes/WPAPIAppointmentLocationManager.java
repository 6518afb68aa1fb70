package epic.mychart.android.library.api.classes;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIAppointmentArrivalFeatureStatus;
import epic.mychart.android.library.api.enums.WPAPIAppointmentArrivalStatus;
import epic.mychart.android.library.api.interfaces.IWPAppointment;
import epic.mychart.android.library.api.interfaces.listeners.IWPAppointmentArrivalCheckInListener;
import epic.mychart.android.library.api.interfaces.listeners.IWPMonitoredAppointmentUpdateListener;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.utilities.LocationUtil;

/**
 * API used to monitor and update location settings to check into appointments
 */
public class WPAPIAppointmentLocationManager {
    /**
     * Broadcast to signify that appointment arrival settings have changed.
     */
    public static final String APPOINTMENT_ARRIVAL_SETTING_CHANGED = "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_SETTINGS_CHANGED";

    /**
     * Static API only; no instances.
     */
    private WPAPIAppointmentLocationManager() {
    }

    /**
     * @hide
     */
    public static WPAPIAccessResult accessResultForAppointmentMonitoring(Context context) {
        // Maps the internal access result to its public API value.
        return AppointmentLocationManager.checkArrivalAccess(context).apiValue();
    }

    /**
     * Disable the appointment arrival feature.
     */
    public static void disableAppointmentArrivalFeature(@NonNull Context context) {
        // Order matters: the setting is turned off and monitoring is stopped before the broadcast,
        // so receivers already see the disabled state.
        LocationUtil.setLocationAllowed(false);
        AppointmentArrivalMonitoringManager.stopAllMonitoring(context);
        BroadcastManager.sendLocalBroadcast(context, APPOINTMENT_ARRIVAL_SETTING_CHANGED);
    }

    /**
     * Get the current status of the appointment arrival feature.
     * @return the current status of the appointment arrival feature.
     */
    public static WPAPIAppointmentArrivalFeatureStatus getAppointmentArrivalFeatureStatus(@NonNull Context context) {
        // Mapping is by enum constant name. Both enums must keep matching names, or valueOf throws
        // IllegalArgumentException.
        return WPAPIAppointmentArrivalFeatureStatus.valueOf(AppointmentLocationManager.getArrivalFeatureStatus(context).name());
    }

    /**
     * @hide
     */
    public static IWPAppointment getCurrentMonitoredAppointment(Context context) {
        return AppointmentArrivalMonitoringManager.getCurrentMonitoredAppointment(context);
    }

    /**
     * Set a callback to be run when the user finishes checking into an appointment.
     * @param listener The callback to run when the check-in process is finished
     */
    public static void setAppointmentArrivalCheckInListener(final IWPAppointmentArrivalCheckInListener listener) {
        // The given listener is used inside the wrapper, so it must be non-null when a check-in
        // finishes or is cancelled.
        AppointmentLocationManager.setCheckInListener(new AppointmentLocationManager.CheckInListener() {
            @Override
            public void didCancelCheckInWorkflow() {
                listener.didCancelCheckInWorkflow();
            }

            @Override
            public void didFinishCheckInWorkflow(WPAPIAppointmentArrivalStatus appointmentArrivalStatus) {
                listener.didFinishCheckInWorkflow(appointmentArrivalStatus);
            }
        });
    }

    /**
     * Clears the check in listener when set via
     * setAppointmentArrivalCheckInListener.
     */
    public static void removeAppointmentArrivalCheckInListener() {
        AppointmentLocationManager.clearCheckInListener();
    }

    /**
     * Request location updates about a monitored appointment. Nothing is requested unless appointment monitoring access is allowed.
     * @param context Application context
     * @param listener Callback that will be called once the update is complete.
     */
    public static void requestUpdateForMonitoredAppointment(Context context, final IWPMonitoredAppointmentUpdateListener listener) {
        // When access is not allowed, nothing is requested and the listener is never called.
        if (accessResultForAppointmentMonitoring(context) == WPAPIAccessResult.ACCESS_ALLOWED) {
            AppointmentLocationManager.startMonitoring(context, new AppointmentLocationManager.UpdateListener() {
                @Override
                public void didFinishUpdate(IWPAppointment appointment) {
                    listener.didFinishUpdate(appointment);
                }
            });
        }
    }
}
