/*
 * Lists the task instances of the host's to-do task and lets the user change a medication's status
 * from the list. The host must implement Listener and supplies the items once, when the view is
 * built. A tap or long press picks the new status and updateStatus sends it to the server. Only on
 * success is the local instance changed, the list redrawn and the host told; a failure leaves the
 * item unchanged and shows a toast.
 */
package epic.mychart.android.library.todo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.companion.model.EducationPoint;
import epic.mychart.android.library.companion.model.Task;
import epic.mychart.android.library.companion.model.TaskInstance;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.todo.api.PutTaskRequest;
import epic.mychart.android.library.todo.api.TodoAccess;
import epic.mychart.android.library.todo.model.Matchable;
import epic.mychart.android.library.todo.model.MedsBucketTask;
import epic.mychart.android.library.todo.model.ToDoTask;

import java.util.ArrayList;

/**
 * The medications of one bucket. A tap marks a pending medication taken; a long press undoes a
 * taken or not-taken one, or marks a pending one not taken.
 */
public class MedsBucketDetailsFragment extends Fragment {

    /**
     * The host of this fragment: it holds the bucket and hears of each change to it.
     */
    public interface Listener {
        MedsBucketTask getMedsBucketTask();

        ToDoTask getToDoTask();

        /**
         * Called after each status change the server accepts, so the host can refresh its own
         * views.
         */
        void onTaskChanged();
    }

    private Listener listener;
    /**
     * Built in onCreateView; the click handlers and the request callback redraw through it.
     */
    private ArrayAdapter<Matchable> adapter;

    public static MedsBucketDetailsFragment newInstance() {
        return new MedsBucketDetailsFragment();
    }

    public static String tag() {
        return ".todo.MedsBucketDetailsFragment";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach, so the later listener calls in onCreateView cannot reach a host of the
        // wrong type.
        if (!(context instanceof Listener)) {
            throw new IllegalArgumentException(context + " must implement " + Listener.class.getName());
        }
        listener = (Listener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a request that finishes after detach does not call the old host; onSuccess
        // checks for null.
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_2do_list_fragment, container, false);
        ListView listView = view.findViewById(R.id.wp_2do_list);
        // Rows use the platform's two-line layout, and the getView override rewrites both lines.
        // Each item is cast to TaskInstance, so every item the host supplies must be one.
        adapter = new ArrayAdapter<Matchable>(inflater.getContext(), android.R.layout.simple_list_item_2, android.R.id.text1, new ArrayList<Matchable>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                TaskInstance instance = (TaskInstance) getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(instance.getInfo().getTitle());
                ((TextView) row.findViewById(android.R.id.text2)).setText(TaskInstance.getStatusLabel(getContext(), instance.getTaskType(), instance.getStatus()));
                return row;
            }
        };
        ToDoTask toDoTask = listener.getToDoTask();
        // With no to-do task, the list stays empty.
        if (toDoTask != null) {
            adapter.addAll(toDoTask.getItems());
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                TaskInstance instance = (TaskInstance) adapter.getItem(position);
                // A tap only completes an item. It ignores items that cannot be toggled and items
                // already done, so tapping a taken medication does nothing.
                if (instance.canToggle() && !instance.isDone()) {
                    updateStatus(instance, Task.CompletionStatus.COMPLETED);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
                TaskInstance instance = (TaskInstance) adapter.getItem(position);
                // Returning false for items that cannot be undone leaves the long press
                // unconsumed.
                if (!instance.canUndo()) {
                    return false;
                }
                // A done item goes back to INCOMPLETE, and any other undoable item becomes
                // SKIPPED. For example, long pressing a completed medication resets it to
                // INCOMPLETE.
                updateStatus(instance, instance.isDone() ? Task.CompletionStatus.INCOMPLETE : Task.CompletionStatus.SKIPPED);
                return true;
            }
        });
        return view;
    }

    private void updateStatus(final TaskInstance instance, final Task.CompletionStatus status) {
        // The education point status is always GENERIC here.
        PutTaskRequest request = new PutTaskRequest(instance, status, EducationPoint.Status.GENERIC);
        TodoAccess.putTask(request, new TodoAccess.Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // Local state changes only after the server accepts, so the list shows only
                // statuses the server took.
                instance.setStatus(status);
                adapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.onTaskChanged();
                }
            }

            @Override
            public void onFailure(ServiceResponse error) {
                // The fragment may be detached by the time the response arrives; in that case no
                // toast is shown.
                if (getContext() != null) {
                    Toast.makeText(getContext(), R.string.wp_todo_service_puttask_failed, Toast.LENGTH_LONG).show();
                }
            }
        }, getActivity());
    }
}
