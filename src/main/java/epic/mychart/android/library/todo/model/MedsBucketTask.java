/*
 * Groups medication task instances into one bucket and reports a single status, flag and status
 * text for the whole group. The first instance added sets the bucket's notification group and due
 * date, unless those values are null. Later instances are only appended, and they can set the
 * flag. The status is worked out from counts of completed and skipped instances. Any instance in
 * another state counts as remaining. matches pairs buckets by date and group, and replaceInstances
 * lets one bucket take another's instances. The Parcel constructor reads the fields in the same
 * order that writeToParcel writes them.
 */
package epic.mychart.android.library.todo.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.companion.utilities.ParcelDateHelper;
import epic.mychart.android.library.companion.model.NotificationGroup;
import epic.mychart.android.library.companion.model.Task;
import epic.mychart.android.library.companion.model.TaskInstance;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class represents a bucket of medications.
 */
public class MedsBucketTask implements Parcelable, Matchable {
    /**
     * Kept in insertion order. After replaceInstances, this field and the other bucket's field
     * refer to the same list object.
     */
    private List<TaskInstance> taskInstances = new ArrayList<>();
    /**
     * Becomes true once any visible instance is added. addInstance never resets it, and
     * replaceInstances does not recompute it.
     */
    private boolean hasFlag;
    private NotificationGroup notificationGroup = null;
    private Date date = null;

    /**
     * The instance must be non-null, because addInstance calls methods on it. A bucket made here
     * always holds at least one instance.
     */
    public MedsBucketTask(TaskInstance instance) {
        hasFlag = false;
        addInstance(instance);
    }

    public void addInstance(TaskInstance instance) {
        taskInstances.add(instance);
        if (instance.isVisible()) {
            hasFlag = true;
        }
        // Only the first non-null bucket is kept, so later instances from a different group leave
        // the group unchanged.
        if (notificationGroup == null) {
            notificationGroup = instance.getBucket();
        }
        // Same rule as the group: the first non-null due date wins.
        if (date == null) {
            date = instance.getDueDate();
        }
    }

    /**
     * Gets the TaskInstances that represent this task.
     */
    public List<TaskInstance> getInstances() {
        return taskInstances;
    }

    /**
     * Gets the date of this MedsBucketTask, taken from the first instance that had one.
     */
    public Date getDate() {
        return date;
    }

    /**
     * Gets the date of this task combined with its notification group.
     */
    public Date getCombinedDate() {
        return ParcelDateHelper.combine(getDate(), getNotificationGroup());
    }

    /**
     * Gets the local date of this MedsBucketTask.
     */
    public Date getLocalDate() {
        return DateUtil.toLocalDate(date);
    }

    /**
     * Gets the notification group this medications task is a member of.
     */
    public NotificationGroup getNotificationGroup() {
        return notificationGroup;
    }

    /**
     * Gets the status code for this MedsBucketTask.
     */
    public int getStatusCode() {
        // Maps the aggregate status through the GENERIC task type, so the icon does not depend on
        // the type of any individual instance.
        return TaskInstance.getStatusIcon(Task.TaskType.GENERIC, getStatus());
    }

    /**
     * Gets the status text for this MedsBucketTask.
     */
    public String getStatusText(Context context) {
        return TaskInstance.getStatusLabel(context, Task.TaskType.GENERIC, getStatus());
    }

    /**
     * Gets whether this bucket of tasks needs the flag
     */
    public boolean isFlagged() {return hasFlag;}

    /**
     * Get the text describing how many meds are taken
     */
    public String getBucketStatusText(Context context) {
        int completedCount = countCompleted();
        int skippedCount = countSkipped();
        // Remaining means any instance that is neither completed nor skipped.
        int incompleteCount = getSize() - (completedCount + skippedCount);

        // Checked before the zero-remaining case. With an empty list, both sides are 0, so this
        // branch returns a count of 0.
        if (incompleteCount == getSize()) {
            return context.getString(R.string.wp_medscoach_bucket_status_all_med_remains, incompleteCount);
        }

        if (incompleteCount == 0) {
            if (completedCount == 0) {
                return context.getString(R.string.wp_medscoach_bucket_status_no_med_taken);
            } else if (skippedCount == 0) {
                return context.getString(R.string.wp_medscoach_bucket_status_all_med_taken);
            }
            return context.getString(R.string.wp_medscoach_bucket_status_all_meds_taken_and_nottaken, completedCount, skippedCount);
        }

        // Example: with 4 instances, 0 completed and 1 skipped, this returns the string with (1,
        // 3).
        if (completedCount == 0) {
            return context.getString(R.string.wp_medscoach_bucket_status_all_meds_nottaken_and_remaining, skippedCount, incompleteCount);
        }

        if (skippedCount == 0) {
            return context.getString(R.string.wp_medscoach_bucket_status_all_meds_taken_and_remaining, completedCount, incompleteCount);
        }

        // Example: with 5 instances, 2 completed and 1 skipped, this returns the string with (2,
        // 1, 2).
        return context.getString(R.string.wp_medscoach_bucket_status_all_meds_taken_nottaken_and_remaining, completedCount, skippedCount, incompleteCount);
    }

    /**
     * Returns COMPLETED when nothing remains and at least one instance is completed, SKIPPED when
     * nothing remains and none is completed, and INCOMPLETE otherwise. An empty list therefore
     * gives SKIPPED.
     */
    public Task.CompletionStatus getStatus() {
        Task.CompletionStatus status = Task.CompletionStatus.INCOMPLETE;
        int completedCount = countCompleted();
        int skippedCount = countSkipped();
        int incompleteCount = getSize() - (completedCount + skippedCount);

        if (incompleteCount == 0) {
            if (completedCount == 0) {
                status = Task.CompletionStatus.SKIPPED;
            } else {
                status = Task.CompletionStatus.COMPLETED;
            }
        }
        return status;
    }

    public boolean isInPast() {
        // The stored date is converted to local time before the past check.
        return DateUtil.isPast(DateUtil.toLocalDate(getDate()));
    }

    public boolean isFinished() {
        Task.CompletionStatus status = getStatus();
        return (status == Task.CompletionStatus.COMPLETED || status == Task.CompletionStatus.SKIPPED);
    }

    public boolean isSkipped() {
        return getStatus() == Task.CompletionStatus.SKIPPED;
    }

    public boolean isNotExpired() {
        // Uses the combined date and group, unlike isInPast, which uses only the date.
        return !DateUtil.isExpired(getCombinedDate());
    }

    public int getSize() {
        return taskInstances.size();
    }

    /**
     * Counts an instance only when it is both visible and INCOMPLETE.
     */
    public int countFlaggedIncomplete() {
        int count = 0;

        for (TaskInstance instance : taskInstances) {
            if (instance.isVisible() && instance.getStatus() == Task.CompletionStatus.INCOMPLETE) {
                count++;
            }
        }

        return count;
    }

    /**
     * Get the number of tasks not complete in this meds bucket task instance
     *
     * @param flagged Flag indiciating if only flagged meds are being considered
     * @return total number of tasks that are not complete
     */
    public int countIncomplete(boolean flagged) {
        // When flagged is false, every INCOMPLETE instance is counted. When it is true, hidden
        // ones are left out, so the result equals countFlaggedIncomplete().
        int count = 0;

        for (TaskInstance instance : taskInstances) {
            switch (instance.getStatus()) {
                case INCOMPLETE:
                    if (flagged && !instance.isVisible()) {
                        // This break leaves only the switch, so the increment is skipped for a
                        // hidden instance.
                        break;
                    }
                    count++;
                    break;
            }
        }

        return count;
    }

    private int countSkipped() {
        int count = 0;

        for (TaskInstance instance : taskInstances) {
            switch (instance.getStatus()) {
                case SKIPPED:
                    count++;
                    break;
            }
        }

        return count;
    }

    private int countCompleted() {
        int count = 0;

        for (TaskInstance instance : taskInstances) {
            switch (instance.getStatus()) {
                case COMPLETED:
                    count++;
                    break;
            }
        }

        return count;
    }

    /**
     * Checks if the candidate matches this MedsBucketTask based on the date and the notification groups both
     * being equal within each tasks.
     */
    @Override
    public boolean matches(Matchable candidate) {
        if (!(candidate instanceof MedsBucketTask)) {
            return false;
        }

        MedsBucketTask other = (MedsBucketTask) candidate;
        // This bucket's date must be non-null, because equals is called on it.
        if (!getDate().equals(other.getDate())) {
            return false;
        }
        // A null group on either side never matches, even when both groups are null.
        if (getNotificationGroup() == null || other.getNotificationGroup() == null || !getNotificationGroup().equals(other.getNotificationGroup())) {
            return false;
        }
        return true;
    }


    public void replaceInstances(MedsBucketTask other) {
        // Only the list reference is taken. The flag, date and group stay as they were and are not
        // recomputed from the new instances.
        this.taskInstances = other.taskInstances;
    }


    public MedsBucketTask(Parcel in) {
        // Fills the list that the field initializer already created. Fields are read in the order
        // they were written: instances, date, group, then flag.
        in.readTypedList(taskInstances, TaskInstance.CREATOR);
        date = ParcelDateHelper.readDate(in);
        notificationGroup = in.readParcelable(NotificationGroup.class.getClassLoader());
        // The flag travels as a one-element boolean array, matching writeToParcel.
        boolean[] values = new boolean[1];
        in.readBooleanArray(values);
        hasFlag = values[0];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(taskInstances);
        ParcelDateHelper.writeDate(dest, date);
        dest.writeParcelable(notificationGroup, flags);
        dest.writeBooleanArray(new boolean[]{hasFlag});
    }

    public static final Parcelable.Creator<MedsBucketTask> CREATOR
            = new Parcelable.Creator<MedsBucketTask>() {
        public MedsBucketTask createFromParcel(Parcel in) {
            return new MedsBucketTask(in);
        }

        public MedsBucketTask[] newArray(int size) {
            return new MedsBucketTask[size];
        }
    };
}
