/*
 * Shows one to-do change passed in as a Parcelable argument: its formatted time, its reason text
 * and the titles of the tasks added by its tasks-added actions. Actions of other types add nothing
 * to the list.
 */
package epic.mychart.android.library.todo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.companion.model.Task;
import epic.mychart.android.library.todo.model.TasksAddedChangeAction;
import epic.mychart.android.library.todo.model.ToDoChange;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The details of one to-do change: when it was made, why, and the tasks it added.
 */
public class ToDoChangeDetailFragment extends Fragment {

    /**
     * Bundle key for the change; fragment arguments are restored when the fragment is recreated.
     */
    private static final String ARG_CHANGE = "ToDoChangeDetailFragment$ToDoChange";

    public static ToDoChangeDetailFragment newInstance(ToDoChange change) {
        ToDoChangeDetailFragment fragment = new ToDoChangeDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CHANGE, change);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_2do_change_detail_fragment, container, false);
        // Without arguments or a change, the inflated layout is returned with nothing filled in.
        ToDoChange change = getArguments() != null ? (ToDoChange) getArguments().getParcelable(ARG_CHANGE) : null;
        if (change != null) {
            ((TextView) view.findViewById(R.id.wp_2do_change_date)).setText(DateUtil.formatDate(getContext(), change.getChangeInstant(), DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME));
            ((TextView) view.findViewById(R.id.wp_2do_change_reason)).setText(change.getChangeReasonText());

            // Flattens every tasks-added action into one title list, in action order and then task
            // order. For example, two actions adding two tasks and one task give three rows.
            List<String> titles = new ArrayList<>();
            for (TasksAddedChangeAction action : change.getActionsOfType(TasksAddedChangeAction.class)) {
                for (Task task : action.getTasks()) {
                    titles.add(task.getTitle());
                }
            }
            ((ListView) view.findViewById(R.id.wp_2do_list)).setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, titles));
        }
        return view;
    }
}
