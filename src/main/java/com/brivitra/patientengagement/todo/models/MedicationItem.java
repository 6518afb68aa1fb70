/*
 * Combines the current-date task instances held by TaskGroup with a list of future groups, where
 * each future group counts as one unit. Each counting method adds a per-group tally to the
 * parent's total, and getInstanceCount adds the group count. As a result, the completed, skipped
 * and remaining figures all share one denominator. getBucketStatus turns those figures into a
 * localized summary string, and the Parcel form appends the future groups after the parent's data.
 */
package com.brivitra.patientengagement.todo.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.todo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a single mar item in a med group.  Contains current date mars and future.  Current date mars
 * are in the mars list so the single status may be displayed.  Future marGroups are all future date mars.
 */

public class MedicationItem extends TaskGroup implements Parcelable {

    /**
     * Raw list that holds FutureTask entries. It must stay non-null because the count methods
     * iterate it directly, so every constructor creates it.
     */
    private List groups;

    public void addGroup(FutureTask group) {
        groups.add(group);
    }

    @Override
    public int countSkipped() {
        int total = super.countSkipped();
        // A future group adds one only when its aggregate status is SKIPPED, so a partly skipped
        // group adds nothing.
        for (FutureTask marGroup : (List<FutureTask>) groups) {
            switch (marGroup.getStatus()) {
                case SKIPPED:
                    total++;
                    break;
            }
        }
        return total;
    }

    public MedicationItem(TaskInstance instance) {
        super(instance);
        groups = new ArrayList<FutureTask>();
    }

    @Override
    public int countCompleted() {
        int total = super.countCompleted();
        // Likewise, a group adds one only when its aggregate status is COMPLETED.
        for (FutureTask marGroup : (List<FutureTask>) groups) {
            switch (marGroup.getStatus()) {
                case COMPLETED:
                    total++;
                    break;
            }
        }
        return total;
    }

    /**
     * Gets the total number of meds that have not been completed
     */
    @Override
    public int countIncomplete(boolean ignoreFuture) {
        int total = super.countIncomplete(ignoreFuture);
        for (TaskGroup future : (List<TaskGroup>) getGroups()) {
            if (!future.isFinished()) {
                // With ignoreFuture set, an unfinished group counts only when it already has a
                // past-due instance.
                if (!ignoreFuture || future.hasPastDueInstance()) {
                    total++;
                }
            }
        }
        return total;
    }

    /**
     * Gets the number of past due that have not been completed.
     */
    @Override
    public int countPastDueIncomplete() {
        int total = super.countPastDueIncomplete();
        for (TaskGroup future : (List<TaskGroup>) getGroups()) {
            if (future.hasPastDueInstance() && !future.isFinished()) {
                total++;
            }
        }
        return total;
    }

    public String getBucketStatus(Context c) {
        int completed = countCompleted();
        int skipped = countSkipped();
        // For example, 5 units with 2 completed and 1 skipped leave 2 remaining, which selects the
        // taken, not-taken and remaining string. With no units at all, remaining is 0 and equals
        // the count, so the all-remain string is used with "0".
        int remaining = getInstanceCount() - (completed + skipped);
        if (remaining == getInstanceCount()) {
            //No meds have been taken
            return c.getString(R.string.wp_todo_medscoach_bucket_status_all_med_remains, Integer.toString(remaining));
        } else if (remaining == 0) {
            //None remaining
            if (completed == 0) {
                return c.getString(R.string.wp_todo_medscoach_bucket_status_no_med_taken);
            } else if (skipped == 0) {
                return c.getString(R.string.wp_todo_medscoach_bucket_status_all_med_taken);
            } else
                return c.getString(R.string.wp_todo_medscoach_bucket_status_all_meds_taken_and_nottaken, Integer.toString(completed), Integer.toString(skipped));
        } else {
            //Not all have been taken
            if (completed == 0) {
                //No meds have been taken
                return c.getString(R.string.wp_todo_medscoach_bucket_status_all_meds_nottaken_and_remaining, Integer.toString(skipped), Integer.toString(remaining));
            } else {
                if (skipped == 0) {
                    //Some taken, none skipped, some remaining
                    return c.getString(R.string.wp_todo_medscoach_bucket_status_all_meds_taken_and_remaining, Integer.toString(completed), Integer.toString(remaining));
                } else {
                    //Some taken, some skipped, and some remaining
                    return c.getString(R.string.wp_todo_medscoach_bucket_status_all_meds_taken_nottaken_and_remaining, Integer.toString(completed), Integer.toString(skipped), Integer.toString(remaining));
                }
            }
        }
    }

    public List getGroups() {
        return groups;
    }

    public String getMarStatus(Context c) {
        return TaskInstance.describeStatus(c, Task.TaskType.MAR, getStatus());
    }

    public MedicationItem() {
        groups = new ArrayList<FutureTask>();
    }

    public MedicationItem(Parcel in) {
        super(in);
        groups = new ArrayList<FutureTask>();
        // Reads the future groups after the parent's data, matching writeToParcel.
        in.readTypedList(groups, FutureTask.CREATOR);
    }

    /**
     * Assigns the other item's lists by reference, so later changes made through either item show
     * in both.
     */
    public void copyFrom(MedicationItem other) {
        this.taskInstances = other.taskInstances;
        this.groups = other.groups;
    }

    @Override
    public int getInstanceCount() {
        // Each future group adds one to the parent's instance count.
        return super.getInstanceCount() + getGroups().size();
    }

    public int getMarCount() {
        return TaskInstance.getIconRes(Task.TaskType.MAR, getStatus());
    }

    public static final Creator<MedicationItem> CREATOR = new Creator<MedicationItem>() {
        @Override
        public MedicationItem createFromParcel(Parcel in) {
            return new MedicationItem(in);
        }

        @Override
        public MedicationItem[] newArray(int size) {
            return new MedicationItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int i) {
        super.writeToParcel(out, i);
        out.writeTypedList(groups);
    }

}
