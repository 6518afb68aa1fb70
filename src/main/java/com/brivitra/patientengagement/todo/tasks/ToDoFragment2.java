package com.brivitra.patientengagement.todo.tasks;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.GifView;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ListEntry;
import com.brivitra.patientengagement.todo.shared.GrowableRecyclerView;
import com.brivitra.patientengagement.todo.utilities.ToDoThemeUtils;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The main To Do fragment. It shows the task list and adds the future and overdue task fragments on top of the
 * component frame.
 */
public class ToDoFragment2 extends Fragment implements TaskListAdapter.ChangeListener, TaskListAdapter.CellCallbacks {

    /**
     * Held weakly, so this fragment does not keep the host context from being collected; readers
     * must check get() for null, as showError does.
     */
    private WeakReference hostRef;

    private GifView headerBaseGif;
    private GifView headerFeatureGif;

    private GifView footerFeatureGif;
    private ImageView footerImage;

    private ConstraintLayout emptyView;
    private View errorView;
    private Button reloadButton;

    private View loadingView;
    private View recyclerContainer;
    private GrowableRecyclerView recyclerView;

    private View futureContainer;
    private View overdueContainer;

    /**
     * The three adapters are created in onAttach and set to null in onDetach, so they exist only
     * while the fragment is attached.
     */
    private TaskListAdapter mainAdapter;
    private TaskListAdapter futureAdapter;
    private TaskListAdapter overdueAdapter;

    private ToDoComponentHostFragment parentHost;
    private FutureTaskFragment futureTaskFragment;
    private OverdueTaskFragment overdueTaskFragment;

    /**
     * Set only by onTaskModelUpdated once the view is ready; onViewCreated and resetToLoading
     * clear it.
     */
    private boolean hasPendingRefresh = false;
    /**
     * True from the end of onViewCreated until onDestroyView; setHeaderVisible and
     * onTaskModelUpdated do nothing while it is false, because the view fields may not be bound
     * yet.
     */
    private boolean viewReady = false;

    public static ToDoFragment2 newInstance(PatientContext patientContext) {

        ToDoFragment2 fragment = new ToDoFragment2();
        Bundle args = new Bundle();
        // getPatientContext reads the context back under this same key, so the two strings must
        // match.
        args.putParcelable("ToDoFragment_PatientContext", patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    private PatientContext getPatientContext() {

        if (getArguments() != null && getArguments().containsKey("ToDoFragment_PatientContext")) {
            return getArguments().getParcelable("ToDoFragment_PatientContext");
        }
        // Returns null when the fragment was built without newInstance.
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Arms the one-shot layout listener so the visible tasks are reported again after the new
        // layout.
        recyclerContainer.setTag(ViewTag.LOG_TASK);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            hostRef = new WeakReference<>((IComponentHost)context);
        } else {
            // Fails fast, because every adapter and showError depend on the context being an
            // IComponentHost.
            throw new RuntimeException(context.toString() + " must implement IComponentHost");
        }
        // All three adapters share the host, this fragment and the patient context, and differ
        // only in their boolean flags; each reports back to this fragment as both change listener
        // and cell callbacks.
        mainAdapter = new TaskListAdapter((IComponentHost)hostRef.get(), this, getPatientContext(), false, false, false, false, true);
        mainAdapter.setChangeListener(this);
        mainAdapter.setCellCallbacks(this);
        futureAdapter = new TaskListAdapter((IComponentHost)hostRef.get(), this, getPatientContext(), true, true, false, true, false);
        futureAdapter.setChangeListener(this);
        futureAdapter.setCellCallbacks(this);
        overdueAdapter = new TaskListAdapter((IComponentHost)hostRef.get(), this, getPatientContext(), true, false, true, true, false);
        overdueAdapter.setChangeListener(this);
        overdueAdapter.setCellCallbacks(this);
        Fragment parent = getParentFragment();
        if (parent instanceof ToDoComponentHostFragment) {
            parentHost = (ToDoComponentHostFragment)parent;
        } else {
            throw new IllegalArgumentException(parent.toString() + " must implement " + ToDoComponentHostFragment.class.getName());
        }
        System.runFinalization();
        System.gc();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.wp_todo_task_fragment, container, false);
        errorView = mainView.findViewById(R.id.wp_error_view);
        reloadButton = mainView.findViewById(R.id.wp_todo_reload_button);
        // Registers the click through the instrumentation helper; the listener passes the clicked
        // view to onReloadClicked, which checks the view id.
        InstrumentationCallbacks.setOnClickListenerCalled(reloadButton, new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                onReloadClicked(v);
            }
        });

        // The background follows the current time of day, like the gifs and text colors set in
        // onViewCreated.
        int themeBackgroundColor = ToDoThemeUtils.getBackgroundColor(getContext(), ToDoThemeUtils.getTimeOfDay());
        mainView.setBackgroundColor(themeBackgroundColor);
        return mainView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared first so that late calls to setHeaderVisible or onTaskModelUpdated stop touching
        // views that are being torn down.
        viewReady = false;
        if(headerBaseGif != null) {
            headerBaseGif.release();
        }
        if(headerFeatureGif != null) {
            headerFeatureGif.release();
        }
        if(footerFeatureGif != null) {
            footerFeatureGif.release();
        }

        System.runFinalization();
        System.gc();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Methods that use the adapters without a null check, such as setLoading, refreshViews,
        // showLoading and onTaskAction, must not be called after detach.
        mainAdapter = null;
        futureAdapter = null;
        overdueAdapter = null;
    }

    @Override
    public void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
        setHasOptionsMenu(true);
        getActivity().setTitle(ToDoUtils.getToDoTitle(getContext()));
    }

    @Override
    public void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        Context context = getContext();
        headerBaseGif = view.findViewById(R.id.headerBaseAnimation);
        // The base header animation starts playing at once; the feature header and footer
        // animations are only preloaded here, and setHeaderVisible starts them.
        headerBaseGif.preloadGifResources(new int[] { ToDoThemeUtils.getHeaderBaseAnimation(ToDoThemeUtils.getTimeOfDay())});
        headerBaseGif.playGifResource(ToDoThemeUtils.getHeaderBaseAnimation(ToDoThemeUtils.getTimeOfDay()), -1);
        headerFeatureGif = view.findViewById(R.id.headerFeatureAnimation);
        headerFeatureGif.preloadGifResources(new int[] { ToDoThemeUtils.getHeaderFeatureAnimation(ToDoThemeUtils.getTimeOfDay())});

        footerFeatureGif = view.findViewById(R.id.footerFeatureAnimation);
        footerFeatureGif.preloadGifResources(new int[] { ToDoThemeUtils.getFooterAnimation(ToDoThemeUtils.getTimeOfDay())});
        footerFeatureGif.alignBottom = true;
        footerImage = view.findViewById(R.id.footerImage);
        // A footer drawable id of 0 means no static footer image for this time of day, so the
        // image view is left unchanged.
        if(context != null && ToDoThemeUtils.getFooterDrawable(ToDoThemeUtils.getTimeOfDay()) != 0){
            Drawable footerDrawable = context.getDrawable(ToDoThemeUtils.getFooterDrawable(ToDoThemeUtils.getTimeOfDay()));
            footerImage.setImageDrawable(footerDrawable);
        }

        emptyView = view.findViewById(R.id.wp_todo_empty_view);

        TextView allTasksText = view.findViewById(R.id.wp_todo_empty_all_set_text_view);
        TextView createTaskText = view.findViewById(R.id.wp_todo_empty_create_task_text_view);
        TextView noTasksText = view.findViewById(R.id.wp_todo_empty_no_tasks_text_view);
        ImageView wandIcon = view.findViewById(R.id.wp_todo_empty_wand_icon);
        int themeTitleColor = ToDoThemeUtils.getTitleColor(getContext(), ToDoThemeUtils.getTimeOfDay());
        allTasksText.setTextColor(themeTitleColor);
        noTasksText.setTextColor(themeTitleColor);
        // The create-task hint and wand icon appear in the empty view only when the patient may
        // create tasks; otherwise both are removed from the layout.
        if (ToDoUtils.canCreateTaskAsPatient(getPatientContext())) {
            createTaskText.setTextColor(themeTitleColor);
            if (context != null) {
                Drawable wand = context.getDrawable(R.drawable.wp_icon_starwand);
                if (wand != null) {
                    wand = ToDoUtils.DrawableTintUtils.tintDrawable(wand, themeTitleColor);
                    wandIcon.setImageDrawable(wand);
                }
            }
        } else {
            createTaskText.setVisibility(View.GONE);
            wandIcon.setVisibility(View.GONE);
        }

        loadingView = view.findViewById(R.id.wp_todo_loadingView);
        recyclerContainer = view.findViewById(R.id.wp_todo_recycler_container);
        // Brought to the front so the task list draws above the sibling views in the same parent.
        recyclerContainer.bringToFront();
        futureContainer = view.findViewById(R.id.wp_future_container);
        overdueContainer = view.findViewById(R.id.wp_overdue_container);
        recyclerView = view.findViewById(R.id.wp_todo_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mainAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch(newState){
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Reports the tasks on screen each time a scroll comes to rest.
                        reportRecyclerTasks();
                        break;
                    default:
                        // no-op
                        break;
                }
            }
        });
        recyclerContainer.setTag(ViewTag.LOG_TASK);
        // Runs on every layout pass but reports only while the tag is LOG_TASK, then sets it to
        // EMPTY. Each arming, by onConfigurationChanged, onDataChanged or this method, therefore
        // yields at most one report. An enum constant is a single instance, so the identity
        // comparison is exact.
        recyclerContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(recyclerContainer.getTag() == ViewTag.LOG_TASK){
                    if(recyclerContainer.getVisibility() == View.VISIBLE){
                        reportRecyclerTasks();
                    }
                    recyclerContainer.setTag(ViewTag.EMPTY);
                }
            }
        });
        // The view is now bound, so the flags are reset before the parent host is asked for data.
        hasPendingRefresh = false;
        viewReady = true;
        refreshIfPending();
        // Requests data from the parent host; results are expected to come back through
        // onTaskModelUpdated.
        parentHost.getTodoData();
    }

    private void refreshIfPending() {

        if (hasPendingRefresh) {
            refreshViews();
        }
    }

    /**
     * Passes includeCompleted to all three adapters, then rebuilds the views. The view must exist
     * and the fragment must be attached, because neither the adapters nor the views are
     * null-checked.
     */
    public void setLoading(boolean includeCompleted) {

        mainAdapter.setIncludeCompleted(includeCompleted);
        futureAdapter.setIncludeCompleted(includeCompleted);
        overdueAdapter.setIncludeCompleted(includeCompleted);

        refreshViews();
    }

    @Override
    public int getFirstCount() {
        // Total count from the future adapter, whereas getSecondCount uses the pending count of
        // the overdue adapter.
        return futureAdapter.getTotalCount();
    }

    @Override
    public int getSecondCount() {
        return overdueAdapter.getPendingCount();
    }

    public void setHeaderVisible(boolean visible) {

        // Called before onViewCreated or after onDestroyView, this is a no-op instead of touching
        // unbound gif views.
        if (!viewReady) {
            return;
        }

        if(visible){
            footerFeatureGif.setVisibility(View.VISIBLE);
            footerFeatureGif.playGifResource(ToDoThemeUtils.getFooterAnimation(ToDoThemeUtils.getTimeOfDay()), -1);
            headerFeatureGif.setVisibility(View.VISIBLE);
            headerFeatureGif.playGifResource(ToDoThemeUtils.getHeaderFeatureAnimation(ToDoThemeUtils.getTimeOfDay()), -1);
        } else{
            footerFeatureGif.setVisibility(View.GONE);
            headerFeatureGif.setVisibility(View.GONE);
        }
    }

    /**
     * Reports the tasks that are visible in the recycler view.
     */
    private void reportRecyclerTasks() {

        // Visible tasks are read only from the main recycler view.
        reportVisibleTasks(recyclerView);
    }

    /** @return the visible count of the main adapter, or 0 if there is no adapter */
    public int getTodayCount() {

        if (mainAdapter != null) {
            return mainAdapter.getVisibleCount();
        }
        return 0;
    }

    /**
     * Sets the title only when the parent host is the last fragment in its manager's list. It then
     * hides every state view and disables reload, and shows either the empty view or the notified
     * list. Finally it refreshes the menu, arms the layout report through onDataChanged, and asks
     * the parent to update its task view.
     */
    private void refreshViews() {

        if ( parentHost.getFragmentManager() != null ) {
            List<Fragment> fragments = parentHost.getFragmentManager().getFragments();
            int indexOfCurrentFrag = fragments.indexOf(parentHost);
            //Only change the title if top most component
            if ( indexOfCurrentFrag == fragments.size() -1 ) {
                getActivity().setTitle(ToDoUtils.getToDoTitle(getContext()));
            }
        }

        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        reloadButton.setVisibility(View.GONE);
        // Reload stays disabled here; only styleReloadButton, reached from showError, enables it
        // again.
        reloadButton.setEnabled(false);
        recyclerContainer.setVisibility(View.GONE);
        overdueContainer.setVisibility(View.GONE);
        futureContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        if (mainAdapter.isTaskModelEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            mainAdapter.notifyDataSetChanged();
            futureAdapter.notifyDataSetChanged();
            overdueAdapter.notifyDataSetChanged();

            recyclerContainer.setVisibility(View.VISIBLE);
        }

        if ( getActivity() != null ) {
            getActivity().invalidateOptionsMenu();
        }
        onDataChanged();
        parentHost.updateTaskView();
    }

    private void reportVisibleTasks(RecyclerView view) {

        List tasks = ToDoUtils.getVisibleTasks(view);
        // An empty result is not forwarded, so the parent keeps its last non-empty task list.
        if (tasks.size() > 0) {
            parentHost.setTasks(tasks);
        }
    }

    public enum ViewTag {
        EMPTY(0),
        LOG_TASK(1);

        private final int value;

        ViewTag(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Shows the loading view and hides the empty view or the task list.
     */
    public void showLoading() {
        // Hides whichever of the empty view or the list refreshViews would have shown for the
        // current model, leaving the loading view on top.
        loadingView.setVisibility(View.VISIBLE);
        if (mainAdapter.isTaskModelEmpty()) {
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerContainer.setVisibility(View.GONE);
        }
    }

    /** @return whether the main adapter's task model is ready, false if there is no adapter */
    public boolean hasTasks() {
        // Also false after onDetach, when the adapters have been set to null.
        if (mainAdapter == null) {
            return false;
        }
        return mainAdapter.isTaskModelReady();
    }

    /**
     * Notifies the host that the web service task failed and shows the error view with the reload button.
     */
    public void showError() {
        // Every step is null-checked, so showError can run before the view exists or after the
        // host has been collected.
        if(hostRef != null && hostRef.get() != null) {
            ((IComponentHost)hostRef.get()).handleWebServiceTaskFailed(null);
        }
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
        if (reloadButton != null) {
            styleReloadButton();
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (recyclerContainer != null) {
            recyclerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows and enables the reload button and colors it with the theme colors.
     */
    private void styleReloadButton() {

        reloadButton.setVisibility(View.VISIBLE);
        reloadButton.setEnabled(true);
        // Title color on background color reverses the themed colors used for the page, so the
        // button stands out against it.
        reloadButton.setBackgroundColor(ToDoThemeUtils.getTitleColor(getContext(),ToDoThemeUtils.getTimeOfDay()));
        reloadButton.setTextColor(ToDoThemeUtils.getBackgroundColor(getContext(), ToDoThemeUtils.getTimeOfDay()));
    }

    public void onReloadClicked(View v) {
        if(v.getId() == R.id.wp_todo_reload_button) {
            // Disabled at once so that repeated taps cannot start more loads; showError re-enables
            // it if the load fails.
            reloadButton.setEnabled(false);
            parentHost.syncData();
            parentHost.refreshData();
            parentHost.reloadData();
        }
    }

    /**
     * Called when recycler view data changes.
     */
    @Override
    public void onDataChanged() {
        // Unlike other adapter users, this checks for null because it can be reached through
        // refreshViews and the change listener.
        if(mainAdapter!=null) {
            mainAdapter.refreshItemCount();
        }
        recyclerContainer.setTag(ViewTag.LOG_TASK);

    }

    /**
     * Called when the task model is updated.
     */
    public void onTaskModelUpdated(ListEntry model) {
        // A null model, or one arriving before the view is ready, is dropped and not stored, so
        // onViewCreated relies on getTodoData to fetch it again.
        if ( model != null && viewReady ) {
            hasPendingRefresh = true;
            mainAdapter.setTaskModel(model);
            futureAdapter.setTaskModel(model);
            overdueAdapter.setTaskModel(model);
            if(futureTaskFragment != null && futureTaskFragment.isAdded()) {
                // When the pushed future screen would be left with no tasks, the back stack is
                // popped to return here; otherwise that screen reloads from the new model.
                if(model.getFutureCount()==0){
                    //Navigate back if there are no more tasks left
                    getParentFragment().getFragmentManager().popBackStack();
                } else {
                    futureTaskFragment.requestRefresh();
                }
            }
            if(overdueTaskFragment != null && overdueTaskFragment.isAdded()) {
                if(model.getOverdueCount()==0){
                    //Navigate back if there are no more tasks left
                    getParentFragment().getFragmentManager().popBackStack();
                } else {
                    overdueTaskFragment.requestRefresh();
                }
            }
            // With nothing incomplete left, the main list switches to completed and skipped tasks,
            // and the parent's menu is enabled.
            if(!model.hasIncomplete()){
                // Since there are no more incomplete tasks, show completed and skipped tasks.
                mainAdapter.setFilterCompletedAndSkipped();
                parentHost.setMenuEnabled(true);
            } else {
                mainAdapter.setFilterIncomplete();
            }
            refreshViews();
        }
    }

    public void onTaskAction(String key, String text) {
        // Removes the task from the main adapter only; the future and overdue adapters keep it
        // until the next model update.
        mainAdapter.removeTaskById(key, text);
    }

    public void showOverdueTasks(Boolean success) {
        // A false or failed result leaves the current screen as it is; a null Boolean would fail
        // when unboxed.
        if (success) {
            onClose();
        }
    }

    @Override
    public void onClose() {
        // Before pushing the overdue screen it calls setContentImportant(false), the same flag
        // onLoadingChanged sets from adapter loading state.
        parentHost.setContentImportant(false);
        overdueTaskFragment = OverdueTaskFragment.newInstance(getPatientContext());
        overdueTaskFragment.setPendingAdapter(futureAdapter);
        // Added on top of the parent's component frame and put on the back stack, so
        // onTaskModelUpdated can close it again with popBackStack.
        getParentFragment().getFragmentManager().beginTransaction()
                .add(R.id.wp_component_frame, overdueTaskFragment, "ToDo.tasks.ToDoFutureTaskFragment")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onRefresh() {
        parentHost.setContentImportant(false);
        // Kept in a field so onTaskModelUpdated and resetToLoading can reach the pushed future
        // screen while it is added.
        futureTaskFragment = FutureTaskFragment.newInstance(getPatientContext());
        futureTaskFragment.setPendingAdapter(overdueAdapter);

        getParentFragment().getFragmentManager().beginTransaction()
                .add(R.id.wp_component_frame, futureTaskFragment, "ToDo.tasks.ToDoFutureTaskFragment")
                .addToBackStack(null)
                .commit();
    }

    public void resetToLoading() {
        // Clearing the flag first means a refresh queued by an earlier model update is dropped, so
        // the loading state shows until a new model arrives.
        hasPendingRefresh = false;
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (recyclerContainer != null) {
            recyclerContainer.setVisibility(View.GONE);
        }

        // Pushed child screens are put into their loading state as well, so all visible lists wait
        // for the same reload.
        if (futureTaskFragment != null) {
            futureTaskFragment.showLoading();
        }

        if (overdueTaskFragment != null) {
            overdueTaskFragment.showLoading();
        }
        refreshIfPending();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Forwards the adapters' loading state to the parent host's content-importance flag.
        parentHost.setContentImportant(isLoading);
    }
}
