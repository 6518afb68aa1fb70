package com.brivitra.patientengagement.todo.models;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Health Advisory preventive care reminder.
 */
public class HealthAdvisory implements Comparable<HealthAdvisory>, Actionable {
    @SerializedName("DueDateOverride")
    private String _dueDateOverride;
    @SerializedName("DueDate")
    private Date _dueDate;
    @SerializedName("LastDoneDate")
    private Date _lastDoneDate;
    @SerializedName("Name")
    private String _name;
    @SerializedName("PostponedDate")
    private Date _postponedDate;
    @SerializedName("SchedReasonForVisitId")
    private String _scheduleReasonForVisitId;
    @SerializedName("SchedAppointmentDate")
    private Date _schedAppointmentDate;
    @SerializedName("TopicId")
    private String _topicId;
    @SerializedName("StatusText")
    private String _statusText;
    /**
     * Code for indicating due date and status of the health advisory.
     **/
    @SerializedName("Status")
    private String _statusCode;
    @SerializedName("UpdateInformation")
    private HealthAdvisoryUpdateInfo _updateInfo;
    @SerializedName("HasScheduledOrder")
    private Boolean _hasScheduledOrder;
    @SerializedName("PriorityKey")
    private int _priorityKey;
    /**
     * The cached status derived from the status code.
     */
    private HealthAdvisoryStatus statusCache;

    /**
     * @param actionable the item needed to be compared with if this item (this Health Advisory) is "equal"
     * @return false; health advisories are never considered equal
     */
    @Override
    public boolean matches(Actionable actionable) {
        return false;
    }

    /**
     * Gets the due date override, which is not always available.
     *
     * @return the date as a string if available, otherwise null or empty.
     */
    public String getDueDateOverride() {
        return this._dueDateOverride;
    }

    /**
     * Returns the due date, if available, which may be no due date at all, or a generic date.
     *
     * @return the due date as a Date object, if available.
     */
    public Date getDueDate() {
        return this._dueDate;
    }

    /**
     * Returns whether or not this Health Advisory can be scheduled.
     *
     * @return true if it this HA can be scheduled through the scheduling flow with a reason for visit
     */
    public boolean canSchedule(PatientContext patientContext) {
        // The checks are ordered cheapest first. A pending update or an existing appointment
        // blocks scheduling before any feature flags are consulted.
        if (hasScheduledAppointment()) return false;
        if (getStatus() == HealthAdvisoryStatus.PENDING) return false;
        if (!patientContext.getOrganization().isFeatureAvailable(SupportedFeature.HM_SCHEDULING))
            return false;
        if (!ToDoUtils.canMakeAppointments(patientContext)) return false;
        // getScheduleReasonForVisitId never returns null, so isEmpty is safe to call here.
        return !getScheduleReasonForVisitId().isEmpty();
    }

    /**
     * If this HA can be sent as an appointment request to the provider
     *
     * @param patientContext the patient to check scheduling flags in
     *
     * @return whether this should display as an Appointment Request button/menu item
     */
    public boolean canRequestAppointment(PatientContext patientContext) {
        if (hasScheduledAppointment()) return false;
        if (getStatus() == HealthAdvisoryStatus.PENDING) return false;
        if (!patientContext.getOrganization().isFeatureAvailable(SupportedFeature.HM_SCHEDULING))
            return false;
        if (!ToDoUtils.canScheduleHealthReminders(patientContext)) return false;
        return true;
    }

    /**
     * Allows an easy way to compare two health advisories using the priority.
     *
     * @param another the health advisory to compare with this one
     * @return the difference between the priority keys.
     */
    @Override
    public int compareTo(HealthAdvisory another) {
        // This uses subtraction. It is fine for small priority keys but would overflow if the keys
        // span more than the int range.
        return this._priorityKey - another._priorityKey;
    }

    /**
     * Gets the effective date of a health advisory.
     * When the patient has postponed a reminder, then the effective date changes from the due date to the postponed date.
     *
     * @return the postponed date (if available), or the due date, which may not be available.
     */
    public Date getEffectiveDate() {
        return this._postponedDate != null ? this._postponedDate : this._dueDate;
    }

    /**
     * Gets the date it was last done, if available.
     *
     * @return the date it was last done, or null if not available.
     */
    public Date getLastDoneDate() {
        return this._lastDoneDate;
    }

    /**
     * Gets the preventive care reminder name
     *
     * @return the name of the preventive care reminder
     */
    public String getName() {
        return this._name;
    }

    /**
     * Gets the date that the health advisory was postponed to.
     *
     * @return the date it was postponed to, or null if it was never postponed
     */
    public Date getPostponedDate() {
        return this._postponedDate;
    }

    /**
     * Gets the reason for visit ID if available. Can return an empty string for preventive care reminders without a reason for visit.
     *
     * @return the reason for visit ID if available
     */
    public String getScheduleReasonForVisitId() {
        // Null and whitespace-only IDs are both normalized to an empty string.
        return StringUtils.isNullOrWhiteSpace(this._scheduleReasonForVisitId) ? "" : this._scheduleReasonForVisitId;
    }

    /**
     * Gets the scheduled appointment date, which may be null.
     *
     * @return the scheduled appointment date if it exists, else null
     */
    public Date getSchedAppointmentDate() {
        return this._schedAppointmentDate;
    }

    /**
     * Gets the health advisory status, which will be UNKNOWN if the status code is not recognized.
     *
     * @return the status of the health advisory
     */
    public HealthAdvisoryStatus getStatus() {
        // A pending update overrides the cache every call, even if a status was already cached.
        if (this._updateInfo != null && this._updateInfo.isUpdatePending()) {
            this.statusCache = HealthAdvisoryStatus.PENDING;
        }

        // The status is cached after the first decode, so later changes to _statusCode are not
        // reflected. This throws if _statusCode is null and no pending update was set.
        if (this.statusCache == null) {
            switch (this._statusCode) {
                case "100_OVERDUE":
                    this.statusCache = HealthAdvisoryStatus.OVERDUE;
                    break;
                case "200_DUE":
                    this.statusCache = HealthAdvisoryStatus.DUE;
                    break;
                case "300_DUESOON":
                    this.statusCache = HealthAdvisoryStatus.DUE_SOON;
                    break;
                case "400_POSTPONED":
                    this.statusCache = HealthAdvisoryStatus.POSTPONED;
                    break;
                case "500_NOTDUE":
                    this.statusCache = HealthAdvisoryStatus.NOT_DUE;
                    break;
                case "600_ADDRESSED":
                    this.statusCache = HealthAdvisoryStatus.ADDRESSED;
                    break;
                case "700_SATISFIED":
                    this.statusCache = HealthAdvisoryStatus.COMPLETED;
                    break;
                case "800_AGED_OUT":
                    this.statusCache = HealthAdvisoryStatus.AGED_OUT;
                    break;
                case "900_EXCLUDED":
                    this.statusCache = HealthAdvisoryStatus.EXCLUDED;
                    break;
                default:
                    this.statusCache = HealthAdvisoryStatus.UNKNOWN;
            }
        }

        return this.statusCache;
    }

    /**
     * Gets the text describing the health advisory status, if available.
     *
     * @return the text describing the health advisory status, or null
     */
    public String getStatusText() {
        return this._statusText;
    }

    /**
     * Gets the topic ID
     *
     * @return the topic ID
     */
    public String getTopicId() {
        return this._topicId;
    }

    public HealthAdvisoryUpdateInfo getUpdateInfo() {
        return this._updateInfo;
    }

    /**
     * Gets whether there is an order associated with an update for the HA or not
     *
     * @return true if there's an active order for this HA, else false (also when undefined)
     */
    public boolean hasScheduledOrder() {
        // A missing JSON value comes through as a null Boolean and is treated as false.
        return this._hasScheduledOrder == null ? false : this._hasScheduledOrder;
    }

    /**
     * Only the three due-type statuses count. PENDING and POSTPONED do not.
     */
    public boolean needsAttention() {
        switch (getStatus()) {
            case OVERDUE:
            case DUE:
            case DUE_SOON:
                return true;
            default:
                return false;
        }
    }

    /**
     * Gets whether there is an appointment backing this (a scheduled but not closed appointment) or not
     *
     * @return true if there's (likely) an open scheduled appointment for this HA, else false
     */
    public boolean hasScheduledAppointment() {
        return this._schedAppointmentDate != null;
    }

    public enum HealthAdvisoryStatus {
        UNKNOWN, // Catch-all for unrecognized status codes
        OVERDUE, // 100
        DUE, // 200
        DUE_SOON, // 300
        POSTPONED, // 400
        NOT_DUE, // 500
        ADDRESSED, // 600
        COMPLETED, // 700
        AGED_OUT, // 800
        EXCLUDED, // 900
        PENDING // Set locally when an update is pending
    }
}
