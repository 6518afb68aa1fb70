package com.brivitra.patientengagement.todo.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.Category;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.Task.TaskStatus;
import com.brivitra.patientengagement.todo.models.Task.TaskType;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * An instance of a task.
 */
public class TaskInstance implements Actionable, Parcelable {

    @SerializedName("TaskInstant")
    private String _taskInstant;

    @SerializedName("GroupID")
    private String _groupID;

    @SerializedName("DueTime")
    private Date _dueTime;

    @SerializedName("IsActionable")
    private boolean _actionable;

    @SerializedName("Bucket")
    private NotificationGroup _bucket;

    // The task status for given instance of a task.
    @SerializedName("TaskStatus")
    private Category _taskStatus;

    @SerializedName("ProgressValue")
    private String _progressValue;

    @SerializedName("AssignedQnrID")
    private String _assignedQnrID;

    @SerializedName("AppointmentCSN")
    private String _apptCSN;

    private PatientContext patientContext;

    private TaskDetails taskDetails;

    private boolean flagged;
    private boolean viewed;

    // Time zones used when converting the due time; they default to the device's time zone.
    private TimeZoneInfo dueTimeZone = ToDoUtils.getDeviceTimeZone();
    private TimeZoneInfo displayTimeZone = ToDoUtils.getDeviceTimeZone();

    public TaskInstance() {}

    /**
     * The read order must match writeToParcel exactly. The patient context, the viewed flag and
     * the time zones are not parceled, so they come back as null, false and the device zone.
     */
    public TaskInstance(Parcel in) {
        taskDetails = in.readParcelable(TaskDetails.class.getClassLoader());
        // The parceled value is the already converted due time from getDueTime, not the raw one.
        setDueTime(ToDoUtils.readDate(in));
        _taskInstant = in.readString();
        _groupID = in.readString();
        boolean[] flags = new boolean[2];
        in.readBooleanArray(flags);
        _actionable = flags[0];
        // Slot 0 is the actionable flag and slot 1 the flagged flag, the same order that
        // writeToParcel uses.
        flagged = flags[1];
        _bucket = in.readParcelable(NotificationGroup.class.getClassLoader());
        // The status travels as a bare int and is wrapped in a new Category holding only that
        // value.
        _taskStatus = new Category();
        _taskStatus.setValue(in.readInt());
        _progressValue = in.readString();
        _assignedQnrID = in.readString();
        _apptCSN = in.readString();
    }

    /**
     * Get the task details associated with the task.
     * @return the task details.
     */
    public TaskDetails getTaskDetails() {
        return taskDetails;
    }

    public void setTaskDetails(TaskDetails taskDetails) {
        this.taskDetails = taskDetails;
    }

    public void setStatus(Task.TaskStatus taskStatus) {
        // A null status is stored as INCOMPLETE.
        if (taskStatus == null) {
            this._taskStatus = new Category();
            this._taskStatus.setValue((int)Task.TaskStatus.INCOMPLETE.getLongValue());
        }
        else {
            this._taskStatus = new Category();
            this._taskStatus.setValue((int)taskStatus.getLongValue());
        }
    }

    public String getTaskInstant() {
        return _taskInstant;
    }

    public Task.TaskStatus getStatus() {
        // This assumes _taskStatus is set; an instance built with the no-argument constructor and
        // never given a status throws NullPointerException here.
        return Task.TaskStatus.fromLongValue(this._taskStatus.getValue());
    }

    /**
     * Get the notification group for this instance.  This is the bucket where the items should be placed in.
     * @return the notification group.
     */
    public NotificationGroup getBucket() { return _bucket; }

    public Date getDueDateTime() {
        // The due time is converted with the bucket and both time zones each time it is read;
        // getDueTime returns the same result.
        return ToDoUtils.convertReminderTime(_dueTime, getBucket(), displayTimeZone, dueTimeZone);
    }

    /**
     * Get the due time associated with the task, adjusted using the instance's time zone settings.
     * @return the adjusted due time for the task instance.
     */
    public Date getDueTime() {
        return ToDoUtils.convertReminderTime(_dueTime, getBucket(), displayTimeZone, dueTimeZone);
    }

    public void setDueTime(Date dueTime) {
        this._dueTime = dueTime;
    }

    public boolean isActionable() {
        // The server's actionable flag counts only when the view rule also allows the task for the
        // current patient context.
        return this._actionable && ToDoUtils.canActOnTask(getTaskDetails(), patientContext);
    }

    /**
     * Returns whether the given Actionable occurred on the same instant as this instance.
     */
    @Override
    public boolean equals(Object other) {
        // Equality is defined by matches, and hashCode uses the task instant so that equal
        // instances hash alike.
        Actionable otherActionable = other instanceof Actionable ? (Actionable)other : null;
        return matches(otherActionable);
    }

    @Override
    public int hashCode() {
        return _taskInstant != null ? _taskInstant.hashCode() : 0;
    }

    @Override
    public boolean matches(Actionable otherActionable) {
        if(otherActionable instanceof TaskInstance) {
            TaskInstance otherTaskInstance = (TaskInstance)otherActionable;
            // Instances match only when due time, task instant and a non-null task details key all
            // agree. A null due time or task instant on this side throws.
            return getDueTime().equals(otherTaskInstance.getDueTime()) &&
                    _taskInstant.equals(otherTaskInstance._taskInstant) &&
                    taskDetails != null && otherTaskInstance.taskDetails != null &&
                    taskDetails.getKey().equals(otherTaskInstance.taskDetails.getKey());
        }
        return false;
    }

    public boolean isCompletedOrSkipped() {
        TaskStatus status = getStatus();
        // This gives the same result as isDone.
        return isSkipped() || status == TaskStatus.COMPLETED;
    }

    public boolean isDone() {
        TaskStatus status = getStatus();
        return status == TaskStatus.COMPLETED || status == TaskStatus.SKIPPED;
    }

    public boolean isNotFutureDue() {
        // Despite its name, this is true when the due date falls on or after tomorrow.
        return !DateUtil.isDateBeforeTomorrow(getDueDateTime());
    }

    public boolean isPastDue() {
        // This compares from the start of the due day, so a task due earlier today is not yet past
        // due.
        return DateUtil.getBeginningOfDay(getDueTime()).before(DateUtil.getBeginningOfDay(new Date()));
    }

    public boolean isSkipped() {
        return getStatus() == TaskStatus.SKIPPED;
    }

    /**
     * Returns a generically saved progress value. Use these values with care and only when strictly necessary
     * (such as, when retrieving the progress of an education task.)
     *
     * @return A generically saved progress value.
     */
    public String getProgressValue() {
        return _progressValue;
    }

    public String getGroupId() {
        return _groupID;
    }

    public String getAppointmentCsn() {
        return _apptCSN;
    }

    /**
     * Retrieves the EducationPoint type of an education TaskInstance.
     *
     * @return The EducationPoint type of an education TaskInstance.
     */
    public EducationPoint.EducationPointType getEducationPointType() {
        if (taskDetails != null && taskDetails.getEducationPoint() != null) {
            return taskDetails.getEducationPoint().getPointType();
        }
        return EducationPoint.EducationPointType.GENERIC;
    }

    public String getEducationPointId() {
        if (taskDetails != null && taskDetails.getEducationPoint() != null) {
            return taskDetails.getEducationPoint().getEducationPointID();
        }
        return null;
    }

    public PatientContext getPatientContext() {
        return patientContext;
    }

    public void setPatientContext(PatientContext patientContext) {
        this.patientContext = patientContext;
    }

    public boolean isFlagged() {
        return flagged;
    }

    /**
     * Set the flagged state of the task.
     * @param flagged indicates if the item is flagged.
     */
    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public boolean isViewed() {
        return viewed;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    public void setActionable(boolean actionable) {
        this._actionable = actionable;
    }

    /**
     * Set the time zones used for this task instance.
     * @param timeZoneSetting the time zone information to use.
     */
    public void setTimeZoneSetting(TimeZoneSetting timeZoneSetting) {
        // The setting must not be null. Both zones are replaced together.
        this.dueTimeZone = timeZoneSetting.getNotificationTimeZone();
        this.displayTimeZone = timeZoneSetting.getServerTimeZone();
    }

    public TimeZoneSetting getTimeZoneSetting() {
        return new TimeZoneSetting(dueTimeZone, displayTimeZone);
    }

    public boolean isActionableGenericOrMar() {
        return isActionable() && (getTaskType() == TaskType.GENERIC || getTaskType() == TaskType.MAR);
    }

    public boolean isActionableForLink() {
        TaskStatus status = getStatus();
        // Done GENERIC, MAR and LINK tasks count as actionable so they can be undone, even if the
        // actionable flag is off.
        if (status == TaskStatus.COMPLETED || status == TaskStatus.SKIPPED) {
            TaskType taskType = getTaskType();
            return taskType == TaskType.GENERIC || taskType == TaskType.MAR || taskType == TaskType.LINK;
        }

        return isActionableGenericOrMar();
    }

    public Task.TaskType getTaskType() {
        // This throws if the task details were never set.
        return this.taskDetails.getCategory();
    }

    /**
     * Returns the questionnaire instance key for this task instance, or an empty string if the task has no questionnaire series.
     */
    public String getQuestionnaireKey() {
        TaskDetails td = getTaskDetails();
        // This assumes the task details are set.
        QuestionnaireSeries series = td.getQuestionnaireSeries();
        if(series != null) {
            // Prefer the assigned questionnaire ID combined with the series answer ID when both are present.
            if(!StringUtils.isNullOrWhiteSpace(_assignedQnrID) && series.getSeriesAnswerID() != null) {
                // For example, an assigned ID "A" and series answer "7" give "A_7".
                return _assignedQnrID + "_" + series.getSeriesAnswerID();
            }

            return series.generateQuestionnaireId(td.getKey(), _taskInstant);
        }
        return "";
    }

    public String getStatusText(Context context) {
        // For education tasks that are completed, the label depends on the point type; other point
        // types get no text at all.
        if(getTaskType() == Task.TaskType.EDUCATION && getStatus() == TaskStatus.COMPLETED) {
            EducationPoint.EducationPointType pointType = getEducationPointType();
            if (pointType == EducationPoint.EducationPointType.QUESTIONS) {
                return context.getString(R.string.wp_todo_education_status_questions);
            } else if (pointType == EducationPoint.EducationPointType.UNDERSTAND) {
                return context.getString(R.string.wp_todo_education_status_understanding);
            }
            else {
                return null;
            }
        }
        else {
            return taskDetails.getDescription();
        }
    }

    /**
     * Returns a string describing how a task was completed. Currently always null.
     * @param context the context.
     * @return how a task has been completed.
     */
    public String getStatusDescription(Context context) {
        return null;
    }

    /**
     * Returns additional status text for the task. Currently always null.
     * @param context the context.
     * @return the additional status text.
     */
    public String getStatusDetail(Context context) {
        return null;
    }

    /**
     * Builds a string to describe the status for the task. Currently no description is provided for any type or status.
     * @param context the context.
     * @param type the task type.
     * @param taskStatus the task status.
     * @return how the item was completed.
     */
    public static String describeStatus(Context context, TaskType type, TaskStatus taskStatus) {
        return null;
    }

    public static int getStatusTextColorRes(TaskStatus status) {
        switch (status) {
            case INCOMPLETE:
                return R.color.wp_button_negative;
            case COMPLETED:
            case SKIPPED:
                return R.color.wp_todo_undo_icon_color;
            default:
                // Returns 0, meaning no color resource, for UNKNOWN. A null status throws in the
                // switch.
                return 0;
        }
    }

    public static int getWatermarkRes(TaskType taskType) {
        switch (taskType) {
            case EDUCATION:
                return R.drawable.education_task_watermark;
            case FLOWSHEET:
                return R.drawable.flowsheet_task_watermark;
            case QUESTIONNAIRE:
                return R.drawable.questionnaire_task_watermark;
            case MAR:
                return R.drawable.medication_task_watermark;
            case APPOINTMENT:
                return R.drawable.appointment_task_watermark;
            default:
                return R.drawable.generic_task_watermark;
        }
    }

    public static int getClearColorRes(TaskType taskType, TaskStatus taskStatus, EducationPoint.EducationPointType educationPointType) {
        switch (taskType) {
            // Every type gets the clear color, and the other arguments are ignored.
            default:
                break;
        }

        return R.color.wp_Clear;
    }

    public static int getPositiveColorRes(TaskStatus taskStatus) {
        if (taskStatus == TaskStatus.INCOMPLETE) {
            return R.color.wp_button_positive;
        }
        return 0;
    }

    public static int getIconRes(TaskType taskType, TaskStatus taskStatus) {
        return getIconRes(taskType, taskStatus, null);
    }

    public static int getStatusColorRes(TaskStatus status) {
        switch (status) {
            case INCOMPLETE:
                return 0;
            case COMPLETED:
                return R.color.wp_todo_completed_task_color;
            case SKIPPED:
                return R.color.wp_todo_skipped_task_color;
            default:
                break;
        }
        return 0;
    }

    public static int getTextColorRes(TaskStatus status) {
        switch (status) {
            case INCOMPLETE:
                return 0;
            case COMPLETED:
                return R.color.wp_todo_completed_task_text_color;
            case SKIPPED:
                return R.color.wp_todo_skipped_task_text_color;
        }
        return 0;
    }

    /**
     * Returns the "accept" icon (a check mark) for MAR and Generic tasks, otherwise 0.
     * @param taskType the type of task.
     * @return the resource for the icon.
     */
    public static int getConfirmIconRes(TaskType taskType) {
        if (taskType != TaskType.GENERIC && taskType != TaskType.MAR) {
            return 0;
        }
        return R.drawable.wp_icon_confirm;
    }

    /**
     * Action Icon Res is the icon for an undo or cancel button.
     * @param isActionable indicates if the item is actionable.
     * @param taskStatus the status of the item
     * @param taskType the type of item.
     * @return Action Icon resource.
     */
    public static int getActionIconRes(boolean isActionable, TaskStatus taskStatus, TaskType taskType) {
        if (taskStatus == TaskStatus.COMPLETED || taskStatus == TaskStatus.SKIPPED) {

            switch (taskType) {
                case LINK:
                case MAR:
                case GENERIC:
                    return R.drawable.wp_icon_undo;
                case FLOWSHEET:
                case EDUCATION:
                case QUESTIONNAIRE:
                case APPOINTMENT:
                case OVERALL:
                default:
                    return 0;
            }
        } else if (isActionable) {

            switch (taskType) {
                case MAR:
                case GENERIC:
                    return R.drawable.wp_icon_cancel;
                case APPOINTMENT:
                case EDUCATION:
                case FLOWSHEET:
                case QUESTIONNAIRE:
                case LINK:
                case OVERALL:
                default:
                    return 0;
            }
        } else {
            // currently won't show anything under any condition if this is false.
            return 0;
        }
    }

    public static int getIconRes(TaskType taskType, TaskStatus status, EducationPoint.EducationPointType pointType) {
        switch (taskType) {
            case MAR:
            case GENERIC:
            case FLOWSHEET:
            case EDUCATION:
            case QUESTIONNAIRE:
            case APPOINTMENT:
            case LINK:
                // Every status other than COMPLETED, including SKIPPED, gets the not-done icon.
                return status == TaskStatus.COMPLETED ? R.drawable.wp_icon_completed_task : R.drawable.wp_icon_not_done;
            case OVERALL:
            default:
                return 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(taskDetails, flags);
        // This writes the converted due time, so the next reader gets a time that has already been
        // adjusted once.
        ToDoUtils.writeDate(dest, getDueTime());
        dest.writeString(_taskInstant);
        dest.writeString(_groupID);
        dest.writeBooleanArray(new boolean[]{_actionable, flagged});
        dest.writeParcelable(_bucket, flags);
        // This throws if no status has been set.
        dest.writeInt(_taskStatus.getValue());
        dest.writeString(_progressValue);
        dest.writeString(_assignedQnrID);
        dest.writeString(_apptCSN);
    }

    public static final Creator<TaskInstance> CREATOR = new Creator<TaskInstance>() {
        @Override
        public TaskInstance createFromParcel(Parcel in) {
            return new TaskInstance(in);
        }

        @Override
        public TaskInstance[] newArray(int size) {
            return new TaskInstance[size];
        }
    };

}
