/*
 * Shows the to-do changes the host retains. It shows a loading state while the host has none and a
 * message when loading failed or found nothing. The host must implement Callbacks; it is read
 * through refreshChanges when the view is created and can push results later through
 * showChangeSet. Tapping a row starts the details screen from the host activity, so the host
 * receives its result.
 */
package epic.mychart.android.library.todo;

import android.content.Context;
import android.content.Intent;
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
import epic.mychart.android.library.todo.model.ToDoChange;
import epic.mychart.android.library.todo.model.ToDoChangeSet;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.ArrayList;

/**
 * The changes tab: the changes made to the patient's to-do list, each opening its details.
 */
public class ToDoChangesFragment extends Fragment {

    /**
     * The host of this fragment: it holds the loaded changes and the to-do tab.
     */
    public interface Callbacks {
        /**
         * @return The changes loaded so far, or null while none are.
         */
        ToDoChangeSet getRetainedChangeSet();

        void refreshTodoFragment();
    }

    /**
     * The request code of the change details screen, whose result the host handles.
     */
    static final int REQUEST_CHANGE_DETAILS = 1004;

    private Callbacks callbacks;
    /**
     * Created in onCreateView. This field and the views below are null until then, which
     * refreshChanges and showChangeSet detect through listView.
     */
    private ArrayAdapter<ToDoChange> adapter;
    private ListView listView;
    private TextView messageView;
    private ProgressBar loadingView;

    public static ToDoChangesFragment newInstance() {
        return new ToDoChangesFragment();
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
        // Cleared so a detached fragment holds no reference to its old host.
        callbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_2do_list_fragment, container, false);
        listView = view.findViewById(R.id.wp_2do_list);
        messageView = view.findViewById(R.id.wp_2do_message);
        loadingView = view.findViewById(R.id.wp_2do_loading);
        // The getView override replaces both lines of each row with the change's formatted time
        // and its reason text.
        adapter = new ArrayAdapter<ToDoChange>(inflater.getContext(), android.R.layout.simple_list_item_2, android.R.id.text1, new ArrayList<ToDoChange>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ToDoChange change = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(DateUtil.formatDate(getContext(), change.getChangeInstant(), DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME));
                ((TextView) row.findViewById(android.R.id.text2)).setText(change.getChangeReasonText());
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // createIntent may return null, in which case the tap does nothing. The screen is
                // started from the activity rather than the fragment, so the activity's
                // onActivityResult receives REQUEST_CHANGE_DETAILS.
                Intent intent = ToDoChangeDetailsActivity.createIntent(getActivity(), adapter.getItem(position));
                if (intent != null) {
                    getActivity().startActivityForResult(intent, REQUEST_CHANGE_DETAILS);
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows whatever the host already holds as soon as the view exists, so a change set loaded
        // before the view was built appears at once.
        refreshChanges();
    }

    /**
     * Shows the changes the host holds, or the loading state while it has none.
     */
    public void refreshChanges() {
        // Returns quietly when called before the view exists.
        if (listView == null) {
            return;
        }
        ToDoChangeSet changeSet = callbacks.getRetainedChangeSet();
        // A null from the host means the changes are still loading, unlike showChangeSet, where
        // null means loading failed.
        if (changeSet == null) {
            loadingView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            showChangeSet(changeSet);
        }
    }

    /**
     * Shows the changes; null means they could not be loaded.
     */
    public void showChangeSet(ToDoChangeSet toDoChangeSet) {
        if (listView == null) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        // Cleared first so each call replaces the rows rather than appending to them.
        adapter.clear();
        if (toDoChangeSet == null || toDoChangeSet.isEmpty()) {
            listView.setVisibility(View.GONE);
            // A null set shows the failure text, and an empty set shows the no-changes text.
            messageView.setText(toDoChangeSet == null ? R.string.wp_2do_changes_failed : R.string.wp_2do_no_changes);
            messageView.setVisibility(View.VISIBLE);
        } else {
            adapter.addAll(toDoChangeSet.getChanges());
            messageView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }
}
