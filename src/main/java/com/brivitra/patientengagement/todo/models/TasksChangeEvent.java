/*
 * A change event that carries the affected tasks and can be sent as a Parcelable. The change type
 * is written as its integer value, followed by the typed task list; the Parcel constructor reads
 * them back in that order.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TasksChangeEvent extends ChangeEvent implements Parcelable {
    private List<Task> tasks;
    /**
     * Leaves changeType and tasks null. writeToParcel needs changeType to be set.
     */
    public TasksChangeEvent() {
        super();
    }

    public TasksChangeEvent(ChangeType changeType, List tasks){
        super(changeType);
        this.tasks = tasks;
    }

    /**
     * An integer with no matching constant becomes ChangeType.Unknown instead of failing.
     */
    public TasksChangeEvent(Parcel in){
        this.changeType = ChangeType.fromInt(in.readInt());

        this.tasks = new ArrayList<>();
        in.readTypedList(tasks, Task.CREATOR);
    }

    public List<Task> getTasks(){
        return this.tasks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type goes first because the Parcel constructor reads it first.
        dest.writeInt(this.changeType.getValue());
        dest.writeTypedList(this.tasks);
    }

    public static final Creator<TasksChangeEvent> CREATOR = new Creator<TasksChangeEvent>() {
        @Override
        public TasksChangeEvent createFromParcel(Parcel in) {
            return new TasksChangeEvent(in);
        }

        @Override
        public TasksChangeEvent[] newArray(int size) {
            return new TasksChangeEvent[size];
        }
    };
}
