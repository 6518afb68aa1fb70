/*
 * Loads the to-do tasks and, when the selected patient has the changes feature, the to-do changes,
 * and keeps both across activity recreation by retaining its instance. Results go to the attached
 * host if it implements TaskListener or ChangeSetListener. While no host is attached, results are
 * still stored and can be read through getTasks and getChangeSet. It also keeps a map of drafts
 * and three boolean switches for the screen.
 */
package epic.mychart.android.library.todo;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.todo.api.TodoAccess;
import epic.mychart.android.library.todo.model.ToDoChangeSet;
import epic.mychart.android.library.todo.model.ToDoTask;
import epic.mychart.android.library.todo.utilities.ToDoFeature;
import epic.mychart.android.library.utilities.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the to-do tasks and changes of the To Do screen and keeps them, with the screen's drafts
 * and switches, across configuration changes. Its host is told when a load ends.
 */
public class ToDoRetainedFragment extends Fragment {

    /**
     * Receives the tasks once they are loaded.
     */
    public interface TaskListener {
        void showTask(ToDoTask toDoTask);
    }

    /**
     * Receives the changes once they are loaded.
     */
    public interface ChangeSetListener {
        void showChangeSet(ToDoChangeSet toDoChangeSet);
    }

    /**
     * Null until a tasks load succeeds, and null again after reset.
     */
    private ToDoTask tasks;
    private ToDoChangeSet changeSet;
    /**
     * Tracks the tasks request only; the changes request never sets or clears it.
     */
    private boolean loading;
    private boolean retainedFlag;
    private boolean retainedEnabled;
    private boolean retainedVisible;
    /**
     * Drafts by key; saving under the same key again replaces the earlier draft.
     */
    private final Map<String, String> drafts = new HashMap<>();

    private TaskListener taskListener;
    private ChangeSetListener changeSetListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps these fields when the activity is recreated, instead of creating a fresh
        // fragment.
        setRetainInstance(true);
        // Starts a load only when no tasks are held and no tasks request is pending.
        if (tasks == null && !loading) {
            load();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host may implement either interface, both or neither; a listener with no matching
        // interface stays null.
        if (context instanceof TaskListener) {
            taskListener = (TaskListener) context;
        }
        if (context instanceof ChangeSetListener) {
            changeSetListener = (ChangeSetListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so results that arrive while no host is attached are stored but not delivered.
        taskListener = null;
        changeSetListener = null;
    }

    /**
     * Drops what was loaded and loads the tasks (and, where the patient has them, the changes)
     * again.
     */
    public void reset() {
        // Clearing first makes the getters return null until the new results arrive. reset does
        // not check loading, so it always starts new requests.
        tasks = null;
        changeSet = null;
        load();
    }

    private void load() {
        loading = true;
        Context context = getActivity();
        TodoAccess.getTasks(new TodoAccess.Callback<ToDoTask>() {
            @Override
            public void onSuccess(ToDoTask result) {
                loading = false;
                tasks = result;
                if (taskListener != null) {
                    taskListener.showTask(tasks);
                }
            }

            @Override
            public void onFailure(ServiceResponse error) {
                // A failure stores nothing and reports null to the listener, so the host can show
                // the failed state.
                loading = false;
                if (taskListener != null) {
                    taskListener.showTask(null);
                }
            }
        }, context);

        // The changes are requested only for a patient with the feature; otherwise changeSet stays
        // null.
        if (ToDoFeature.isChangesEnabled(AppConfig.getSelectedPatient())) {
            TodoAccess.getChanges(new TodoAccess.Callback<ToDoChangeSet>() {
                @Override
                public void onSuccess(ToDoChangeSet result) {
                    changeSet = result;
                    if (changeSetListener != null) {
                        changeSetListener.showChangeSet(changeSet);
                    }
                }

                @Override
                public void onFailure(ServiceResponse error) {
                    // A failure stores nothing, so changeSet keeps its earlier value, which is
                    // null after reset.
                    if (changeSetListener != null) {
                        changeSetListener.showChangeSet(null);
                    }
                }
            }, context);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public ToDoTask getTasks() {
        return tasks;
    }

    public ToDoChangeSet getChangeSet() {
        return changeSet;
    }

    public void saveDraft(String key, String draft) {
        drafts.put(key, draft);
    }

    public String getDraft(String key) {
        return drafts.get(key);
    }

    public boolean isRetainedFlagSet() {
        return retainedFlag;
    }

    public void setRetainedFlag(boolean active) {
        retainedFlag = active;
    }

    public boolean isRetainedEnabled() {
        return retainedEnabled;
    }

    public void setRetainedEnabled(boolean enabled) {
        retainedEnabled = enabled;
    }

    public boolean isRetainedVisible() {
        return retainedVisible;
    }

    public void setRetainedVisible(boolean visible) {
        retainedVisible = visible;
    }
}
