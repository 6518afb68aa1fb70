package epic.mychart.android.library.todo.model;

import epic.mychart.android.library.companion.model.Task;
import epic.mychart.android.library.companion.model.TaskInstance;

import java.util.ArrayList;
import java.util.List;

/**
 * The to-do list as the To Do screens show it: task instances, with the medication instances
 * that share a due date and notification group gathered into one {@link MedsBucketTask}.
 */
public class ToDoTask {

    private final List<Matchable> items;

    public ToDoTask(List<Matchable> items) {
        this.items = items;
    }

    /**
     * Builds the list from the server's tasks: each instance gets its task's info, and MAR
     * instances with a bucket join the bucket they match.
     */
    public static ToDoTask fromTasks(List<Task> tasks) {
        List<Matchable> items = new ArrayList<>();
        for (Task task : tasks) {
            if (task.getInstances() == null) {
                continue;
            }
            for (TaskInstance instance : task.getInstances()) {
                instance.setInfo(task.getInfo());
                if (task.getType() == Task.TaskType.MAR && instance.getBucket() != null && instance.getDueDate() != null) {
                    MedsBucketTask bucket = new MedsBucketTask(instance);
                    MedsBucketTask existing = findBucket(items, bucket);
                    if (existing != null) {
                        existing.addInstance(instance);
                    } else {
                        items.add(bucket);
                    }
                } else {
                    items.add(instance);
                }
            }
        }
        return new ToDoTask(items);
    }

    private static MedsBucketTask findBucket(List<Matchable> items, MedsBucketTask bucket) {
        for (Matchable item : items) {
            if (item instanceof MedsBucketTask && item.matches(bucket)) {
                return (MedsBucketTask) item;
            }
        }
        return null;
    }

    public List<Matchable> getItems() {
        return items;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Takes the instances of an edited medication bucket into the bucket of this list that it
     * matches.
     */
    public void updateTask(MedsBucketTask task) {
        MedsBucketTask existing = findBucket(items, task);
        if (existing != null) {
            existing.replaceInstances(task);
        }
    }
}
