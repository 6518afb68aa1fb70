package epic.mychart.android.library.todo.model;

import java.util.List;

/**
 * The to-do changes of the patient, newest as the server sends them.
 */
public class ToDoChangeSet {

    private final List<ToDoChange> changes;

    public ToDoChangeSet(List<ToDoChange> changes) {
        this.changes = changes;
    }

    public List<ToDoChange> getChanges() {
        return changes;
    }

    public boolean isEmpty() {
        return changes.isEmpty();
    }
}
