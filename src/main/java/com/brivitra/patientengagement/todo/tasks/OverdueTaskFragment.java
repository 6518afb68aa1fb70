/*
 * Shows the overdue task list, following the same flow as the future list but with its own
 * container, recycler view and title. The owner supplies the adapter before attachment, and
 * onAttach also resolves the host fragment that receives the visible tasks. After onViewCreated
 * binds the views it calls requestRefresh, and updateView shows either the empty state or the
 * list. Visible tasks are reported when scrolling stops and after a layout pass whose container is
 * tagged LOG_TASK.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.shared.GrowableRecyclerView;
import com.brivitra.patientengagement.todo.utilities.ToDoThemeUtils;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.util.List;

public class OverdueTaskFragment extends Fragment {

    private View loadingView;
    private ConstraintLayout emptyView;
    private View container;
    /**
     * Bound to the recycler view in onViewCreated. It is taken from pendingAdapter on attach and
     * set to null on detach, and when null the empty view is shown.
     */
    private TaskListAdapter adapter;
    private GrowableRecyclerView recyclerView;
    private View errorView;
    private ToDoComponentHostFragment hostFragment;
    private View pendingView;
    /**
     * Held across detach and attach cycles, so a reattached fragment shows the same adapter again.
     */
    private TaskListAdapter pendingAdapter;
    /**
     * True after requestRefresh. showLoading and onViewCreated reset it, and refreshIfPending
     * redraws only while it is set.
     */
    private boolean shouldRefresh = false;

    public OverdueTaskFragment() {
    }

    /**
     * Arguments are used so the patient context is restored when the framework re-creates this
     * fragment.
     */
    public static OverdueTaskFragment newInstance(PatientContext patientContext) {
        OverdueTaskFragment fragment = new OverdueTaskFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDoOverdueTaskFragment_PatientContext", patientContext);
        fragment.setArguments(args);
        return fragment;
    }


    public void setPendingAdapter(TaskListAdapter adapter) {
        this.pendingAdapter = adapter;
    }


    /**
     * Empty or null results are not sent, so the host's last task list stays as it was.
     */
    private void reportTasks(RecyclerView recyclerView) {
        List tasks = ToDoUtils.getVisibleTasks(recyclerView);
        if (tasks != null && tasks.size() > 0) {
            hostFragment.setTasks(tasks);
        }
    }

    /**
     * Hides the list behind the loading indicator and cancels a pending refresh. The next
     * requestRefresh brings the list or empty view back.
     */
    public void showLoading() {
        shouldRefresh = false;
        loadingView.setVisibility(View.VISIBLE);
        container.setVisibility(View.GONE);
        refreshIfPending();
    }

    public static View getContainer(OverdueTaskFragment test1) {
        return test1.container;
    }

    /**
     * Called by both the idle-scroll listener and the one-shot layout listener.
     */
    public static void onScrollIdle(OverdueTaskFragment test1) {
        test1.reportVisible();
    }

    private void reportVisible() {
        reportTasks(recyclerView);
    }

    /**
     * After hiding loading, error, list and empty views, only one of the empty view or the
     * container is made visible. The overdue title is applied only when an activity is present.
     */
    private void updateView() {
        if (getActivity() != null) {
            getActivity().setTitle(getContext().getString(R.string.wp_todo_overdue_task_list_header));
        }
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        container.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        // No adapter (not yet supplied, or cleared on detach) is handled the same as an adapter
        // whose task model is empty.
        if (adapter == null || adapter.isTaskModelEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            adapter.notifyDataSetChanged();
            // Kept in step with the current container, so a newly created view is the one
            // shown here.
            if (pendingView != container)
                pendingView = container;
            pendingView.setVisibility(View.VISIBLE);
        }
    }

    private void refreshIfPending() {
        if (shouldRefresh)
            updateView();
    }

    /**
     * Must follow onViewCreated, since updateView uses every view field.
     */
    public void requestRefresh() {
        shouldRefresh = true;
        updateView();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment fragment = getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment");
        if (fragment == null || !(fragment instanceof ToDoComponentHostFragment)) {
            throw new IllegalArgumentException(
                    this.toString() + " is missing " + ToDoComponentHostFragment.class.getName());
        }
        hostFragment = (ToDoComponentHostFragment) fragment;
        adapter = pendingAdapter;
    }

    /**
     * Sets the tag back to LOG_TASK, so the next layout pass reports visible tasks once more.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        container.setTag(ToDoFragment2.ViewTag.LOG_TASK);
    }

    /**
     * Uses the same layout as the future list. The background colour follows the time of day, and
     * the menu flag lets onPrepareOptionsMenu clear the host's items.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_todo_task_fragment, container, false);
        errorView = rootView.findViewById(R.id.wp_error_view);
        rootView.setBackgroundColor(ToDoThemeUtils.getBackgroundColor(getContext(), ToDoThemeUtils.getTimeOfDay()));
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        adapter = null;
    }

    @Override
    public void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    /**
     * Clears the menu, so no menu items appear while this list is showing.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
        getActivity().setTitle(getContext().getString(R.string.wp_todo_overdue_task_list_header));
    }

    @Override
    public void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    /**
     * On stop, the general to-do title returns and the host's content is marked important.
     */
    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
        hostFragment.setContentImportant(true);
        getActivity().setTitle(ToDoUtils.getToDoTitle(getContext()));
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        emptyView = (ConstraintLayout) rootView.findViewById(R.id.wp_todo_empty_view);
        TextView allSetTextView = (TextView) rootView.findViewById(R.id.wp_todo_empty_all_set_text_view);
        TextView createTaskTextView = (TextView) rootView.findViewById(R.id.wp_todo_empty_create_task_text_view);
        TextView noTasksTextView = (TextView) rootView.findViewById(R.id.wp_todo_empty_no_tasks_text_view);
        ImageView wandIconImageView = (ImageView) rootView.findViewById(R.id.wp_todo_empty_wand_icon);

        int titleColor = ToDoThemeUtils.getTitleColor(getContext(), ToDoThemeUtils.getTimeOfDay());
        allSetTextView.setTextColor(titleColor);
        noTasksTextView.setTextColor(titleColor);
        // Only the all-set and no-tasks messages are shown in this empty state. The create-task
        // text and wand icon are hidden.
        createTaskTextView.setVisibility(View.GONE);
        wandIconImageView.setVisibility(View.GONE);

        loadingView = rootView.findViewById(R.id.wp_todo_loadingView);
        container = rootView.findViewById(R.id.wp_overdue_container);
        container.bringToFront();

        recyclerView = (GrowableRecyclerView) rootView.findViewById(R.id.wp_todo_overdue_recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Visible tasks are reported only once the list settles to idle.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        onScrollIdle(OverdueTaskFragment.this);
                        break;
                }
            }
        });

        // The tag acts as a one-shot switch. The first layout pass with LOG_TASK reports visible
        // tasks if the container is showing, then switches the tag to EMPTY so later passes skip
        // the report.
        container.setTag(ToDoFragment2.ViewTag.LOG_TASK);
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                OverdueTaskFragment test1 = OverdueTaskFragment.this;
                if (getContainer(test1).getTag() == ToDoFragment2.ViewTag.LOG_TASK) {
                    OverdueTaskFragment test12 = OverdueTaskFragment.this;
                    if (getContainer(test12).getVisibility() == View.VISIBLE) {
                        // Container is visible, so report the visible items
                        test1 = OverdueTaskFragment.this;
                        OverdueTaskFragment.onScrollIdle(test1);
                    }
                    OverdueTaskFragment test13 = OverdueTaskFragment.this;
                    getContainer(test13).setTag(ToDoFragment2.ViewTag.EMPTY);
                }
            }
        });
        shouldRefresh = false;
        refreshIfPending();
        // Produces the first visible state once all views are assigned.
        requestRefresh();
    }

}
