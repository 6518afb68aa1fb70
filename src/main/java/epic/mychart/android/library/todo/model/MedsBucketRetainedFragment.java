package epic.mychart.android.library.todo.model;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Holds the medication bucket of the Meds Bucket screen, and its instances as a to-do list, across
 * configuration changes.
 */
public class MedsBucketRetainedFragment extends Fragment {

    private MedsBucketTask medsBucketTask;
    private ToDoTask toDoTask;

    public static MedsBucketRetainedFragment newInstance() {
        return new MedsBucketRetainedFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    /**
     * Takes the bucket to show; a null task keeps the one already held.
     */
    public void loadTask(MedsBucketTask task, Context context) {
        if (task == null) {
            return;
        }
        medsBucketTask = task;
        toDoTask = new ToDoTask(new ArrayList<Matchable>(task.getInstances()));
    }

    public MedsBucketTask getMedsBucketTask() {
        return medsBucketTask;
    }

    public ToDoTask getToDoTask() {
        return toDoTask;
    }
}
