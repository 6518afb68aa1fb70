/*
 * Holds one appointment's arrival-monitoring data: arrival window bounds, scheduled and display
 * times, org and first-user ids, a patient index, and either iBeacon identifiers or a geofence
 * region. An instance is built either from an Appointment or from a scrambled string. The string
 * is descrambled and parsed by loadFromJson, and getEncryptedJson produces such a string by
 * scrambling toJson's output, so the JSON keys in the two methods must stay identical.
 * getMonitoringPhase and isInArrivalWindow compare the current time against the stored window,
 * treating a zero bound as unset. getPatient resolves a patient only while the stored org and
 * first user still match the current session.
 */
package epic.mychart.android.library.location.models;

import android.location.Location;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.utilities.EncryptionUtil;
import com.google.android.gms.location.Geofence;

import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism;
import epic.mychart.android.library.api.interfaces.IWPAppointment;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.WpPatient;
import epic.mychart.android.library.geofence.GeofenceRegion;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.TextUtil;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Models an appointment that we are monitoring for arrival location.
 *
 * Its data can be saved as a scrambled JSON string.
 */
public class MonitoredForArrivalAppointment implements IWPAppointment {
    /**
     * Epoch millis; 0 means unset, which makes getMonitoringPhase report
     * NOT_ELIGIBLE_FOR_MONITORING and the Date getters return null.
     */
    private long arrivalWindowStartMillis;
    private long arrivalWindowEndMillis;
    private long appointmentStartMillis;
    private long displayDateMillis;
    /**
     * Index into the current user's patient list, used by getPatient; loadFromJson sets -1 when
     * the key is absent or null.
     */
    private int patientIndex;
    private String csn, orgId, firstUserId;
    /**
     * Null when the appointment uses beacons, when neither beacons nor coordinates exist, or when
     * the stored JSON had no geofence.
     */
    private GeofenceRegion geofence;
    /**
     * Set to empty strings when a geofence is used instead of beacons.
     */
    private String iBeaconUuid, iBeaconMajor ,iBeaconMinor;
    private boolean snoozed = false;

    /**
     * Any failure while descrambling or parsing is swallowed, so a bad string yields an object
     * whose fields keep Java defaults (0 millis, null strings), which getMonitoringPhase reports
     * as NOT_ELIGIBLE_FOR_MONITORING.
     */
    public MonitoredForArrivalAppointment(String scrambledData) {
        try {
            String descrambledData = EncryptionUtil.descrambleAES(scrambledData);
            JSONObject jsonData = new JSONObject(descrambledData);
            loadFromJson(jsonData);
        } catch (Exception ignored) { }
    }

    /**
     * A null appointment returns at once and leaves every field at its default.
     */
    public MonitoredForArrivalAppointment(Appointment appointment, int patientIndex) {
        if(appointment == null) {
            return;
        }
        // A facility address takes priority over coordinates, so an appointment with both is
        // monitored by beacons and gets no geofence.
        if (LocationUtil.hasFacilityAddress(appointment)) {
            setIBeaconUuid(appointment.getPrimaryDepartment().getIbeaconUuid());
            setIBeaconMajor(appointment.getPrimaryDepartment().getIbeaconMajor());
            setIBeaconMinor(appointment.getPrimaryDepartment().getIbeaconMinor());
            setGeofence((GeofenceRegion) null);
        } else if (LocationUtil.hasCoordinates(appointment)) {
            setIBeaconUuid("");
            setIBeaconMajor("");
            setIBeaconMinor("");
            setGeofence(new GeofenceRegion(appointment.getLatLng(), appointment.getCheckInCapacity()));
        } else {
            // Neither beacons nor geofencing are available, only continue if user-initiated arrival is allowed
            if (!appointment.isUserInitiatedArrivalAllowed()) {
                // Returning here leaves the window millis at 0, so the object is never eligible
                // for monitoring; when user-initiated arrival is allowed, construction continues
                // with beacon fields and geofence still null.
                return;
            }
        }

        String orgId = AppointmentArrivalMonitoringManager.getCurrentOrgId();
        // Stays null when there is no context, no user list, or no first user, and getPatient will
        // later never match.
        String userId = null;
        if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getUsers() != null && ContextProvider.get().getContext().getUsers().get(0) != null) {
            userId = ContextProvider.get().getContext().getUsers().get(0).getIdentifier();
        }
        setOrgId(orgId);
        setFirstUserId(userId);
        setPatientIndex(patientIndex);
        // A null csn is stored as an empty string, which is also what loadFromJson uses for a
        // missing csn.
        setCsn(appointment.getCsn() != null ? appointment.getCsn() : "");
        setArrivalWindowStartMillis(computeArrivalWindowStart(appointment));
        // The window end comes from getStartMillis, which returns the appointment's arrival window
        // end when one is set.
        setArrivalWindowEndMillis(getStartMillis(appointment));
        setAppointmentStartMillis(getScheduledMillis(appointment));
        setDisplayMillis(getArrivalDateMillisOf(appointment));
    }

    /**
     * The adjusted date-time is the scheduled time used for the appointment start and as the
     * fallback for the window bounds.
     */
    private static long getScheduledMillis(Appointment appointment) {
        return appointment.getAdjustedDateTime().getTime();
    }

    /**
     * Returns the arrival window end if set, otherwise the adjusted start, so without an explicit
     * end the window closes at the scheduled time.
     */
    private static long getStartMillis(Appointment appointment) {
        Date endWindowDate = appointment.getArrivalWindowEnd();
        if (endWindowDate != null) {
            return endWindowDate.getTime();
        }
        return appointment.getAdjustedDateTime().getTime();
    }

    /**
     * With no explicit window start, opens the window 30 minutes before the earlier of arrival
     * time and adjusted time. Example: arrival 9:15 and adjusted 9:30 gives 8:45; a null arrival
     * time, or one not before 9:30, gives 9:00.
     */
    private static long computeArrivalWindowStart(Appointment appointment) {
        Date startWindowDate = appointment.getArrivalWindowStart();
        if (startWindowDate != null) {
            return startWindowDate.getTime();
        } else {
            Calendar calendar = Calendar.getInstance();
            if (appointment.getArrivalDateTime() != null && appointment.getArrivalDateTime().before(appointment.getAdjustedDateTime())) {
                calendar.setTime(appointment.getArrivalDateTime());
            } else {
                calendar.setTime(appointment.getAdjustedDateTime());
            }
            calendar.add(Calendar.MINUTE, -30);
            return calendar.getTime().getTime();
        }
    }

    /**
     * Returns null when the computed millis are exactly 0, matching how the instance getters treat
     * 0 as unset.
     */
    public static Date getDisplayDate(Appointment appointment) {
        if (getArrivalDateMillisOf(appointment) == 0) {
            return null;
        }
        return new Date(getArrivalDateMillisOf(appointment));
    }

    /**
     * Both bounds are exclusive, and a zero bound on either side makes this false regardless of
     * the current time.
     */
    public boolean isInArrivalWindow() {
        Date currentDate = Calendar.getInstance().getTime();
        return getArrivalWindowStartMillis() != 0 && getArrivalWindowEndMillis() != 0
                && currentDate.after(new Date(getArrivalWindowStartMillis())) && currentDate.before(new Date(getArrivalWindowEndMillis()));
    }

    /**
     * Example with a window from 8:45 to 9:30: at 8:00 the phase is ALARM_MANAGER, at 9:00
     * ARRIVAL_WINDOW, and at 9:30 or later NOT_ELIGIBLE_FOR_MONITORING. The start bound is
     * inclusive here, so exactly 8:45 is ARRIVAL_WINDOW while isInArrivalWindow returns false.
     */
    public MonitoringPhase getMonitoringPhase() {
        if (getArrivalWindowStartMillis() == 0 || getArrivalWindowEndMillis() == 0) {
            return MonitoringPhase.NOT_ELIGIBLE_FOR_MONITORING;
        }
        long currentDateMillis = System.currentTimeMillis();
        if (currentDateMillis < getArrivalWindowStartMillis()) {
            return MonitoringPhase.ALARM_MANAGER;
        }
        if (currentDateMillis < getArrivalWindowEndMillis()) {
            return MonitoringPhase.ARRIVAL_WINDOW;
        }
        return MonitoringPhase.NOT_ELIGIBLE_FOR_MONITORING;
    }

    public GeofenceRegion getGeofence() {
        return geofence;
    }

    public long getArrivalWindowStartMillis() {
        return arrivalWindowStartMillis;
    }

    public long getArrivalWindowEndMillis() {
        return arrivalWindowEndMillis;
    }

    public long getAppointmentStartMillis() {
        return appointmentStartMillis;
    }

    public long getDisplayMillis() {
        return displayDateMillis;
    }

    public void setArrivalWindowEndMillis(long arrivalWindowEndMillis) {
        this.arrivalWindowEndMillis = arrivalWindowEndMillis;
    }

    public void setArrivalWindowStartMillis(long arrivalWindowStartMillis) {
        this.arrivalWindowStartMillis = arrivalWindowStartMillis;
    }

    public void setAppointmentStartMillis(long appointmentStartMillis) {
        this.appointmentStartMillis = appointmentStartMillis;
    }

    public void setDisplayMillis(long displayDateMillis) {
        this.displayDateMillis = displayDateMillis;
    }

    public void setCsn(String csn) {
        this.csn = csn;
    }

    public void setOrgId(String org) {
        this.orgId = org;
    }

    public void setFirstUserId(String userId) {
        this.firstUserId = userId;
    }

    public void setPatientIndex(int idx) {
        this.patientIndex = idx;
    }

    public void setSnoozed(boolean isSnoozed) {
        this.snoozed = isSnoozed;
    }

    public void setGeofence(GeofenceRegion geofence) {
        this.geofence = geofence;
    }

    public void setIBeaconUuid(String iBeaconUuid){
        this.iBeaconUuid = iBeaconUuid;
    }

    public void setIBeaconMajor(String iBeaconMajor) {
        this.iBeaconMajor = iBeaconMajor;
    }

    public void setIBeaconMinor(String iBeaconMinor) {
        this.iBeaconMinor = iBeaconMinor;
    }

    @Override
    public String getCsn() {
        return csn;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getFirstUserId() {
        return firstUserId;
    }

    /**
     * A pending arrival uses the arrival date-time; otherwise the scheduled adjusted time is used.
     */
    private static long getArrivalDateMillisOf(Appointment appointment) {
        if (appointment.isArrivalPending()) {
            return appointment.getArrivalDateTime().getTime();
        }
        return getScheduledMillis(appointment);
    }

    public String getIBeaconUuid(){
        return iBeaconUuid;
    }

    public String getIBeaconMajor() {
        return iBeaconMajor;
    }

    public String getIBeaconMinor() {
        return iBeaconMinor;
    }

    public boolean isSnoozed() {
        return snoozed;
    }

    /**
     * Returns false without measuring when the location is null or
     * LocationUtil.hasValidCoordinates rejects this appointment; that check runs before
     * getGeofence is dereferenced.
     */
    public boolean isWithinGeofence(Location location) {
        if (location == null || !LocationUtil.hasValidCoordinates(this)) {
            return false;
        }
        float[] results = new float[1];
        // Location.distanceBetween writes the distance in meters into results[0].
        Location.distanceBetween(getGeofence().getLatitude(), getGeofence().getLongitude(), location.getLatitude(), location.getLongitude(), results);
        // Strictly inside: a location exactly at the radius counts as outside.
        return results[0] < getGeofence().getRadius();
    }

    /**
     * Requires a non-null geofence; the request id is the scrambled org id from getEncryptedOrgId,
     * not the csn.
     */
    public Geofence buildGeofence() {
       return getGeofence().toGeofenceBuilder()
                .setRequestId(getEncryptedOrgId()).build();
    }

    public String getEncryptedOrgId() {
        return EncryptionUtil.scrambleAES(getOrgId());
    }

    /**
     * Returns null if any put fails, which makes getEncryptedJson return an empty string; keys
     * here must match those read in loadFromJson.
     */
    private JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.csn", getCsn());
            obj.put("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.orgId", getOrgId());
            obj.put("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.firstUserID", getFirstUserId());
            obj.put("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.patientIndex", getPatientIndex());
            obj.put("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.arrivalWindowStartMillis", getArrivalWindowStartMillis());
            obj.put("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.arrivalWindowEndMillis", getArrivalWindowEndMillis());
            obj.put("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.appointmentStartDateMillis", getAppointmentStartMillis());
            obj.put("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.appointmentDisplayDateMillis", getDisplayMillis());

            if (getGeofence() == null) {
                obj.put("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.geofence", null);
            } else {
                try {
                    obj.put("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.geofence", getGeofence().toJson());
                } catch (JSONException e) {
                    // A geofence that cannot be serialized is stored as null and reloads as no
                    // geofence.
                    obj.put("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.geofence", null);
                }
            }

            obj.put("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.iBeaconUUID", getIBeaconUuid());
            obj.put("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.iBeaconMajorValue", getIBeaconMajor());
            obj.put("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.iBeaconMinorValue", getIBeaconMinor());

            obj.put("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.isSnoozedAppt", isSnoozed());

        } catch (JSONException e) {
            return null;
        }

        return obj;
    }

    /**
     * Each absent or null key gets a default: empty strings for text, -1 for patient index, 0 for
     * times, null geofence and false for snoozed. An exception stops reading, so fields after the
     * failing key keep their previous values.
     */
    private void loadFromJson(JSONObject json) {
        try {
            if (json.isNull("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.orgId")) {
                setOrgId("");
            } else {
                setOrgId(json.getString("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.orgId"));
            }

            if (json.isNull("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.csn")) {
                setCsn("");
            } else {
                setCsn(json.getString("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.csn"));
            }

            if (json.isNull("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.firstUserID")) {
                setFirstUserId("");
            } else {
                setFirstUserId(json.getString("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.firstUserID"));
            }

            if (json.isNull("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.patientIndex")) {
                setPatientIndex(-1);
            } else {
                setPatientIndex(json.getInt("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.patientIndex"));
            }

            if (json.isNull("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.arrivalWindowStartMillis")) {
                setArrivalWindowStartMillis(0);
            } else {
                setArrivalWindowStartMillis(json.getLong("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.arrivalWindowStartMillis"));
            }

            if (json.isNull("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.arrivalWindowEndMillis")) {
                setArrivalWindowEndMillis(0);
            } else {
                setArrivalWindowEndMillis(json.getLong("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.arrivalWindowEndMillis"));
            }

            if (json.isNull("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.appointmentStartDateMillis")) {
                setAppointmentStartMillis(0);
            } else {
                setAppointmentStartMillis(json.getLong("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.appointmentStartDateMillis"));
            }

            if (json.isNull("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.appointmentDisplayDateMillis")) {
                setDisplayMillis(0);
            } else {
                setDisplayMillis(json.getLong("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.appointmentDisplayDateMillis"));
            }

            if(json.isNull("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.geofence")) {
                setGeofence((GeofenceRegion) null);
            } else {
                // The nested JSON object is handed to GeofenceRegion's JSON constructor, the
                // counterpart of its toJson used when saving.
                setGeofence(new GeofenceRegion(json.getJSONObject("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.geofence")));
            }

            if (json.isNull("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.iBeaconUUID")) {
                setIBeaconUuid("");
            } else {
                setIBeaconUuid(json.getString("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.iBeaconUUID"));
            }

            if (json.isNull("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.iBeaconMajorValue")) {
                setIBeaconMajor("");
            } else {
                setIBeaconMajor(json.getString("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.iBeaconMajorValue"));
            }

            if (json.isNull("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.iBeaconMinorValue")) {
                setIBeaconMinor("");
            } else {
                setIBeaconMinor(json.getString("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.iBeaconMinorValue"));
            }

            if(json.isNull("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.isSnoozedAppt")) {
                setSnoozed(false);
            } else  {
                setSnoozed(json.getBoolean("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.isSnoozedAppt"));
            }

        } catch (Exception ignored) { }
    }

    /**
     * A stored 0 maps to null in this and the three following IWPAppointment getters.
     */
    @Override
    public Date getAppointmentStartTime() {
        return (getAppointmentStartMillis() == 0) ? null : new Date(getAppointmentStartMillis());
    }

    @Override
    public Date getArrivalWindowEndTime() {
        return (getArrivalWindowEndMillis() == 0) ? null : new Date(getArrivalWindowEndMillis());
    }

    @Override
    public Date getArrivalWindowStartTime() {
        return (getArrivalWindowStartMillis() == 0) ? null : new Date(getArrivalWindowStartMillis());
    }

    @Override
    public Date getDisplayTime() {
        return (getDisplayMillis() == 0) ? null : new Date(getDisplayMillis());
    }

    /**
     * Only beacons or geolocation is reported here, chosen by LocationUtil.hasMonitoredAddress;
     * user-initiated arrival is never returned.
     */
    @Override
    public WPAPIAppointmentSelfArrivalMechanism getSelfArrivalMechanism() {
        return LocationUtil.hasMonitoredAddress(this) ? WPAPIAppointmentSelfArrivalMechanism.BLUETOOTH_BEACONS : WPAPIAppointmentSelfArrivalMechanism.GEOLOCATION;
    }

    public int getPatientIndex() {
        return patientIndex;
    }

    /**
     * REQUIRES ContextProvider to be set.
     * Note: Will only retrieve a patient if the organizationID and userID match the current values at the time the method is called.
     * @return Returns WpPatient for the given patient index only if organizationID and userID match the current values. Otherwise returns null.
     */
    @Override
    public WpPatient getPatient() {
        String currentUserId = null;
        // Reads the identifier of the first user in the current context, the same source the
        // Appointment constructor used to fill firstUserId.
        if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getUsers() != null && ContextProvider.get().getContext().getUsers().get(0) != null) {
            currentUserId = ContextProvider.get().getContext().getUsers().get(0).getIdentifier();
        }
        // The stored org must be non-empty and accepted by WebServer.isAffiliateOrg for the
        // current session.
        boolean currentOrgMatches = !TextUtil.isEmpty(getOrgId()) && WebServer.isAffiliateOrg(getOrgId());
        // User ids are compared case-insensitively, and an empty id on either side never matches.
        boolean currentUserMatches = !TextUtil.isEmpty(currentUserId) && !TextUtil.isEmpty(getFirstUserId()) && currentUserId.equalsIgnoreCase(getFirstUserId());
        if (!currentOrgMatches || !currentUserMatches) {
            return null;
        } else {
            // Looks up the patient by the index saved when monitoring began, from the current user
            // or the default.
            return ProxyUser.getCurrentUserOrDefault().getPatientAt(getPatientIndex());
        }
    }

    /**
     * An empty result is what CheckInData writes when no appointment exists, and CheckInData reads
     * a blank string back as no monitored appointment.
     */
    public String getEncryptedJson() {
        JSONObject json = toJson();
        if (json != null) {
            return EncryptionUtil.scrambleAES(json.toString());
        } else {
            return "";
        }
    }

    /**
     * Derived by getMonitoringPhase from the current time and the stored window bounds.
     */
    public enum MonitoringPhase {
        /** This appointment is not eligible to be monitored, Arrival Start and End Dates must be valid */
        NOT_ELIGIBLE_FOR_MONITORING,
        /** This appointment should be monitored by AlarmManager before the Arrival Window Start */
        ALARM_MANAGER,
        /** The appointment is in the Arrival Window. */
        ARRIVAL_WINDOW
    }
}
