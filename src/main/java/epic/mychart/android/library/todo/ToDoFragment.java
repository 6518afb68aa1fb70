/*
 * Shows the host's to-do items, both plain task instances and medication buckets, in one list with
 * loading and message states. reload shows the loading state and asks the host to load, and the
 * host answers through setTasks. setTasks fills the list or shows a failure or empty message.
 * refreshTasks and setTabSelected either redraw the current rows or reload them. Tapping a
 * medication bucket starts its screen from the host activity, which receives the result under
 * REQUEST_MEDS_BUCKET.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.companion.model.TaskInstance;
import epic.mychart.android.library.todo.model.Matchable;
import epic.mychart.android.library.todo.model.MedsBucketTask;
import epic.mychart.android.library.todo.model.ToDoTask;

import java.util.ArrayList;

/**
 * The to-do tab: the patient's task instances and medication buckets. A medication bucket opens
 * the Meds Bucket screen, whose result its host takes back into the list.
 */
public class ToDoFragment extends Fragment {

    /**
     * The host of this fragment: it hands over the tasks and keeps the tab's state.
     */
    public interface Callbacks {
        /**
         * Asks for the loaded tasks; they arrive through {@link #setTasks(ToDoTask)}.
         */
        void loadTasks();

        boolean isTodoTab();

        void refreshChanges();

        void saveDraft(String key, String draft);

        boolean isRetainedFlagSet();

        void setRetainedFlag(boolean active);

        boolean isRetainedEnabled();

        void setRetainedEnabled(boolean enabled);

        boolean isRetainedVisible();

        void setRetainedVisible(boolean visible);
    }

    /**
     * The request code of the Meds Bucket screen, whose result the host handles.
     */
    static final int REQUEST_MEDS_BUCKET = 1212;

    private Callbacks callbacks;
    private TaskAdapter adapter;
    private ListView listView;
    private TextView messageView;
    private ProgressBar loadingView;
    /**
     * Whether this tab was in front at the last update; setTabSelected uses it to redraw only when
     * the tab comes to the front.
     */
    private boolean tabSelected;

    public static ToDoFragment newInstance() {
        return new ToDoFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof Callbacks)) {
            throw new IllegalArgumentException(context + " must implement " + Callbacks.class.getName());
        }
        callbacks = (Callbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_2do_list_fragment, container, false);
        listView = view.findViewById(R.id.wp_2do_list);
        messageView = view.findViewById(R.id.wp_2do_message);
        loadingView = view.findViewById(R.id.wp_2do_loading);
        // TaskAdapter renders both kinds of item in the same two-line row.
        adapter = new TaskAdapter(inflater.getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                Matchable item = adapter.getItem(position);
                // Only buckets open a screen, and task instance rows ignore taps. The activity
                // check skips the launch when the fragment is detached.
                if (item instanceof MedsBucketTask && getActivity() != null) {
                    getActivity().startActivityForResult(MedsBucketTaskActivity.createIntent(getActivity(), (MedsBucketTask) item), REQUEST_MEDS_BUCKET);
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts from the host's current tab, so a later setTabSelected(true) on a tab that is
        // already in front does not redraw.
        tabSelected = callbacks.isTodoTab();
        reload();
    }

    /**
     * Shows the loading state and asks the host for the tasks.
     */
    public void reload() {
        // Returns quietly when called before the view exists.
        if (listView == null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        // Called after the views switch to loading, so an answer that arrives at once is not
        // hidden by them.
        callbacks.loadTasks();
    }

    /**
     * Shows the tasks; null means they could not be loaded.
     */
    public void setTasks(ToDoTask toDoTask) {
        // Returns quietly when called before the view exists.
        if (listView == null) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        // Cleared first so each call replaces the rows rather than appending to them.
        adapter.clear();
        // Null from the host means loading failed, which is kept apart from a loaded task with no
        // items.
        if (toDoTask == null) {
            showMessage(R.string.wp_2do_tasks_failed);
        } else if (toDoTask.isEmpty()) {
            showMessage(R.string.wp_2do_no_tasks);
        } else {
            adapter.addAll(toDoTask.getItems());
            messageView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Redraws the tasks shown, or loads them again when asked to.
     */
    public void refreshTasks(boolean reloadTasks) {
        if (reloadTasks) {
            reload();
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Tells the fragment whether its tab is in front; coming to the front redraws the tasks.
     */
    public void setTabSelected(boolean selected) {
        // Redraws only on a switch from not selected to selected. For example, selecting the tab
        // twice redraws once, and deselecting it never redraws.
        if (selected && !tabSelected && adapter != null) {
            adapter.notifyDataSetChanged();
        }
        tabSelected = selected;
    }

    /**
     * Needs the views to exist; it is called only from setTasks, after that method's listView
     * check.
     */
    private void showMessage(int stringId) {
        listView.setVisibility(View.GONE);
        messageView.setText(stringId);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * One row a task: its title and status.
     */
    private static class TaskAdapter extends ArrayAdapter<Matchable> {

        TaskAdapter(Context context) {
            // Passes text1 so the base adapter can bind a text view; getView then overwrites both
            // lines.
            super(context, android.R.layout.simple_list_item_2, android.R.id.text1, new ArrayList<Matchable>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView titleView = view.findViewById(android.R.id.text1);
            TextView statusView = view.findViewById(android.R.id.text2);
            Matchable item = getItem(position);
            Context context = getContext();
            // Buckets show a fixed title and the bucket's own status text, while task instances
            // show their title and status label. Other Matchable types get no text from this
            // method.
            if (item instanceof MedsBucketTask) {
                MedsBucketTask bucket = (MedsBucketTask) item;
                titleView.setText(R.string.wp_medscoach_title);
                statusView.setText(bucket.getBucketStatusText(context));
            } else if (item instanceof TaskInstance) {
                TaskInstance instance = (TaskInstance) item;
                titleView.setText(instance.getInfo().getTitle());
                statusView.setText(TaskInstance.getStatusLabel(context, instance.getTaskType(), instance.getStatus()));
            }
            return view;
        }
    }
}
