package epic.mychart.android.library.api.geolocation;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.general.WPAppointmentArrivalFeatureStatus;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.utilities.AppConfig;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.AppointmentArrivalSettings;
import epic.mychart.android.library.utilities.PermissionUtil;

/**
 * WPAPIAppointmentLocationManager contains: Functions for turning on and off arrival check in monitoring, and Callbacks for arrival check in and information about monitored appointments.
 */
public class WPAPIAppointmentLocationManager {
    /**
     * Key of a broadcast that is sent when the embedded framework user turns appointment arrival off.  This allows
     * for listening for such changes.  The user will actually may or may not ask the operating system to revoke the
     * permission, but regardless, this indicates that they have changed the setting that controls it.
     */
    public static final String APPOINTMENT_ARRIVAL_SETTING_CHANGED = "APPOINTMENT_ARRIVAL_SETTING_CHANGED";

    /**
     * Checks access for arrival monitoring of scheduled appointments.
     * @param context A context.
     * @return WPAPIAccessResult containing if arrival monitoring is available or needs to prompt the user for permission.
     */
    public static WPAPIAccessResult accessResultForAppointmentMonitoring(Context context) {
        // The first failing check decides the result, so the order sets which reason a caller sees
        // when several apply.
        if(!TextViewUtil.isLoggedIn()) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        } else if(!AppConfig.isFeatureAvailable(AuthenticateResponse.Available2017Features.GEOLOCATION_SIGNIN)) {
            return WPAPIAccessResult.MISSING_SERVER_UPDATE;
        } else if(AppConfig.requiresDeviceVersionCheck() && !AppointmentArrivalSettings.isDeviceVersionSupported()) {
            return WPAPIAccessResult.DEVICE_VERSION_NOT_SUPPORTED;
        } else if(!AppointmentArrivalSettings.hasSecurity()) {
            return WPAPIAccessResult.MISSING_SECURITY;
        } else if(!AppointmentArrivalSettings.isSettingConfigured()) {
            // If the user has never configured the setting, access is allowed without checking
            // permissions, so a first-time prompt can still run.
            return WPAPIAccessResult.ACCESS_ALLOWED;
        } else if(!AppointmentArrivalSettings.isSettingEnabled()) {
            // The enabled flag and the permissions are only checked once the user has configured
            // the setting.
            return WPAPIAccessResult.FEATURE_SETTING_DISABLED;
        } else if(!AppointmentArrivalSettings.hasRequiredPermissions(context)) {
            // Fine location is checked on its own even after the required-permissions check
            // passes, and both failures map to MISSING_APP_PERMISSION.
            return WPAPIAccessResult.MISSING_APP_PERMISSION;
        } else if(!PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // checks for location
            return WPAPIAccessResult.MISSING_APP_PERMISSION;
        } else {
            return WPAPIAccessResult.ACCESS_ALLOWED;
        }
    }

    /**
     * Gets the current status of the arrival monitoring feature for the current user, the logged-in org, and the
     * framework user's selected preferences (if arrival monitoring has been enabled by the current user).
     * @param context The context associated with the status request.
     * @return The current status for the arrival monitoring feature.
     */
    public static WPAppointmentArrivalFeatureStatus getAppointmentArrivalFeatureStatus(@NonNull Context context) {
        // Throws IllegalArgumentException if the internal status gains a name that this public
        // enum lacks.
        return WPAppointmentArrivalFeatureStatus.valueOf(AppointmentLocationManager.getArrivalFeatureStatus(context).name());
    }

    /**
     * Disables the context-aware arrival feature for the user, internally stopping the Appointment Arrival Monitoring
     * Manager if applicable.  Triggers a broadcast signaling that the user has disabled context-aware arrival.
     * @param context A context.
     */
    public static void disableAppointmentArrivalFeature(@NonNull Context context) {
        // The setting is turned off before monitoring stops, so anything reading it during
        // shutdown already sees it as disabled.
        AppointmentArrivalSettings.setSettingEnabled(false);
        AppointmentArrivalMonitoringManager.stopAllMonitoring(context);

        // Sent through LocalBroadcastManager, so only receivers in this process see the change.
        Intent permissionAlteredIntent = new Intent(APPOINTMENT_ARRIVAL_SETTING_CHANGED);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.sendBroadcast(permissionAlteredIntent);
    }

    /**
     * Requests an update for the monitored appointment. The callback is only used when arrival monitoring is
     * allowed.
     * @param context A context.
     * @param callback A callback to handle the updated appointment, or null if no active appointment exists.
     */
    public static void requestUpdateForMonitoredAppointment(final Context context, final IWPMonitoredAppointmentUpdateCallback callback) {
        // If access is anything but allowed, the callback is never called, so callers cannot wait
        // on it for a result.
        if(accessResultForAppointmentMonitoring(context) == WPAPIAccessResult.ACCESS_ALLOWED) {
            AppointmentLocationManager.startMonitoring(context, new AppointmentLocationManager.UpdateListener() {
                @Override
                public void didFinishUpdate(IWPAppointment appointment) {
                    callback.didFinishUpdate(appointment);
                }
            });
        }
    }

    /**
     * Get the currently monitored appointment.
     *
     * @param context A context.
     * @return A monitored appointment, or null if none is found.
     */
    public static IWPAppointment getCurrentMonitoredAppointment(Context context) {
        return AppointmentArrivalMonitoringManager.getCurrentMonitoredAppointment(context);
    }

    /**
     * Registers a listener for a check in.
     * @param listener A listener for a check in event.
     */
    public static void setAppointmentArrivalCheckInListener(IWPAppointmentArrivalCheckInListener listener) {
        // The caller's listener is wrapped, so a later call replaces the earlier one rather than
        // adding to it.
        AppointmentLocationManager.setCheckInListener(new AppointmentLocationManager.CheckInWorkflowListener() {
            @Override
            public void didCancelCheckInWorkflow() {
                listener.didCancelCheckInWorkflow();
            }

            @Override
            public void didFinishCheckInWorkflow(IWPAppointment.WPAppointmentArrivalStatus status) {
                listener.didFinishCheckInWorkflow(status);
            }
        });
    }

    /**
     * Removes any listener that had already been registered for a check in.
     */
    public static void removeAppointmentArrivalCheckInListener() {
        AppointmentLocationManager.clearCheckInListener();
    }

    /**
     * An interface for listeners for updates regarding check-in.
     */
    public interface IWPAppointmentArrivalCheckInListener {
        /**
         * A method that handles the situation where a check in has just been completed, including signing in an
         * appointment. This should only be called if arrival checking had previously been initiated.
         * @param status The status of the appointment that is present at this hospital.
         */
        void didFinishCheckInWorkflow(IWPAppointment.WPAppointmentArrivalStatus status);

        /**
         * A method that handles the situation where the check in was cancelled
         */
        void didCancelCheckInWorkflow();
    }

    /**
     * An interface for listeners for updates regarding appointment location sign-in.
     */
    public interface IWPAppointmentArrivalCallback {

        /**
         * A method that handles the situation where a location logic triggered signin, or else encountered an error.
         * @param context A context.
         * @param appointment The appointment that was signed into.
         */
        void didArriveForMonitoredAppointment(Context context, IWPAppointment appointment);
    }

    /**
     * An interface for listeners for "one-time" updates regarding geofencing-mediated arrival for appointments.
     */
    public interface IWPMonitoredAppointmentUpdateCallback {

        /**
         * A method that handles the situation where an appointment was fetched.
         * @param appointment The appointment that was provided, or null if none was there.
         */
        void didFinishUpdate(@Nullable IWPAppointment appointment);
    }
}
