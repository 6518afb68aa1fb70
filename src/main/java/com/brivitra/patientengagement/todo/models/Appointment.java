/*
 * Models one appointment as read from JSON through Gson field names and passed between Android
 * components as a Parcelable. An appointment may hold component appointments. When it does, its
 * status, current CSN and fallback provider come from those components rather than from its own
 * fields, and getStatus recurses through each component's getStatus. The arrival date and time
 * zone are resolved lazily on first request and cached in fields. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

public class Appointment implements Actionable, Parcelable {
    @SerializedName("CSN")
    private String _csn;

    @SerializedName("VisitType")
    private VisitType _visitType = new VisitType();

    @SerializedName("Providers")
    private final ArrayList<Provider> _providers = new ArrayList(1);

    @SerializedName("orgInfo")
    private OrganizationInfo _orgInfo = new OrganizationInfo();

    @SerializedName("PrimaryDepartment")
    private AppointmentDepartment _department = new AppointmentDepartment();

    /**
     * Filled on the first getTimeZone call and never reset, so later setTimeZoneInfo calls do not
     * change getTimeZone's result; it is not parceled, so it is recomputed after unparceling.
     */
    private TimeZone cachedTimeZone;
    /**
     * Not written to the parcel. The field initializer also runs in the Parcel constructor, so an
     * unparceled copy starts again from the device time zone.
     */
    private TimeZoneInfo timeZoneInfo = ToDoUtils.getDeviceTimeZone();

    @SerializedName("ComponentAppointments")
    private ArrayList<Appointment> _componentAppointments = new ArrayList<>();

    @SerializedName("SurgeryTimeOfDay")
    private String _surgeryTimeOfDay;

    @SerializedName("IsSurgery")
    private boolean _surgery;

    @SerializedName("IsTelemedicine")
    private boolean _telemedicine;

    @SerializedName("IsTimeTBD")
    private boolean _timeTbd;

    @SerializedName("IsOnDemand")
    private boolean _onDemandVideoVisit;

    /*
     * Whether or not additional steps are required to perform check-in.
     */
    @SerializedName("AreAdditionalStepsRequired")
    private boolean _additionalStepsRequired;

    @SerializedName("ShowOnlyArrivalTime")
    private boolean _showOnlyArrivalTime;

    @SerializedName("DateTime")
    private Date _date;

    /**
     * Parsed on demand from _arrivalDateIso by getArrivalDate, unless setArrivalDate supplied it
     * first.
     */
    private Date arrivalDate;

    /**
     * Raw code, decoded by CheckInStatus.valueOf only when the appointment has no components.
     */
    @SerializedName("ECheckInStatus")
    private int _eCheckInStatus;

    @SerializedName("BarcodeKey")
    private String _barcodeKey;

    @SerializedName("ArrivalDateTime")
    private String _arrivalDateIso;

    @SerializedName("EVisit")
    private EVisit _eVisit;

    @SerializedName("PrimaryProvider")
    private Provider _primaryProvider;

    /**
     * Never reports a match, not even with itself.
     */
    @Override
    public boolean matches(Actionable other) {
        return false;
    }

    /**
     * The reader sizes the boolean array for the six entries the writer sends;
     * readBooleanArray needs the lengths to match.
     */
    public Appointment(Parcel in) {
        int index = 0;

        _csn = in.readString();
        _surgeryTimeOfDay = in.readString();


        boolean[] booleans = new boolean[6];
        in.readBooleanArray(booleans);
        _surgery = booleans[index++];
        _telemedicine = booleans[index++];
        _timeTbd = booleans[index++];
        _onDemandVideoVisit = booleans[index++];
        _additionalStepsRequired = booleans[index++];
        _showOnlyArrivalTime = booleans[index++];

        // Null dates travel as -1, and the > 0 test turns that back into null; a time of exactly 0
        // also comes back as null.
        long[] longs = new long[2];
        in.readLongArray(longs);
        index = 0;
        if (longs[index] > 0) {
            _date = new Date(longs[index]);
        }
        index++;
        if (longs[index] > 0) {
            arrivalDate = new Date(longs[index]);
        }

        _arrivalDateIso = in.readString();
        _eCheckInStatus = in.readInt();
        _barcodeKey = in.readString();

        _eVisit = in.readParcelable(EVisit.class.getClassLoader());
        _primaryProvider = in.readParcelable(Provider.class.getClassLoader());
        // The visit type and department are read back into their fields.
        _visitType = in.readParcelable(VisitType.class.getClassLoader());
        _department = in.readParcelable(AppointmentDepartment.class.getClassLoader());
        // The field initializer has already created the list, so readTypedList fills it; CREATOR
        // rebuilds each component through this same constructor.
        in.readTypedList(_componentAppointments, CREATOR);
    }

    public void setArrivalDate(Date date) {
        arrivalDate = date;
    }

    /**
     * @return the arrival time of this appointment, or null if no arrival time is known
     */
    public Date getArrivalDate() {
        // Parses once and caches the result. If the component API is not registered, the value
        // stays null and the parse is retried on the next call.
        if (arrivalDate == null && !StringUtils.isNullOrWhiteSpace(_arrivalDateIso)) {
            IMyChartRefComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            if (componentAPI != null) {
                setArrivalDate(componentAPI.getDateFromServerDateFormat(_arrivalDateIso));
            }
        }

        return arrivalDate;
    }

    public void setTimeZoneInfo(TimeZoneInfo timeZoneInfo) {
        this.timeZoneInfo = timeZoneInfo;
    }


    /**
     * Gson uses this no-argument constructor, so these defaults stand for any object the JSON
     * omits; they repeat the field initializers.
     */
    public Appointment() {
        this._visitType = new VisitType();
        this._department = new AppointmentDepartment();
        this._componentAppointments = new ArrayList<Appointment>();
    }

    /**
     * Keeps only the four statuses the aggregation in getStatus handles; for example, components
     * NOT_OFFERED and COMPLETED yield [COMPLETED].
     */
    private ArrayList collectStatuses() {
        ArrayList<CheckInStatus> statuses = new ArrayList<CheckInStatus>();
        for (Appointment appt : this._componentAppointments) {
            switch (appt.getStatus()) {
                case NOT_STARTED:
                case IN_PROGRESS:
                case COMPLETED:
                case NOT_YET_AVAILABLE:
                    statuses.add(appt.getStatus());
                default:
                    break;
            }
        }

        return statuses;
    }

    /**
     * Sorts a copy ascending by date, leaving the stored list in its original order.
     */
    private ArrayList sortedComponentAppointments() {
        ArrayList<Appointment> componentAppointments =
                new ArrayList<Appointment>(this._componentAppointments);

        Collections.sort(componentAppointments, new Comparator<Appointment>() {

            public int compareByDate(Appointment a, Appointment b) {
                return a.getDate().compareTo(b.getDate());
            }

            @Override
            public int compare(Appointment a, Appointment b) {
                return compareByDate(a, b);
            }
        });

        return componentAppointments;
    }

    /**
     * Returns the live list, not a copy, so caller changes affect the status, CSN and provider
     * lookups.
     */
    public ArrayList getComponentAppointments() {
        return this._componentAppointments;
    }

    public int getComponentCount() {
        return this._componentAppointments.size();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Write order: csn, time of day, the six flags, the two dates as longs, ISO
        // arrival string, check-in code, barcode, eVisit, primary provider, visit type,
        // department, component appointments.
        dest.writeString(_csn);
        dest.writeString(_surgeryTimeOfDay);
        boolean[] booleans = new boolean[]{
                _surgery,
                _telemedicine,
                _timeTbd,
                _onDemandVideoVisit,
                _additionalStepsRequired,
                _showOnlyArrivalTime
        };
        dest.writeBooleanArray(booleans);
        // Calls getArrivalDate rather than reading the field, so an ISO arrival time not yet
        // parsed is parsed and written as a long.
        long[] longs = new long[]{
                (_date == null) ? -1 : _date.getTime(),
                (getArrivalDate() == null) ? -1 : getArrivalDate().getTime()
        };
        dest.writeLongArray(longs);
        dest.writeString(_arrivalDateIso);
        dest.writeInt(_eCheckInStatus);
        dest.writeString(_barcodeKey);
        dest.writeParcelable(_eVisit, flags);
        dest.writeParcelable(_primaryProvider, flags);
        dest.writeParcelable(_visitType, flags);
        dest.writeParcelable(_department, flags);
        dest.writeTypedList(_componentAppointments);
    }

    public static final Parcelable.Creator<Appointment> CREATOR
            = new Parcelable.Creator<Appointment>() {
        public Appointment createFromParcel(Parcel in) {
            return new Appointment(in);
        }

        public Appointment[] newArray(int size) {
            return new Appointment[size];
        }
    };

    public String getCsn() {
        return this._csn;
    }

    /**
     * Returns the csn of the current in-progress appointment, the next appointment to be performed,
     * or null if no appointment is in progress or not started.
     *
     * @return String csn
     */

    public String getCurrentCsn() {
        // Without components, the own CSN is returned whatever the status. With components, the
        // earliest-dated one that is NOT_STARTED or IN_PROGRESS wins: components at 9:00 COMPLETED
        // and 10:00 NOT_STARTED give the 10:00 CSN, and all COMPLETED gives null.
        if (getComponentCount() == 0) {
            return getCsn();
        }

        ArrayList<Appointment> sortedAppointments = sortedComponentAppointments();
        for (Appointment appt : sortedAppointments) {
            switch (appt.getStatus()) {
                case NOT_STARTED:
                case IN_PROGRESS:
                    return appt.getCsn();
                default:
                    break;
            }
        }

        return null;
    }

    public Date getDate() {
        return this._date;
    }

    /**
     * Component statuses combine with IN_PROGRESS over NOT_STARTED, and NOT_YET_AVAILABLE counts
     * as not started. COMPLETED results only when every kept status is COMPLETED. For example,
     * COMPLETED, IN_PROGRESS and NOT_STARTED give IN_PROGRESS, and components that are all
     * NOT_OFFERED or NOT_NEEDED give NOT_YET_AVAILABLE.
     */
    public CheckInStatus getStatus() {
        if (getComponentCount() == 0) {
            return CheckInStatus.valueOf(this._eCheckInStatus);
        }

        ArrayList<CheckInStatus> statuses = collectStatuses();
        if (statuses.size() == 0) {
            return CheckInStatus.NOT_YET_AVAILABLE;
        }

        boolean completed = true;
        boolean inProgress = false;
        boolean notStarted = false;

        for (CheckInStatus s : statuses) {
            switch (s) {
                case NOT_STARTED:
                case NOT_YET_AVAILABLE:
                    notStarted = true;
                    completed = false;
                    break;
                case IN_PROGRESS:
                    inProgress = true;
                    completed = false;
                    break;
                case COMPLETED:
                    break;
                default:
                    completed = false;
                    break;
            }
        }

        if (completed) {
            return CheckInStatus.COMPLETED;
        }

        if (inProgress) {
            return CheckInStatus.IN_PROGRESS;
        }

        if (notStarted) {
            return CheckInStatus.NOT_STARTED;
        }

        return CheckInStatus.UNKNOWN;
    }

    public EVisit getEVisit() {
        return _eVisit;
    }

    /**
     * Fallback order is the department zone ID, then the primary provider's department zone ID,
     * then the time zone info, then the device default. TimeZone.getTimeZone returns GMT for an
     * unrecognized ID, so a non-blank but unknown ID yields GMT rather than falling through.
     */
    public TimeZone getTimeZone() {
        if (cachedTimeZone == null) {
            if (!StringUtils.isNullOrWhiteSpace(_department.getTimeZone()))
                cachedTimeZone = TimeZone.getTimeZone(_department.getTimeZone());
            else if (getPrimaryProvider() != null && getPrimaryProvider().getDepartment() != null && !StringUtils.isNullOrWhiteSpace(getPrimaryProvider().getDepartment().getTimezone()))
                cachedTimeZone = TimeZone.getTimeZone(getPrimaryProvider().getDepartment().getTimezone());
            else if (timeZoneInfo.getZone() != null)
                cachedTimeZone = timeZoneInfo.getZone();
            else cachedTimeZone = TimeZone.getDefault();
        }
        return cachedTimeZone;
    }

    public String getDepartmentName() {
        // Empty string, never null, when the department or its name is missing.
        String departmentName = "";
        if (_department != null && _department.getName() != null) {
            departmentName = _department.getName();
        }
        return departmentName;
    }

    public OrganizationInfo getOrgInfo() {
        return _orgInfo;
    }

    public Provider getPrimaryProvider() {
        return _primaryProvider;
    }

    /**
     * Falls back to the first component's provider when this appointment lists none, and returns
     * null when neither exists.
     */
    public Provider getProvider() {
        if (this._providers != null) {
            if (this._providers.size() > 0)
                return this._providers.get(0);
        }
        if (getComponentCount() > 0)
            if (_componentAppointments.get(0)!=null && _componentAppointments.get(0).getProvider() != null)
            return _componentAppointments.get(0).getProvider();

        return null;
    }

    /**
     * Unlike getTimeZone, this neither falls back nor caches: it returns the time zone info's zone
     * as is, which getTimeZone treats as possibly null.
     */
    public TimeZone getInfoTimeZone() {
        return timeZoneInfo.getZone();
    }

    /**
     * When the visit type or its name is null, the visit type is replaced with a new default one
     * and that object's name is returned, so this getter can change the object.
     */
    public String getVisitTypeName() {
        String visitType = "";
        if (_visitType != null && _visitType.getName() != null) {
            visitType = _visitType.getName();
        } else {
            _visitType = new VisitType();
            visitType = _visitType.getName();
        }
        return visitType;
    }

    public boolean hasEVisit() {
        return (_eVisit != null);
    }

    public boolean isOnDemandVideoVisit() {
        return _onDemandVideoVisit;
    }

    /**
     * True only if the flag is set and an arrival date can be resolved, which may trigger the lazy
     * parse.
     */
    public boolean shouldShowOnlyArrivalTime() {
        return _showOnlyArrivalTime && getArrivalDate() != null;
    }

    public boolean isSurgery() {
        return _surgery;
    }

    public boolean isTelemedicine() {
        return _telemedicine;
    }

    public boolean isTimeTbd() {
        return _timeTbd;
    }

    public boolean areAdditionalStepsRequired() {
        return _additionalStepsRequired;
    }

    /**
     * Codes match the integers in the ECheckInStatus field; valueOf maps any other code, such as 0
     * or 7, to UNKNOWN.
     */
    public enum CheckInStatus {
        UNKNOWN(-1),
        NOT_OFFERED(1),
        NOT_YET_AVAILABLE(2),
        NOT_STARTED(3),
        IN_PROGRESS(4),
        COMPLETED(5),
        NOT_NEEDED(6);

        private int value;

        public static CheckInStatus valueOf(int value) {
            for (CheckInStatus status : CheckInStatus.values()) {
                if (status.getValue() == value)
                    return status;
            }
            return UNKNOWN;
        }

        CheckInStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
