package epic.mychart.android.library.utilities;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.WpPatient;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.prelogin.WebServer;

import java.util.Date;
import java.util.List;

/**
 * class for location/beacon related utilities
 */
public class LocationUtil {

    public enum LocationPermissionStatus {
        ALL_PREREQUISITE_MET,
        MISSING_MULTIPLE_LOCATION_PERMISSIONS,
        MISSING_BACKGROUND_LOCATION_PERMISSION,
        MISSING_PRECISE_LOCATION_PERMISSION,
        MISSING_GENERAL_LOCATION_PERMISSION,
        MISSING_LOCATION_SERVICE
    }

    /**
     * Enum for possible statuses of the arrival feature
     */
    public enum ArrivalFeatureStatus {
        FEATURE_UNKNOWN(0),
        FEATURE_NOT_SETUP(1), // The feature has not been set up
        FEATURE_DECLINED(2), // The feature has been declined by the user
        FEATURE_USER_DISABLED(3), // The feature has been disabled within the app by the users
        FEATURE_ENABLED(4); // The feature has been set up, and is enabled

        private int _value;
        ArrivalFeatureStatus(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }
    }

    /**
     * Determines whether the user can use arrival.
     * Always available unless the server suppresses the homepage; in that case beacon permission,
     * bluetooth and exact alarm scheduling are all required.
     * @param context the context of the activity
     * @return true if user can use arrival
     */
    public static boolean isArrivalAvailable(Context context) {
        // Arrival is always available unless the homepage is suppressed. In that case the beacon
        // permission, an enabled Bluetooth adapter and exact alarm scheduling are all required.
        return !WebServer.getCurrent().isSuppressHomepage() || (com.brivitra.patientengagement.core.permissions.PermissionUtil.checkPermission(context, PermissionGroup.BLUETOOTH_BEACONS) && isBluetoothEnabled(context) && canScheduleAlarms(context));
    }

    /**
     * Verifies if monitored address contains coordinates and valid coordinate values.
     * @param appt The active monitored appointment
     * @return whether there are valid coordinates
     */
    public static boolean hasValidCoordinates(MonitoredForArrivalAppointment appt) {
        // A location at exactly 0,0 is treated as having no coordinates, because 0.0 is the
        // placeholder for departments without them.
        return appt.getGeofence() != null && appt.getGeofence().getCoordinates() != null && (appt.getGeofence().getLatitude() != 0 || appt.getGeofence().getLongitude() != 0);
    }

    // placeholder location value for departments without coordinates
    private static final double DEFAULT_LATITUDE_LONGITUDE_PLACEHOLDER = 0.0;

    /**
     * checks if the appointment satisfies all conditions for the user to check in by arrival
     * @param appointment appointment to be checked for potential check in by arrival
     * @return boolean indicating whether user can check in this appointment by arrival
     */
    @SuppressWarnings("RedundantIfStatement")
    public static boolean canCheckInByArrival(Appointment appointment) {
        //Arrival not available if appointment has no valid department ID
        if (StringUtils.isNullOrWhiteSpace(appointment.getDepartmentId())) {
            return false;
        }

        //Arrival unavailable for external appointments when Happy Together is available
        if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.HAPPY_TOGETHER) && appointment.getOrganizationInfo().isExternal()) {
            return false;
        }

        if (appointment.getArrivalAllowedStatus() == Appointment.ArrivalAllowedStatus.NO) {
            return false;
        }

        // UNKNOWN is allowed only while the appointment is still waiting for arrival. NO always
        // blocks, and any other status goes on to the time check.
        if (appointment.getArrivalAllowedStatus() == Appointment.ArrivalAllowedStatus.UNKNOWN && !isArrivalStillPending(appointment)) {
            return false;
        }

        boolean isValidTime = isArrivalTimeValid(appointment);
        if (!isValidTime) {
            return false;
        }

        // Either coordinate values or an address must exist
        boolean hasCoordinates = hasCoordinates(appointment);
        boolean hasFacilityAddress = hasFacilityAddress(appointment);

        if (!hasCoordinates && !hasFacilityAddress) {
            return false;
        }

        // All conditions have passed. Enable check-in by arrival for this appointment.
        return true;
    }

    /**
     * checks if the appointment has valid facility address
     * @param appointment appointment to be checked for potential check in by arrival
     * @return boolean indicating whether the appointment has a valid facility address
     */
    public static boolean hasFacilityAddress(Appointment appointment) {
        if (appointment.isDepartmentDisabled()) {
            return false;
        }

        return appointment.getPrimaryDepartment() != null && !TextUtil.isEmpty(appointment.getPrimaryDepartment().getDisplayAddress());
    }

    /**
     * Directions are offered for an appointment at a physical place, when the device has an app
     * that opens a geo location.
     */
    public static boolean canShowDirections(Appointment appointment, Context context) {
        if (!AppointmentDisplayManager.hasLocationInfo(appointment)) {
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0"));
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * checks if the appointment has valid longitude and latitude coordinates
     * @param appointment appointment to be checked for potential check in by arrival
     * @return boolean indicating whether the appointment has valid location coordinates
     */
    public static boolean hasCoordinates(Appointment appointment) {
        if (appointment.isDepartmentAvailable()) {
            return false;
        }

        if (appointment.getLatLng() == null) {
            return false;
        }

        // Either coordinate being non-zero is enough, so a point on the equator or the prime
        // meridian still counts.
        return appointment.getLatLng().longitude != DEFAULT_LATITUDE_LONGITUDE_PLACEHOLDER || appointment.getLatLng().latitude != DEFAULT_LATITUDE_LONGITUDE_PLACEHOLDER;
    }

    /**
     * determines if the given appointment is still awaiting arrival, contingent on a few other properties
     */
    private static boolean isArrivalStillPending(Appointment appointment) {
        if (appointment.isDepartmentOpen())
            return false;

        if (appointment.isCheckInUnavailable())
            return false;

        if (appointment.getArrivalStatus() != Appointment.ArrivalStatus.DEFAULT)
            return false; // already arrived

        // Any visit status other than 0 means the appointment is no longer pending.
        if (appointment.getVisitStatus() != 0)
            return false;

        if (appointment.isHidden())
            return false;

        if (appointment.isCanceled())
            return false;

        if (appointment.isCanceledByProvider())
            return false;

        return true;
    }

    /**
     * checks whether the appointment's start time falls within the arrival window
     */
    private static boolean isArrivalTimeValid(Appointment appointment) {
        if (appointment.getAdjustedDateTime() == null) {
            return false;
        }

        // The appointment passes if it starts before the cutoff or is already inside its arrival
        // window. Index 0 is only used to build a temporary monitored copy for the window check.
        Date cutoffDate = AppointmentService.getSevenDayWindowEnd();
        MonitoredForArrivalAppointment monitoredAppt = new MonitoredForArrivalAppointment(appointment, 0);
        return appointment.getAdjustedDateTime().before(cutoffDate) || monitoredAppt.isInArrivalWindow();
    }

    /**
     * Returns true if the monitored appointment has a beacon UUID
     * False otherwise
     * @param appt appt to check
     */
    public static boolean hasMonitoredAddress(MonitoredForArrivalAppointment appt) {
        return !TextUtil.isEmpty(appt.getIBeaconUuid());
    }

    public static boolean canScheduleAlarms(Context context) {
        // Exact alarm permission only exists from Android 12, the S release. Older versions always
        // return true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // To check for event scheduling (Alarms) permission on Android S
            AlarmManager alarmManager = (AlarmManager) (context.getSystemService(Context.ALARM_SERVICE));
            return alarmManager.canScheduleExactAlarms();
        }
        return true;   // Since event scheduling permission is not required on sdk versions before Android 12.
    }

    /**
     * Run through series of checks to determine if location monitoring can occur
     *
     * @param context - the context of the activity
     * @return true if location monitoring prerequisites are all satisfied.
     */
    public static boolean isArrivalMonitoringEnabled(Context context) {
        if (context == null) {
            return false;
        }
        // The stored opt-in is checked first and needs no context. The permission and service
        // checks follow.
        return isForegroundLocationAllowed() && isArrivalReady(context) && isArrivalAvailable(context);
    }

    public static void enableBackgroundLocation() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            AppPreferences.putBoolean(TextViewUtil.getBackgroundLocationKey(), true);
        }
        else {
            AppPreferences.putBoolean(TextViewUtil.getLegacyBackgroundLocationKey(), true);
        }
    }

    /**
     * Find if any stored user can use arrival
     * @return true if we find a user who can use arrival
     */
    public static boolean hasAnyArrivalUser() {
        for (WpPatient patient : (List<WpPatient>) WpPatient.getPatientList()) {
            if (canUseArrivalForUser(patient)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determine if the given arrival is the same as the currently monitored one.
     * @param appointment the given appointment to check
     * @param context the app context
     * @return {@code true} if the appointments are the same, {@code false} otherwise
     */
    public static boolean isSameArrivalAppointment(Appointment appointment, Context context) {
        // Appointments matching a different monitored location always return false. Coordinates
        // are compared first, then the beacon region, and an appointment with neither never
        // matches.
        if (appointment.isDepartmentOpen()) {
            return false;
        }

        MonitoredForArrivalAppointment storedArrivalAppt = AppointmentArrivalMonitoringManager.getCurrentMonitoredAppointment(context);
        if (storedArrivalAppt == null) {
            return false;
        }

        MonitoredForArrivalAppointment curAppt = new MonitoredForArrivalAppointment(appointment, ProxyUser.getActiveIndex());

        //Same appointment
        if (!storedArrivalAppt.getCsn().equals(curAppt.getCsn())) {
            return false;
        }
        //Same time
        if (!storedArrivalAppt.getAppointmentStartTime().equals(curAppt.getAppointmentStartTime())) {
            return false;
        }

        //Same location
        if (LocationUtil.hasValidCoordinates(storedArrivalAppt)) {
            if (curAppt.getGeofence() == null || storedArrivalAppt.getGeofence() == null) {
                return false;
            }
            double storedLat = storedArrivalAppt.getGeofence().getLatitude();
            double storedLong = storedArrivalAppt.getGeofence().getLongitude();
            double curLat = curAppt.getGeofence().getLatitude();
            double curLong = curAppt.getGeofence().getLongitude();

            // Exact double equality is used, so a coordinate that differs by any amount counts as
            // a different location.
            if (storedLat != curLat || storedLong != curLong) {
                return false;
            }
        }
        else if (LocationUtil.hasMonitoredAddress(storedArrivalAppt)) {
            String storedUUID = storedArrivalAppt.getIBeaconUuid();
            String curUUID = curAppt.getIBeaconUuid();
            if (TextUtil.isEmpty(storedUUID)) {
                return false;
            }
            if (TextUtil.isEmpty(curUUID)) {
                return false;
            }
            if (!storedUUID.equalsIgnoreCase(curUUID)) {
                return false;
            }

            String storedMajor = storedArrivalAppt.getIBeaconMajor();
            String curMajor = curAppt.getIBeaconMajor();

            // Major is matched loosely. Both blank matches, a blank stored value matches anything,
            // and a stored value needs an equal current value, ignoring case. Minor follows the
            // same rule and ends the check.
            if (TextUtil.isEmpty(storedMajor) && TextUtil.isEmpty(curMajor)) {
                return true;
            }
            if (!TextUtil.isEmpty(storedMajor) && TextUtil.isEmpty(curMajor)) {
                return false;
            }
            if (TextUtil.isEmpty(storedMajor) && !TextUtil.isEmpty(curMajor)) {
                return true;
            }
            if (!storedMajor.equalsIgnoreCase(curMajor)) {
                return false;
            }

            String storedMinor = storedArrivalAppt.getIBeaconMinor();
            String curMinor = curAppt.getIBeaconMinor();
            if (TextUtil.isEmpty(storedMinor) && TextUtil.isEmpty(curMinor)) {
                return true;
            }
            if (!TextUtil.isEmpty(storedMinor) && TextUtil.isEmpty(curMinor)) {
                return false;
            }
            if (TextUtil.isEmpty(storedMinor) && !TextUtil.isEmpty(curMinor)) {
                return true;
            }
            return storedMinor.equalsIgnoreCase(curMinor);
        }
        else {
            return false;
        }

        return true;
    }

    /**
     * Determine whether the arrival prerequisites are all satisfied.
     *
     * @param context the caller's application context
     * @return Whether the arrival prerequisites are all satisfied.
     */
    public static boolean isArrivalReady(Context context) {
        // Needs every location permission and the location service, plus exact alarm scheduling on
        // Android 12 and above.
        return getLocationPermissionStatus(context) == LocationPermissionStatus.ALL_PREREQUISITE_MET && canScheduleAlarms(context);
    }

    /**
     * @return Whether the user has an opt-in for the background location permission.
     */
    public static boolean isBackgroundLocationAllowed() {
        // Android 10, API 29, and above use a separate preference key from older versions, so
        // stored opt-ins do not carry across that boundary.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return AppPreferences.getBoolean(TextViewUtil.getBackgroundLocationKey(), false);
        }
        else {
            // Below API 29, there's no separate background location permission
            return AppPreferences.getBoolean(TextViewUtil.getLegacyBackgroundLocationKey(), false);
        }
    }

    /**
     * @return Whether the user has an opt-in for location permission while using the app.
     */
    public static boolean isForegroundLocationAllowed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return AppPreferences.getBoolean(TextViewUtil.getForegroundLocationKey(), false);
        }
        else {
            return AppPreferences.getBoolean(TextViewUtil.getLegacyForegroundLocationKey(), false);
        }
    }

    /**
     * Set whether the user is opt-in for the foreground location permission.
     *
     * @param isAllowed Whether the user is opt-in for the foreground location permission.
     */
    public static void setLocationAllowed(boolean isAllowed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            AppPreferences.putBoolean(TextViewUtil.getForegroundLocationKey(), isAllowed);
        }
        else {
            AppPreferences.putBoolean(TextViewUtil.getLegacyForegroundLocationKey(), isAllowed);
        }
    }

    /**
     * Determine the current location permission status.
     *
     * @param context the caller's application context
     * @return The current location permission status.
     */
    public static LocationPermissionStatus getLocationPermissionStatus(Context context) {
        boolean backgroundAllowed = com.brivitra.patientengagement.core.permissions.PermissionUtil.checkPermission(context, PermissionGroup.BACKGROUND_LOCATION);
        boolean foregroundAllowed = com.brivitra.patientengagement.core.permissions.PermissionUtil.checkPermission(context, PermissionGroup.LOCATION);

        // Background is checked before foreground, so a missing background permission is reported
        // even when foreground is granted.
        if (!backgroundAllowed && !foregroundAllowed) {
            return LocationPermissionStatus.MISSING_MULTIPLE_LOCATION_PERMISSIONS;
        }
        else if (!backgroundAllowed) {
            return LocationPermissionStatus.MISSING_BACKGROUND_LOCATION_PERMISSION;
        }
        else if (!foregroundAllowed) {
            // From Android 12 a missing foreground permission is reported as missing precise
            // location.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? LocationPermissionStatus.MISSING_PRECISE_LOCATION_PERMISSION
                : LocationPermissionStatus.MISSING_GENERAL_LOCATION_PERMISSION;
        }

        return com.brivitra.patientengagement.core.utilities.LocationUtil.isLocationEnabled(context)
            ? LocationPermissionStatus.ALL_PREREQUISITE_MET
            : LocationPermissionStatus.MISSING_LOCATION_SERVICE;

    }

    /**
     * Verify if a given user can use arrival
     * @param user WPPatient representing the user
     * @return true if the user can use arrival
     */
    public static boolean canUseArrivalForUser(WpPatient user) {
        return isArrivalFeatureAllowed(user, ProxyUser.getCurrentUserOrNull());
    }

    /**
     * Checks if a user is allowed to use the Arrival feature. Not allowed when the source is
     * restricted to proxy subject access. Requires both the arrival and appointment review
     * security points for the patient.
     *
     * @param user the relevant user
     * @param source the authenticated proxy
     * @return true if a user is allowed to use ArrivalFeature
     */
    public static boolean isArrivalFeatureAllowed(WpPatient user, IPEUser source)
    {
        // If the user is null there is no feature
        if(user == null || source == null) {
            return false;
        }

        // If the user's source says it is restricted to proxy rules then no feature
        if(source.isRestrictedToProxySubjectAccess()) {
            return false;
        }

        // Both security points must be held for the same patient.
        return ProxyUser.hasSecurityPointForPatient("GEOLOCATIONSELFARRIVAL", user) &&
                ProxyUser.hasSecurityPointForPatient("APPTREVIEW", user);
    }

    /**
     * Retrieve the current status of the arrival feature
     * @return The status of the arrival feature
     */
    public static ArrivalFeatureStatus getArrivalFeatureStatus() {
        // An enabled foreground opt-in wins. The background opt-in alone tells a user who turned
        // the feature off, when the foreground key is stored, apart from one who declined, when it
        // was never stored.
        if (LocationUtil.isForegroundLocationAllowed()) {
            return ArrivalFeatureStatus.FEATURE_ENABLED;
        }
        else if (LocationUtil.isBackgroundLocationAllowed()) {
            String featurePermIdentifier = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                    TextViewUtil.getForegroundLocationKey() : TextViewUtil.getLegacyForegroundLocationKey();
            if (AppPreferences.contains(featurePermIdentifier)) {
                return ArrivalFeatureStatus.FEATURE_USER_DISABLED;
            }
            else {
                return ArrivalFeatureStatus.FEATURE_DECLINED;
            }
        }
        else {
            return ArrivalFeatureStatus.FEATURE_NOT_SETUP;
        }
    }

    //region arrival bluetooth utilities
    public static boolean hasBluetoothAdapter(Context context) {
        // Returns false when no Bluetooth permission is declared in the manifest, so the adapter
        // is never touched without one.
        if (!com.brivitra.patientengagement.core.permissions.PermissionUtil.hasAnyPermissionsDeclaredInManifest(context,
                PermissionGroup.BLUETOOTH_ALL)) {
            return false;
        }
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public static boolean isBluetoothEnabled(Context context) {
        if (!com.brivitra.patientengagement.core.permissions.PermissionUtil.hasAnyPermissionsDeclaredInManifest(context,
                PermissionGroup.BLUETOOTH_ALL)) {
            return false;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
    //endregion
}
