/*
 * A change action carrying the list of tasks that were added. It is parceled as the action type's
 * int value followed by a typed list of tasks. The Parcel constructor reads them back in the same
 * order.
 */
package epic.mychart.android.library.todo.model;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.companion.model.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Action to take when a new list of tasks have been added
 */
public class TasksAddedChangeAction extends ChangeAction implements Parcelable {

    List<Task> tasks;

    public TasksAddedChangeAction() {
        super();
    }

    public TasksAddedChangeAction(ChangeActionType type, List<Task> tasks) {
        super(type);
        // The given list reference is stored directly.
        this.tasks = tasks;
    }

    public TasksAddedChangeAction(Parcel parcel) {
        this.actionType = ChangeActionType.fromValue(parcel.readInt());
        // Unparceling always produces a non-null list. The no-argument constructor leaves tasks
        // null.
        this.tasks = new ArrayList<>();
        parcel.readTypedList(this.tasks, Task.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(actionType.getValue());
        dest.writeTypedList(tasks);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Get the tasks added
     * @return List of tasks that were added
     */
    public List<Task> getTasks() {
        return tasks;
    }

    public static final Parcelable.Creator<TasksAddedChangeAction> CREATOR = new Parcelable.Creator<TasksAddedChangeAction>() {
        public TasksAddedChangeAction createFromParcel(Parcel in) {
            return new TasksAddedChangeAction(in);
        }

        public TasksAddedChangeAction[] newArray(int size) {
            return new TasksAddedChangeAction[size];
        }
    };
}
