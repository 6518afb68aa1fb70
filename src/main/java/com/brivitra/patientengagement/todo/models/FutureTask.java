/*
 * Groups the task instances of a future medication administration record and derives shared
 * display values from them: a common formatted name, a title, instructions, a common due date and
 * an aggregate status. Each value is read from the TaskGroup parent's instance list, usually by
 * checking every instance against the first. The flagged marker travels through a Parcel after the
 * parent's own data, so reads and writes must keep that order.
 */
package com.brivitra.patientengagement.todo.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.util.Date;
import java.util.List;

public class FutureTask extends TaskGroup implements Parcelable {

    private boolean flagged;
    /**
     * Formats the first instance's medication and returns it only when every instance formats to
     * the same string. If the first one formats to null, the loop is skipped and null comes back.
     * For example, two instances that both format to "A" give "A", while "A" and "B" give null.
     */
    public String getSharedName(Context c) {
        List<TaskInstance> instances = this.getInstances();
        if (instances != null && instances.size() > 0) {
            Medication m = instances.get(0).getTaskDetails().getMedication();
            String sharedName = formatMedication(m, c);
            if (sharedName != null) {
                for (TaskInstance instance : instances) {
                    m = instance.getTaskDetails().getMedication();
                    if (!sharedName.equals(formatMedication(m, c)))
                        return null;
                }
            }
            return sharedName;
        }
        return null;
    }

    /**
     * Sets whether or not the future task has been flagged.
     */
    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }


    /**
     * One anticoagulation order among the instances is enough to switch to the anticoagulation
     * instruction. An empty or missing list falls through to the general instruction.
     */
    public String getInstructions(Context c) {
        List<TaskInstance> instances = this.getInstances();
        if (instances != null && instances.size() > 0) {

            for (TaskInstance instance : instances) {
                Medication m = instance.getTaskDetails().getMedication();
                if (m.isAnticoagOrder()) {
                    return c.getString(R.string.wp_todo_medsgroup_instruction_anticoag);
                }
            }
        }
        return c.getString(R.string.wp_todo_medsgroup_instruction);
    }

    private String formatMedication(Medication m, Context c) {
        return ToDoUtils.MedicationUtils.getSecondaryFriendlyName(m, c, this.getPatientContext());
    }

    public String getTitle(Context c) {
        List<TaskInstance> instances = this.getInstances();
        if (instances != null && instances.size() > 0) {
            Medication m = instances.get(0).getTaskDetails().getMedication();
            // When details differ, the title names only the first instance's medication inside the
            // reminder string.
            if (this.hasDifferentMedications()) {
                return c.getString(R.string.wp_todo_medsgroup_title_reminder, m.getMdlName());
            } else {
                Medication firstMedication = instances.get(0).getTaskDetails().getMedication();
                // The short name is used only when all instances share it. A null first short
                // name, or any mismatch, falls back to the first medication's MDL name.
                String sharedName = firstMedication.getShortName();
                if (sharedName != null) {
                    for(TaskInstance instance : instances) {
                        if(!sharedName.equals(instance.getTaskDetails().getMedication().getShortName())) {
                            sharedName = null;
                            break;
                        }
                    }
                }
                if(sharedName == null) {
                    sharedName = firstMedication.getMdlName();
                }
                return sharedName;
            }
        }
        return null;
    }

    public String getMarDescription(Context c) {
        return TaskInstance.describeStatus(c, Task.TaskType.MAR, getStatus());
    }

    public int getMarCount() {
        return TaskInstance.getIconRes(Task.TaskType.MAR, getStatus());
    }

    /**
     * COMPLETED is tested first, so a group with no instances (0 == 0) reports COMPLETED. A mix
     * such as 3 instances with 2 completed and 1 skipped matches neither total and stays
     * INCOMPLETE.
     */
    @Override
    public Task.TaskStatus getStatus() {
        Task.TaskStatus ret = Task.TaskStatus.INCOMPLETE;
        int complete = countCompleted();
        int skipped = countSkipped();
        int total = getInstanceCount();

        if(total == complete) {
            ret = Task.TaskStatus.COMPLETED;
        } else if(total == skipped) {
            ret = Task.TaskStatus.SKIPPED;
        }

        return ret;
    }

    /**
     * Returns the date that apllies to all instances of the future mar.  If the instances have differing dates,
     * this method returns null
     */
    public Date getCommonDate() {
        List<TaskInstance> instances = this.getInstances();
        if (instances != null && instances.size() > 0) {
            Date date = instances.get(0).getDueTime();
            // A null first due time comes back as null without checking the rest; an empty list
            // also gives null.
            if (date != null) {
                for (TaskInstance instance : instances) {
                    if (!date.equals(instance.getDueTime())) {
                        return null;
                    }
                }
            }
            return date;
        }
        return null;
    }

    /**
     * Returns whether or not this future MAR has mars with different medication details.
     */
    public boolean hasDifferentMedications() {
        List<TaskInstance> instances = this.getInstances();
        if (instances != null && instances.size() > 0) {
            String firstDetail = instances.get(0).getTaskDetails().getDetail();
            for (TaskInstance instance : instances) {
                // A null first detail counts as different on the first pass, so this returns true
                // even for a single instance. An empty list returns false.
                if (firstDetail == null || !firstDetail.equals(instance.getTaskDetails().getDetail())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public FutureTask(TaskInstance instance) {
        super(instance);
    }

    public FutureTask() {
        super();
    }

    /**
     * Reads the parent's fields first, then the one-element boolean array written by
     * writeToParcel.
     */
    public FutureTask(Parcel in) {
        super(in);

        boolean[] values = new boolean[1];
        in.readBooleanArray(values);
        this.flagged = values[0];

    }

    public static final Creator<FutureTask> CREATOR = new Creator<FutureTask>() {
        @Override
        public FutureTask createFromParcel(Parcel in) {
            return new FutureTask(in);
        }

        @Override
        public FutureTask[] newArray(int size) {
            return new FutureTask[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int i) {
        // Parent data must go first to mirror the read order of the Parcel constructor.
        super.writeToParcel(out, i);
        boolean[] values = new boolean[1];
        values[0] = this.flagged;
        out.writeBooleanArray(values);
    }
}
