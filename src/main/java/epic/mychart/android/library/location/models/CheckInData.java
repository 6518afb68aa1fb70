package epic.mychart.android.library.location.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.WpPatient;
import epic.mychart.android.library.utilities.TextUtil;

import java.util.Date;

/**
 * Represents the data calculated and saved by a user attempting to check in for their appointment.
 */
public class CheckInData implements Parcelable {
    /**
     * Used to recreate the class instance from Parcel data
     */
    public static final Parcelable.Creator<CheckInData> CREATOR = new Parcelable.Creator<CheckInData>() {
        @Override
        public CheckInData createFromParcel(Parcel in) {
            return new CheckInData(in);
        }

        @Override
        public CheckInData[] newArray(int size) {
            return new CheckInData[size];
        }
    };

    private String csn;
    private Date checkInDate;
    private WpPatient patient;
    private boolean beaconsEnabled;
    private boolean geofenceEnabled;
    private boolean checkedIn;
    private boolean userInitiated;

    private MonitoredForArrivalAppointment monitoredAppointment;

    public CheckInData() {}

    public CheckInData(String csn, boolean checkedIn, Date checkInDate, WpPatient patient, boolean beaconsEnabled,
                       boolean userInitiated, boolean geofenceEnabled, MonitoredForArrivalAppointment monitoredAppointment) {
        this.csn = csn;
        this.checkedIn = checkedIn;
        this.checkInDate = checkInDate;
        this.patient = patient;
        this.beaconsEnabled = beaconsEnabled;
        this.userInitiated = userInitiated;
        this.geofenceEnabled = geofenceEnabled;
        this.monitoredAppointment = monitoredAppointment;

    }

    /**
     * Fields must be read in the exact order writeToParcel wrote them; when the account id no
     * longer resolves to a WpPatient, the remaining fields are still read past, but the flags and
     * monitored appointment keep their defaults.
     */
    private CheckInData(Parcel in) {
        csn = in.readString();
        checkInDate = (Date) in.readSerializable();
        IPEPerson person = ProxyUser.findPersonById(in.readString());
        if (person instanceof WpPatient) {
            patient = (WpPatient) person;
        } else {
            in.readBooleanArray(new boolean[4]);
            in.readString();
            return;
        }
        // The array length of 4 and the index order must match the array built in writeToParcel,
        // or the flags get swapped.
        boolean[] states = new boolean[4];
        in.readBooleanArray(states);
        beaconsEnabled = states[0];
        geofenceEnabled = states[1];
        userInitiated = states[2];
        checkedIn = states[3];

        String strData = in.readString();
        // An empty string is the marker written for a missing monitored appointment, so blank data
        // turns back into null.
        if (StringUtils.isNullOrWhiteSpace(strData)) {
            monitoredAppointment = null;
        } else {
            monitoredAppointment = new MonitoredForArrivalAppointment(strData);
        }
    }

    public MonitoredForArrivalAppointment getMonitoredAppointment() {
        return monitoredAppointment;
    }

    public String getCsn() {
        return csn;
    }

    public Date getCheckInDate() { return checkInDate; }

    public WpPatient getPatient() {
        return patient;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gets the self arrival mechanism that was used for this appointment, will also give priority with most accurate method
     *
     * @return the appropriate self arrival mechanism for the most accurate method used
     */
    public WPAPIAppointmentSelfArrivalMechanism getSelfArrivalMechanism() {
        // Beacons take priority over user-initiated arrival, and geolocation is the fallback even
        // when geofencing is off.
        if (isBeaconsEnabled()) {
            return WPAPIAppointmentSelfArrivalMechanism.BLUETOOTH_BEACONS;
        } else if (isUserInitiated()) {
            return WPAPIAppointmentSelfArrivalMechanism.USER_INITIATED;
        } else {
            return WPAPIAppointmentSelfArrivalMechanism.GEOLOCATION;
        }
    }

    public boolean isBeaconsEnabled() {
        return beaconsEnabled;
    }

    public boolean isUserInitiated() {
        return userInitiated;
    }

    /**
     * Remind-later needs a monitored appointment to snooze, and is offered once: not again after
     * the appointment was snoozed.
     */
    public boolean isSnoozeAllowed() {
        return monitoredAppointment != null && !monitoredAppointment.isSnoozed();
    }

    /**
     * Geofencing counts as enabled only when the monitored appointment has both an org id and a
     * first user id; without them the appointment cannot be tied back to a patient.
     */
    public boolean isGeofenceEnabled() {
        //If GeofenceEnabled AND MonitoredAppointment is null OR (MonitoredAppointmentData is invalid)
        if (geofenceEnabled && (getMonitoredAppointment() == null || TextUtil.isEmpty(getMonitoredAppointment().getOrgId())
                || TextUtil.isEmpty(getMonitoredAppointment().getFirstUserId()))) {
            return false;
        }
        return geofenceEnabled;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(csn);
        out.writeSerializable(checkInDate);
        // Only the account id is written, and the patient is found again by id when read; patient
        // must not be null here.
        out.writeString(patient.accountId);

        boolean[] states = new boolean[]{ beaconsEnabled, geofenceEnabled, userInitiated, checkedIn };
        out.writeBooleanArray(states);
        if (monitoredAppointment != null) {
            out.writeString(monitoredAppointment.getEncryptedJson());
        } else {
            // An empty string stands for no monitored appointment, and the parcel constructor
            // turns it back into null.
            out.writeString("");
        }
    }
}
