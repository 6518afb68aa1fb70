/*
 * Groups task instances that share a due date and notification group, and reports their combined
 * status. The first instance added sets the group's date, notification group and task details. Any
 * actionable instance marks the group as having a past-due entry, and each added instance replaces
 * the time zones used by getAdjustedDate. The status counters walk the instance list on every call
 * rather than caching results, so getStatus, isFinished and isSkipped always reflect the
 * instances' current statuses. Parceling writes the notification group, details, date, flags and
 * instances in that order; the time zones are not written.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskGroup implements Actionable, Parcelable {
    protected Date date;
    protected boolean hasPastDue = false;
    protected List taskInstances = new ArrayList<>();
    protected boolean isFlagged = false;

    protected NotificationGroup notificationGroup = null;
    protected TaskDetails taskDetails = null;
    /**
     * Both zones start as the device time zone and are replaced by each addInstance call, so the
     * last instance added decides them.
     */
    private TimeZoneInfo startTimeZone = ToDoUtils.getDeviceTimeZone();
    private TimeZoneInfo endTimeZone = ToDoUtils.getDeviceTimeZone();

    public TaskGroup() {
    }

    public TaskGroup(TaskInstance instance) {
        addInstance(instance);
    }

    /**
     * Read order must match writeToParcel. The time zones are not parceled, so a rebuilt group
     * keeps the device-zone defaults.
     */
    public TaskGroup(Parcel parcel) {
        notificationGroup = parcel.readParcelable(NotificationGroup.class.getClassLoader());
        taskDetails = parcel.readParcelable(TaskDetails.class.getClassLoader());

        date = ToDoUtils.readDate(parcel);

        // hasPastDue and isFlagged travel as one two-element array in that order.
        boolean[] boolArr = new boolean[2];
        parcel.readBooleanArray(boolArr);
        hasPastDue = boolArr[0];
        isFlagged = boolArr[1];

        parcel.readTypedList(taskInstances, TaskInstance.CREATOR);
    }

    public static final Creator<TaskGroup> CREATOR = new Creator<TaskGroup>() {
        @Override
        public TaskGroup createFromParcel(Parcel in) {
            return new TaskGroup(in);
        }

        @Override
        public TaskGroup[] newArray(int size) {
            return new TaskGroup[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(notificationGroup, flags);
        dest.writeParcelable(taskDetails, flags);

        ToDoUtils.writeDate(dest, date);

        boolean[] boolArr = {hasPastDue, isFlagged};
        dest.writeBooleanArray(boolArr);

        dest.writeTypedList(taskInstances);
    }

    /**
     * Only the first instance fills date, notification group and task details. hasPastDue only
     * ever turns on.
     */
    public void addInstance(TaskInstance instance) {
        taskInstances.add(instance);

        if (instance.isActionable()) {
            hasPastDue = true;
        }

        if (notificationGroup == null) {
            notificationGroup = instance.getBucket();
        }

        if (date == null) {
            date = instance.getDueTime();
        }

        if (taskDetails == null) {
            taskDetails = instance.getTaskDetails();
        }

        startTimeZone = instance.getTimeZoneSetting().getServerTimeZone();
        endTimeZone = instance.getTimeZoneSetting().getNotificationTimeZone();
    }

    /**
     * Shares the other group's list object instead of copying it, so later additions through
     * either group show up in both. Date, flags and time zones are not recomputed.
     */
    public void setInstancesFrom(TaskGroup groupToCopyFrom) {
        this.taskInstances = groupToCopyFrom.taskInstances;
    }

    @Override
    public boolean matches(Actionable otherActionable) {
        boolean isSame = false;
        if (otherActionable instanceof TaskGroup) {
            TaskGroup otherGroup = (TaskGroup)otherActionable;
            // Needs a non-null date on this group. Two groups match only with equal dates and
            // equal, non-null notification groups.
            isSame = this.getDate().equals(otherGroup.getDate())
                    && this.getNotificationGroup() != null
                    && otherGroup.getNotificationGroup() != null
                    && this.getNotificationGroup().equals(otherGroup.getNotificationGroup());
        }
        return isSame;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setNotificationGroup(NotificationGroup notificationGroup) {
        this.notificationGroup = notificationGroup;
    }

    public Date getDate() {
        return date;
    }

    public NotificationGroup getNotificationGroup() {
        return notificationGroup;
    }

    public int getInstanceCount() {
        return taskInstances.size();
    }

    /**
     * Counts instances that are both actionable and INCOMPLETE, the same result as
     * countIncomplete(true).
     */
    public int countPastDueIncomplete() {
        int incompleteCount = 0;

        for (Object inst : taskInstances) {
            TaskInstance instance = (TaskInstance)inst;

            if (instance.isActionable() && instance.getStatus() == Task.TaskStatus.INCOMPLETE) {
                incompleteCount++;
            }
        }

        return incompleteCount;
    }

    public int countCompleted() {
        int completedCount = 0;

        for (Object inst : taskInstances) {
            TaskInstance instance = (TaskInstance)inst;

            switch (instance.getStatus()) {
                case COMPLETED:
                    completedCount++;
            }
        }

        return completedCount;
    }

    /**
     * Each instance needs a non-null status, since switching on a null enum throws.
     */
    public int countIncomplete(boolean pastDueOnly) {
        int incompleteCount = 0;

        for (Object inst : taskInstances) {
            TaskInstance instance = (TaskInstance)inst;

            switch (instance.getStatus()) {
                case INCOMPLETE:
                    // This continue targets the for loop and skips the instance. For example, with
                    // pastDueOnly true, one actionable and one non-actionable INCOMPLETE instance
                    // give a count of 1.
                    if (pastDueOnly && !instance.isActionable()) {
                        continue;
                    }

                    incompleteCount++;
                    break;
            }
        }

        return incompleteCount;
    }

    public int countSkipped() {
        int skippedCount = 0;

        for (Object inst : taskInstances) {
            TaskInstance instance = (TaskInstance)inst;

            switch (instance.getStatus()) {
                case SKIPPED:
                    skippedCount++;
            }
        }

        return skippedCount;
    }

    public List<TaskInstance> getInstances() {
        return taskInstances;
    }

    public boolean hasPastDueInstance() {
        return hasPastDue;
    }

    /**
     * An empty group counts as finished, because getStatus reports COMPLETED when there are no
     * instances.
     */
    public boolean isFinished() {
        Task.TaskStatus status = this.getStatus();
        return status == Task.TaskStatus.COMPLETED || status == Task.TaskStatus.SKIPPED;
    }

    /**
     * If all task instances of the group are in completed or skipped state, get a combined state
     * @return incomplete while any task instance is still incomplete; otherwise skipped if any
     *         task instance was skipped, or completed if all are completed
     */
    public Task.TaskStatus getStatus() {
        // Any status other than COMPLETED or SKIPPED counts as incomplete. For example, 3
        // instances with 2 completed and 1 skipped give 3 - 3 = 0 incomplete, so the result is
        // SKIPPED; with no instances the result is COMPLETED.
        Task.TaskStatus status = Task.TaskStatus.INCOMPLETE;
        int numSkipped = countSkipped();
        int numCompleted = countCompleted();
        int numInGoodState = numCompleted + numSkipped;
        int numIncomplete = getInstanceCount() - numInGoodState;

        if (numIncomplete == 0) {
            if (numSkipped > 0) {
                status = Task.TaskStatus.SKIPPED;
            }
            else {
                status = Task.TaskStatus.COMPLETED;
            }
        }

        return status;
    }

    public TaskDetails getTaskDetails() {
        return taskDetails;
    }

    /**
     * Returns the first non-null context in list order, or null when no instance has one.
     */
    public PatientContext getPatientContext() {
        for (Object o : taskInstances) {
            TaskInstance inst = (TaskInstance) o;
            if (inst.getPatientContext() != null) {
                return inst.getPatientContext();
            }
        }
        return null;
    }

    public boolean isSkipped(){
        return getStatus() == Task.TaskStatus.SKIPPED;
    }

    public Date getDayStart() {
        return DateUtil.getBeginningOfDay(date);
    }

    /**
     * Converts the raw date using the server and notification zones taken from the last instance
     * added, or the device zone if none was added.
     */
    public Date getAdjustedDate() {
        return ToDoUtils.convertReminderTime(getDate(), getNotificationGroup(), startTimeZone, endTimeZone);
    }

    /**
     * True when the adjusted date is not before the start of tomorrow.
     */
    public boolean isAfterToday() {
        return !DateUtil.isDateBeforeTomorrow(getAdjustedDate());
    }

    /**
     * Uses the unadjusted date and compares whole days, so a group due earlier today is not past
     * due.
     */
    public boolean isPastDue(){
        return DateUtil.getBeginningOfDay(getDate()).before(DateUtil.getBeginningOfDay(new Date()));
    }
}
