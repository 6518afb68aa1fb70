package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Contains required elements for representing a single, distinct Progress bar in a legible way.
 */
public class TaskTypeProgress implements Parcelable {
    @SerializedName("ContentType")
    private int _contentInt;

    @SerializedName("Complete")
    private int _completeTasks = 0;

    @SerializedName("Total")
    private int _totalTasks = 0;

    public TaskTypeProgress() {
    }

    public TaskTypeProgress(Task.TaskType taskType) {
        // The type is stored as its int category value; OVERALL is stored as -1.
        _contentInt = (int)taskType.getLongValue();
        _completeTasks = 0;
        _totalTasks = 0;
    }

    public TaskTypeProgress(Parcel in) {
        // The read order matches writeToParcel: type, complete, total.
        _contentInt = in.readInt();
        _completeTasks = in.readInt();
        _totalTasks = in.readInt();
    }

    /**
     * Get the number of tasks complete for this progress bar.
     * @return the number of tasks complete.
     */
    public int getCompleteTasks() {
        return _completeTasks;
    }

    /**
     * Get the task type, defaulting to generic for unknown values.
     * @return the task type.
     */
    public Task.TaskType getTaskType() {
        // Unknown content values map to GENERIC.
        return Task.TaskType.fromCategoryValue(_contentInt);
    }

    /**
     * The completed proportion of the task.  Will return NaN if there are completed tasks, but the total is zero
     * @return the completion proportion value.
     */
    public float getCompletionRatio() {
        //Handle the no tasks value
        if(_totalTasks == 0 && _completeTasks == 0) {
            // An empty bar reads as 0 rather than NaN, so callers can draw it without special
            // handling.
            return 0f;
        }

        //Handle NaN value
        if(_totalTasks == 0) {
            // Completed tasks with a total of zero return NaN, which callers must check before
            // using the value as a width or percentage.
            return Float.NaN;
        }

        // For example, 3 complete out of 4 gives 0.75. The result is not clamped, so more
        // completions than the total give a value above 1.
        return( (float) _completeTasks / (float) _totalTasks);
    }

    /**
     * Get the total number of tasks for this progress container.
     * @return the total number of tasks.
     */
    public int getTotalTasks() {
        return _totalTasks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_contentInt);
        dest.writeInt(_completeTasks);
        dest.writeInt(_totalTasks);
    }

    public static final Creator<TaskTypeProgress> CREATOR = new Creator<TaskTypeProgress>() {
        @Override
        public TaskTypeProgress createFromParcel(Parcel in) {
            return new TaskTypeProgress(in);
        }

        @Override
        public TaskTypeProgress[] newArray(int size) {
            return new TaskTypeProgress[size];
        }
    };
}
