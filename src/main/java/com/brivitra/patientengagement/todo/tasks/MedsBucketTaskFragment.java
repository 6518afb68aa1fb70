/*
 * Shows one medication bucket as a header over a task list, with a button to mark the past-due
 * doses as taken. It must be the child of a fragment implementing MedsBucketHost, which supplies
 * the bucket, the ListEntry model, view logging and refresh. Rows are passed to the host to be
 * logged as viewed in two cases: when a scroll comes to rest, and when a layout pass first finds
 * the list visible. Adapter changes arrive at onDataChanged, which asks the host to refresh and
 * recomputes the button.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ListEntry;
import com.brivitra.patientengagement.todo.models.MedicationItem;
import com.brivitra.patientengagement.todo.utilities.ToDoThemeUtils;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.util.List;

public class MedsBucketTaskFragment extends Fragment implements TaskListAdapter.ChangeListener {
    private RecyclerView recyclerView;
    private BottomButton markAllButton;
    private TaskListAdapter adapter;
    private MedsBucketHost host;

    /**
     * Contract the parent fragment must meet; onAttach enforces it.
     */
    public interface MedsBucketHost {
        MedicationItem getBucket();
        ListEntry getFooter();
        void markViewed(List viewables);
        void refresh();
    }

    public static MedsBucketTaskFragment newInstance(PatientContext patientContext, boolean showFutureTasks) {
        MedsBucketTaskFragment taskFragment = new MedsBucketTaskFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        // The key is built from the fragment tag, and setUpViews reads the flag back with the same
        // key.
        args.putBoolean(MedsBucketTaskFragment.getFragmentTag() + ".showFuture", showFutureTasks);
        taskFragment.setArguments(args);
        return taskFragment;
    }

    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        } else {
            return null;
        }
    }

    private View.OnClickListener markAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Completion is delegated to the adapter, which holds the list model.
            adapter.completeMarTasks();
        }
    };

    private void setUpViews(View rootView) {

        recyclerView = rootView.findViewById(R.id.wp_meds_bucket_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);

        boolean showFuture = (getArguments() != null) ? getArguments().getBoolean(getFragmentTag() +".showFuture") : false;
        // The adapter is given the host's footer as its model. The bucket's past-due state goes in
        // as a constructor flag.
        adapter = new TaskListAdapter(null, this, getPatientContext(), true, host.getBucket().hasPastDueInstance() , showFuture, false, false);
        adapter.setChangeListener(this);
        adapter.setTaskModel(host.getFooter());
        recyclerView.setAdapter(adapter);

        markAllButton = rootView.findViewById(R.id.wp_meds_bucket_markallastaken_button);
        markAllButton.setOnClickListener(markAllListener);
        markAllButton.setRecyclerView(recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Logging waits until scrolling stops, so rows that only pass by are not reported.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) { return; }
                markVisibleViewed(recyclerView);
            }
        });

        // waiting for the last layout pass to launch the logging
        final int EXPECTING_SCROLL_STATE = 4;
        // The tag holds the list's visibility as of the end of each layout pass. View.VISIBLE is 0
        // and this starting value is not, so the first pass that finds the list visible logs its
        // rows.
        recyclerView.setTag(EXPECTING_SCROLL_STATE);
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Logs only when the list is visible now but was not at the previous pass, so
                // relayouts of an already visible list do not log again.
                if (recyclerView.getVisibility() == View.VISIBLE && (int)recyclerView.getTag() != 0) {
                    markVisibleViewed(recyclerView);
                }

                // This local shares the field's name and is the same view, read through
                // getRecyclerView.
                View recyclerView = getRecyclerView();
                recyclerView.setTag(recyclerView.getVisibility());
            }
        });

        recyclerView.setVisibility(View.VISIBLE);

        updateMarkAllButton();
    }

    public static String getFragmentTag() {
        return "ToDo.tasks.MedsBucketTaskFragment";
    }

    private void bindHeader(View rootView) {

        TextView title = rootView.findViewById(R.id.wp_meds_bucket_name);
        TextView subtitle = rootView.findViewById(R.id.wp_meds_bucket_date);

        String headerTitle = getString(R.string.wp_todo_medscoach_medication_title, ToDoUtils.getReminderGroupName(host.getBucket().getNotificationGroup(), getContext()));
        String headerSubtitle = getString(R.string.wp_todo_medscoach_medication_subtitle_date, DateUtil.getDateString(host.getBucket().getDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));

        title.setText(headerTitle);
        subtitle.setText(headerSubtitle);

        title.setTextColor(ToDoThemeUtils.getTitleColor(getContext(), ToDoThemeUtils.getTimeOfDay()));
        subtitle.setTextColor(ToDoThemeUtils.getTitleColor(getContext(), ToDoThemeUtils.getTimeOfDay()));
    }

    private void markVisibleViewed(RecyclerView recyclerView) {
        List viewables = ToDoUtils.getVisibleTasks(recyclerView);
        // Null or empty results are not forwarded, so the host never receives an empty list.
        if (viewables != null && viewables.size() > 0) {
            host.markViewed(viewables);
        }
    }

    private View getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof MedsBucketHost) {
            host = (MedsBucketHost)parentFragment;
        } else {
            // With no parent fragment at all, parentFragment.toString() throws
            // NullPointerException before this exception is built.
            throw new ClassCastException(parentFragment.toString() + " must implement " + MedsBucketHost.class.getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_todo_medsbuckettask_fragment, container, false);
        rootView.setBackgroundColor(ToDoThemeUtils.getBackgroundColor(getContext(), ToDoThemeUtils.getTimeOfDay()));

        // The background is set first. When the host has no bucket or footer, no view is returned
        // and the header and list are never set up.
        if (host == null || host.getBucket() == null || host.getFooter() == null) {
            return null;
        }

        bindHeader(rootView);
        setUpViews(rootView);
        return rootView;
    }

    private void updateMarkAllButton() {
        // Hidden by default. It is shown only when the patient context allows making appointments
        // and the bucket is unfinished with a past-due instance and more than zero past-due
        // incomplete tasks. The label number comes from countIncomplete(true), so a count of 3
        // gives a label with "3".
        markAllButton.setVisibility(View.GONE);
        if (ToDoUtils.canMakeAppointments(getPatientContext())) {
            if (host != null && host.getBucket() != null) {
                if (host.getBucket().hasPastDueInstance() && !host.getBucket().isFinished() && host.getBucket().countPastDueIncomplete() > 0) {
                    markAllButton.setText(getString(R.string.wp_todo_medscoach_marknumtaken_button, String.valueOf(host.getBucket().countIncomplete(true))));
                    markAllButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    
    @Override
    public void onDataChanged() {
        // refresh stores the current bucket as this screen's result; the button is recomputed even
        // when there is no bucket.
        if (host.getBucket() != null) {
            host.refresh();
        }
        updateMarkAllButton();
    }
}
