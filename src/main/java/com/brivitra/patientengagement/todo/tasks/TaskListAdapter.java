/*
 * Drives a RecyclerView of to-do rows. Every position is looked up in the ListEntry model through
 * five include flags, and each row's class and state pick the layout and view holder. Taps on
 * cells come back through the OnTaskActionListener callbacks, which either open another feature
 * through component APIs and deep links or change a task's status. A status change is applied to
 * the model and announced to the list first, then sent to the web service, and a failed save
 * restores the earlier status and redraws the list. Two local broadcast receivers are registered
 * when an education or link task opens and are unregistered when a row detaches. They feed the
 * results of those screens back into the list.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.MutableInt;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IAppointmentComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IEducationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.IQuestionnairesBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.ToDoWebServiceLocator;
import com.brivitra.patientengagement.todo.models.Actionable;
import com.brivitra.patientengagement.todo.models.Appointment;
import com.brivitra.patientengagement.todo.models.FutureItem;
import com.brivitra.patientengagement.todo.models.FutureTask;
import com.brivitra.patientengagement.todo.models.HealthAdvisory;
import com.brivitra.patientengagement.todo.models.LinkTaskItem;
import com.brivitra.patientengagement.todo.models.ListEntry;
import com.brivitra.patientengagement.todo.models.MedicationItem;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TaskInstanceSaveInfo;
import com.brivitra.patientengagement.todo.models.service.PutTaskInstancesServiceResponse;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;
import com.brivitra.patientengagement.todo.progress.ProgressFragment;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Keeps no row data of its own. The model set through setTaskModel owns the rows, and every tap
 * handler reads the item again at its adapter position before acting. That position is only
 * meaningful under the current include flags.
 */
public class TaskListAdapter extends RecyclerView.Adapter<TaskViewHolder> implements TaskCellViewHolder.OnTaskActionListener {
    /**
     * Told after each local status change and after a failed single-instance save is rolled back.
     * It may stay null, and each use checks for that.
     */
    private ChangeListener changeListener;
    /**
     * Supplies the two counts given to link rows, where null falls back to 0. It also receives the
     * loading, close and refresh calls from the meds-bucket and link-row taps.
     */
    private CellCallbacks cellCallbacks;
    /**
     * Each call to saveTaskInstance replaces this reference, so a completion callback reads the
     * host found by the latest save. It is held weakly, so a pending response does not keep the
     * host fragment reachable.
     */
    private WeakReference<Fragment> hostFragmentRef;
    /**
     * Launches drill-down and workflow fragments. It is held weakly, and the meds-bucket tap
     * checks get() for null before it uses it.
     */
    private final WeakReference<IComponentHost> hostRef;
    /**
     * The five include flags go in this fixed order to every ListEntry query. Positions, counts
     * and view types are only valid for the flag set they were computed under, so each setter
     * invalidates the model and then redraws the whole list.
     */
    private boolean includeCompleted;
    private boolean includeFuture;
    /**
     * includeIncomplete is also handed to the meds-bucket fragment when that fragment opens.
     */
    private boolean includeIncomplete;
    /**
     * After construction only the two filter presets change includeOverdue. setFilterIncomplete
     * sets it to true and setFilterCompletedAndSkipped sets it to false.
     */
    private boolean includeOverdue;
    private boolean includeSkipped;
    /**
     * Held strongly. Its context and parent fragment serve the dialogs and toasts, the activity
     * results, and the lookup of the host fragment by tag.
     */
    private final Fragment ownerFragment;
    private final PatientContext patientContext;
    /**
     * Only ever replaced by a non-null model. Several methods use it without a null check, so
     * setTaskModel must have been called before they run.
     */
    private ListEntry taskModel;
    /**
     * The key of the last link task opened, paired with linkTaskInstant below.
     * findLinkTaskPosition matches rows on both values, and opening another link task overwrites
     * the pair.
     */
    private String linkTaskId;
    private String linkTaskInstant;

    /**
     * Any single row leaving the window unregisters both receivers, whichever row opened them. If
     * the owner fragment has no context, the step is skipped.
     */
    @Override
    public void onViewDetachedFromWindow(TaskViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        Optional.ofNullable(this.ownerFragment.getContext()).ifPresent(context -> unregisterReceivers(context));
    }

    /**
     * Drops both receivers together. No path unregisters just one of them.
     */
    private void unregisterReceivers(Context context) {
        BroadcastManager.unregisterReceiver(context, this.educationStatusReceiver);
        BroadcastManager.unregisterReceiver(context, this.linkTaskReceiver);
    }

    /**
     * Receives results from the link-task web view. The adapter position was handed to that view
     * when it was opened, but the row is found here from the id and instant of the opened task.
     */
    private final BroadcastReceiver linkTaskReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared after unwrapAction, the same helper the education receiver
            // uses.
            String action = BroadcastGlobalsKt.unwrapAction(intent);
            switch (action) {
                case "com.brivitra.patientengagement.todo.broadcast.ToDoWebViewFragmentManager#ACTION_LINK_TASK_COMPLETED": {
                    // The row is looked up by the id and instant of the task that was opened, and
                    // nothing is saved when that task is no longer visible.
                    int adapterPosition = TaskListAdapter.this.findLinkTaskPosition();
                    TaskListAdapter.this.saveTaskAtPosition(Task.TaskStatus.COMPLETED, adapterPosition);
                    return;
                }
                // Skipping uses the same lookup as completing. Only the target status differs.
                case "com.brivitra.patientengagement.todo.broadcast.ToDoWebViewFragmentManager#ACTION_LINK_TASK_SKIPPED": {
                    int adapterPosition2 = TaskListAdapter.this.findLinkTaskPosition();
                    TaskListAdapter.this.saveTaskAtPosition(Task.TaskStatus.SKIPPED, adapterPosition2);
                    return;
                }
                // Any other action that reaches this receiver is ignored.
                default:
                    return;
            }
        }
    };

    /**
     * Builds the filter for exactly the two actions that linkTaskReceiver handles. A fresh filter
     * is built for each registration.
     */
    private IntentFilter createLinkTaskFilter() {
        ArrayList<String> actions = new ArrayList<>();
        actions.add("com.brivitra.patientengagement.todo.broadcast.ToDoWebViewFragmentManager#ACTION_LINK_TASK_COMPLETED");
        actions.add("com.brivitra.patientengagement.todo.broadcast.ToDoWebViewFragmentManager#ACTION_LINK_TASK_SKIPPED");
        return BroadcastGlobalsKt.intentFilterOf(actions);
    }

    /**
     * Passing null stops the notifications, since each use checks for null.
     */
    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * The second button means something different for each row class: e-check-in for appointments,
     * skip or undo for task instances and groups, and scheduling for advisories. For example, an
     * INCOMPLETE instance becomes SKIPPED, while a COMPLETED or SKIPPED one goes back to
     * INCOMPLETE.
     */
    @Override
    public void onSecondActionClicked(int adapterPosition) {
        Object item = getItem(adapterPosition);
        // A null item means there is no model or an empty one, so the tap is dropped.
        if (item == null) {
            return;
        }
        if (item instanceof Appointment) {
            launchEcheckin((Appointment) item);
        } else if (item instanceof TaskInstance) {
            TaskInstance taskItem = (TaskInstance) item;
            // Any status other than the three listed does nothing.
            switch (taskItem.getStatus()) {
                case INCOMPLETE:
                    saveTaskInstance(adapterPosition, taskItem, Task.TaskStatus.SKIPPED, true);
                    return;
                case COMPLETED:
                case SKIPPED:
                    saveTaskInstance(adapterPosition, taskItem, Task.TaskStatus.INCOMPLETE, true);
                    return;
                default:
                    return;
            }
        } else if (item instanceof HealthAdvisory) {
            // Request code 2 selects the scheduling branch of launchHealthAdvisory.
            launchHealthAdvisory((HealthAdvisory) item, 2);
        } else if (item instanceof FutureTask) {
            FutureTask task = (FutureTask) item;
            // A finished group goes back to INCOMPLETE as a whole, and an unfinished one is
            // skipped as a whole.
            if (task.isFinished()) {
                saveTaskGroup(adapterPosition, task, Task.TaskStatus.INCOMPLETE, true);
            } else {
                saveTaskGroup(adapterPosition, task, Task.TaskStatus.SKIPPED, true);
            }
        }
    }

    /**
     * True both before any model is set and when the model is empty.
     */
    public boolean isTaskModelEmpty() {
        ListEntry listEntry = this.taskModel;
        return listEntry == null || listEntry.isEmpty();
    }

    /**
     * Completes every actionable, incomplete MAR item that is visible under the current filters.
     * The list is walked from the end, so rows removed by each save do not shift rows still to visit.
     */
    public void completeMarTasks() {
        int count = getItemCount();
        for (int position = count - 1; position >= 0; position--) {
            Object item = getItem(position);
            if (item != null) {
                if (item instanceof TaskInstance) {
                    TaskInstance task = (TaskInstance) item;
                    // Only actionable MAR instances that are still INCOMPLETE are saved. Each save
                    // sends its own row notifications through applyStatusChange, and each one
                    // starts its own request.
                    if (task.isActionable() && task.getTaskType() == Task.TaskType.MAR && task.getStatus() == Task.TaskStatus.INCOMPLETE) {
                        saveTaskInstance(position, task, Task.TaskStatus.COMPLETED, true);
                    }
                } else if (item instanceof FutureTask) {
                    FutureTask task2 = (FutureTask) item;
                    // A group qualifies when it holds a past-due instance, belongs to the MAR
                    // category and is still INCOMPLETE. All of its instances are then completed in
                    // one request.
                    if (task2.hasPastDueInstance() && task2.getTaskDetails().getCategory() == Task.TaskType.MAR && task2.getStatus() == Task.TaskStatus.INCOMPLETE) {
                        saveTaskGroup(position, task2, Task.TaskStatus.COMPLETED, true);
                    }
                }
            }
        }
    }

    /**
     * Redraws only the day-summary row and then invalidates the model. The row is found as the
     * index indexOf reports for a fresh TaskProgress, which getItemViewType maps to the
     * day-complete cell. A model must be set, since it is used here without a null check.
     */
    public void refreshItemCount() {
        ListEntry listEntry = this.taskModel;
        int filterIndex = listEntry.indexOf(this.includeCompleted, this.includeSkipped, this.includeIncomplete, this.includeFuture, this.includeOverdue, new TaskProgress());
        // -1 means no summary row is visible under the current flags, so nothing is redrawn.
        if (filterIndex != -1) {
            notifyItemChanged(filterIndex);
        }
        this.taskModel.invalidate();
    }

    /**
     * Turns on incomplete, skipped, completed and future rows and turns off overdue rows. The
     * model is invalidated before notifyDataSetChanged, so the redraw reads positions under the
     * new flags.
     */
    public void setFilterCompletedAndSkipped() {
        this.includeIncomplete = true;
        this.includeSkipped = true;
        this.includeCompleted = true;
        this.includeFuture = true;
        this.includeOverdue = false;
        if (this.taskModel != null) {
            this.taskModel.invalidate();
        }
        notifyDataSetChanged();
    }

    /**
     * Preset for the overdue view. includeCompleted is not touched, so completed rows stay visible
     * only if they already were.
     */
    public void setFilterIncomplete() {
        this.includeIncomplete = false;
        this.includeSkipped = false;
        this.includeFuture = false;
        this.includeOverdue = true;
        if (this.taskModel != null) {
            this.taskModel.invalidate();
        }
        notifyDataSetChanged();
    }

    /**
     * False both when no model is set and when the model reports it is not ready.
     */
    public boolean isTaskModelReady() {
        ListEntry listEntry = this.taskModel;
        return listEntry != null && listEntry.isReady();
    }

    @Override
    public void onBindViewHolder(TaskViewHolder holder, int position) {
        Object rowData = getItem(position);
        holder.bind(rowData, this.taskModel);
    }

    /**
     * Integer view types for the RecyclerView. The link cells use 100 to 102, outside the 0 to 10
     * range of the other cells, and -1 marks a value that matches nothing.
     */
    public enum CellType2 {
        CELL_STATUS_COMPLETED(0),
        CELL_ACTION_ONE(1),
        CELL_ACTION_TWO(2),
        CELL_ACTION_NONE(3),
        CELL_FUTURE(4),
        CELL_HEADER(5),
        CELL_DAY_COMPLETE(6),
        CELL_MEDS_BUCKET(7),
        CELL_FOOTER(8),
        CELL_ACTION_PROGRESS(9),
        CELL_ACTION_PROGRESS_COMPLETED(10),
        CELL_LINK_OVERDUE(101),
        CELL_LINK_FUTURE(102),
        CELL_LINK_CURRENT(100),
        CELL_UNKNOWN(-1);

        private final int _value;

        CellType2(int value) {
            this._value = value;
        }

        /**
         * Searches values() one by one. For example, 101 returns CELL_LINK_OVERDUE, while 42
         * matches nothing and returns CELL_UNKNOWN, which onCreateViewHolder rejects.
         */
        public static CellType2 fromIntegerValue(int data) {
            CellType2 returnVal = CELL_UNKNOWN;
            CellType2[] values = values();
            for (CellType2 value : values) {
                if (value.getIntegerValue() == data) {
                    return value;
                }
            }
            return returnVal;
        }

        public int getIntegerValue() {
            return this._value;
        }
    }

    /**
     * The host is held weakly and the owner fragment strongly. The five flags set the first
     * filter, and no model exists until setTaskModel is called, so every count starts at zero.
     */
    public TaskListAdapter(IComponentHost callback, Fragment ownerFragment, PatientContext context, boolean includeCompleted, boolean includeSkipped, boolean includeIncomplete, boolean includeFuture, boolean includeOverdue) {
        this.hostRef = new WeakReference<>(callback);
        this.ownerFragment = ownerFragment;
        this.patientContext = context;
        this.includeCompleted = includeCompleted;
        this.includeSkipped = includeSkipped;
        this.includeIncomplete = includeIncomplete;
        this.includeFuture = includeFuture;
        this.includeOverdue = includeOverdue;
    }

    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TaskViewHolder viewHolder;
        // viewType comes from getItemViewType, which returns only integer values of this enum or
        // throws.
        CellType2 cellType = CellType2.fromIntegerValue(viewType);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (cellType) {
            // All three link cell types share one layout and one holder class.
            case CELL_LINK_FUTURE:
            case CELL_LINK_OVERDUE:
            case CELL_LINK_CURRENT:
                View view = inflater.inflate(R.layout.wp_todo_cell_link, parent, false);
                CellCallbacks cellCallbacks = this.cellCallbacks;
                // Link rows receive both counts from cellCallbacks when the holder is created.
                // Each count falls back to 0 when no callbacks are set.
                int firstCount = cellCallbacks != null ? cellCallbacks.getFirstCount() : 0;
                CellCallbacks cellCallbacks2 = this.cellCallbacks;
                viewHolder = new LinkTaskViewHolder(view, this, firstCount, cellCallbacks2 != null ? cellCallbacks2.getSecondCount() : 0);
                break;
            // Each of the task cells below gets its own layout but the same TaskCellViewHolder,
            // which receives the cell type, this adapter as the listener, and the patient context.
            case CELL_STATUS_COMPLETED:
                View view2 = inflater.inflate(R.layout.wp_todo_cell_completed, parent, false);
                viewHolder = new TaskCellViewHolder(view2, cellType, this, this.patientContext);
                break;
            case CELL_ACTION_ONE:
                View view3 = inflater.inflate(R.layout.wp_todo_cell_one_action, parent, false);
                viewHolder = new TaskCellViewHolder(view3, cellType, this, this.patientContext);
                break;
            case CELL_ACTION_TWO:
                View view4 = inflater.inflate(R.layout.wp_todo_cell_two_actions, parent, false);
                viewHolder = new TaskCellViewHolder(view4, cellType, this, this.patientContext);
                break;
            case CELL_ACTION_NONE:
                View view5 = inflater.inflate(R.layout.wp_todo_cell_no_action, parent, false);
                viewHolder = new TaskCellViewHolder(view5, cellType, this, this.patientContext);
                break;
            case CELL_ACTION_PROGRESS:
                View view6 = inflater.inflate(R.layout.wp_todo_cell_progress, parent, false);
                viewHolder = new TaskCellViewHolder(view6, cellType, this, this.patientContext);
                break;
            case CELL_ACTION_PROGRESS_COMPLETED:
                View view7 = inflater.inflate(R.layout.wp_todo_cell_progress_completed, parent, false);
                viewHolder = new TaskCellViewHolder(view7, cellType, this, this.patientContext);
                break;
            case CELL_FUTURE:
                View view8 = inflater.inflate(R.layout.wp_todo_cell_future, parent, false);
                viewHolder = new TaskCellViewHolder(view8, cellType, this, this.patientContext);
                break;
            case CELL_HEADER:
                View view9 = inflater.inflate(R.layout.wp_todo_day_header, parent, false);
                viewHolder = new TaskCellViewHolder(view9, cellType, this, this.patientContext);
                break;
            case CELL_MEDS_BUCKET:
                View view10 = inflater.inflate(R.layout.wp_todo_cell_medsbucket, parent, false);
                viewHolder = new TaskCellViewHolder(view10, cellType, this, this.patientContext);
                break;
            case CELL_FOOTER:
                View view11 = inflater.inflate(R.layout.wp_todo_day_footer, parent, false);
                viewHolder = new TaskCellViewHolder(view11, cellType, this, this.patientContext);
                break;
            // The day-complete row is built from the view alone, without the adapter as listener
            // and without the patient context.
            case CELL_DAY_COMPLETE:
                View view12 = inflater.inflate(R.layout.wp_todo_day_complete, parent, false);
                viewHolder = new SummaryViewHolder(view12);
                break;
            // CELL_UNKNOWN lands here and ends in the AssertionError below.
            default:
                viewHolder = null;
                break;
        }
        if (viewHolder != null) {
            return viewHolder;
        }
        throw new AssertionError("Unknown cell type!");
    }

    /**
     * Replaces the callbacks for link-row counts and for the meds-bucket and link-row taps.
     * Holders that already exist keep the counts they were created with.
     */
    public void setCellCallbacks(CellCallbacks cellCallbacks) {
        this.cellCallbacks = cellCallbacks;
    }

    /**
     * A null model is ignored and the current one is kept. No change events are sent here, so the
     * caller has to notify the adapter.
     */
    public void setTaskModel(ListEntry taskModel) {
        if (taskModel != null) {
            this.taskModel = taskModel;
        }
    }

    @Override
    public void onFirstActionClicked(int adapterPosition) {
        Object item = getItem(adapterPosition);
        if (item == null) {
            return;
        }
        if (item instanceof TaskInstance) {
            saveTaskInstance(adapterPosition, (TaskInstance) item, Task.TaskStatus.COMPLETED, true);
        } else if (item instanceof FutureTask) {
            saveTaskGroup(adapterPosition, (FutureTask) item, Task.TaskStatus.COMPLETED, true);
        } else if (item instanceof HealthAdvisory) {
            launchHealthAdvisory((HealthAdvisory) item, 1);
        }
    }

    @Override
    public void onTaskClicked(int adapterPosition) {
        Object item = getItem(adapterPosition);
        if (item == null) {
            return;
        }
        if (item instanceof Appointment) {
            openAppointment((Appointment) item);
        } else if (item instanceof TaskInstance) {
            openTaskAction((TaskInstance) item, adapterPosition);
        } else if (item instanceof FutureItem) {
            FutureItem futureItem = (FutureItem) item;
            // expandFutureItem returns -1 when nothing changes, and otherwise the number of rows
            // that replace the placeholder. For example, a result of 3 at position 5 removes row 5
            // and inserts rows 5 to 7. A result of 0 only removes the row.
            int taskModelIndex = this.taskModel.expandFutureItem(futureItem);
            if (taskModelIndex != -1) {
                notifyItemRemoved(adapterPosition);
                if (taskModelIndex > 0) {
                    notifyItemRangeInserted(adapterPosition, taskModelIndex);
                }
            }
        } else if (item instanceof MedicationItem) {
            WeakReference<IComponentHost> weakReference = this.hostRef;
            // A live host is required. If the weak reference has been cleared, the tap does
            // nothing.
            if (weakReference != null && weakReference.get() != null) {
                Fragment mainFragment;
                Fragment progressFragment;
                Fragment medsBucketTaskHostFragment = MedsBucketTaskHostFragment.newInstance(this.patientContext, (MedicationItem) item, this.includeIncomplete);
                // Loading is switched off before the drill-down launches.
                this.cellCallbacks.onLoadingChanged(false);
                // The parent fragment is set as the target, so results from the meds-bucket screen
                // go to it rather than to the fragment holding this list.
                medsBucketTaskHostFragment.setTargetFragment(this.ownerFragment.getParentFragment(), 0);
                this.hostRef.get().launchComponentFragment(medsBucketTaskHostFragment, NavigationType.DRILLDOWN);
                // The progress fragment is reached by finding the host by tag in the parent
                // fragment's manager, then its child by tag. Any missing step or unexpected type
                // stops the walk and leaves the loading flag unchanged.
                if (this.ownerFragment.getParentFragment() != null && this.ownerFragment.getParentFragment().getFragmentManager() != null && (mainFragment = this.ownerFragment.getParentFragment().getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment")) != null && (mainFragment instanceof ToDoComponentHostFragment) && (progressFragment = mainFragment.getChildFragmentManager().findFragmentByTag("ToDo.progress.ToDoProgressDataFragment")) != null && (progressFragment instanceof ProgressFragment)) {
                    ((ProgressFragment) progressFragment).setLoadInProgress(false);
                }
            }
        } else if (item instanceof LinkTask) {
            LinkTask linkTask = (LinkTask) item;
            // TODAY_TO_OVERDUE closes through the callbacks and TODAY_TO_FUTURE refreshes through
            // them. Every other link type does nothing.
            switch (linkTask.getType()) {
                case TODAY_TO_OVERDUE:
                    this.cellCallbacks.onClose();
                    return;
                case TODAY_TO_FUTURE:
                    this.cellCallbacks.onRefresh();
                    return;
                default:
                    return;
            }
        } else if (item instanceof HealthAdvisory) {
            // A tap on the body of an advisory can at most show a dialog. The details and
            // scheduling screens open only from the buttons.
            showContactClinicDialog((HealthAdvisory) item);
        }
    }

    /**
     * Returns null when there is no model or it is empty. Otherwise it returns the row at this
     * position among the rows the flags let through. Every tap handler depends on the null result.
     */
    public Object getItem(int position) {
        ListEntry listEntry = this.taskModel;
        if (listEntry == null || listEntry.isEmpty()) {
            return null;
        }
        return this.taskModel.getItem(this.includeCompleted, this.includeSkipped, this.includeIncomplete, this.includeFuture, this.includeOverdue, position);
    }

    /**
     * Builds an e-check-in deep link keyed by the appointment's csn. If no deep link component is
     * registered, nothing happens.
     */
    private void launchEcheckin(Appointment appointment) {
        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (deepLinkComponentAPI != null) {
            HashMap<String, String> echeckinParams = new HashMap<>();
            echeckinParams.put("csn", appointment.getCsn());
            IDeepLink echeckinDeepLink = deepLinkComponentAPI.constructEpicHttpDeepLink(DeepLinkFeatureIdentifier.ECHECKIN, echeckinParams);
            deepLinkComponentAPI.execute(this.ownerFragment.getContext(), echeckinDeepLink);
        }
    }

    /**
     * Zero when no model is set. Otherwise the model's own visible count, which does not take the
     * include flags.
     */
    public int getVisibleCount() {
        ListEntry listEntry = this.taskModel;
        if (listEntry == null) {
            return 0;
        }
        return listEntry.getVisibleCount();
    }

    /**
     * Forwards the status, task key and instant to the to-do component and leaves the list
     * untouched. If no to-do component is registered, the update is dropped.
     */
    private void updateTaskStatus(int status, String taskId, String taskInstant) {
        IToDoComponentAPI toDoComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
        if (toDoComponentAPI != null) {
            toDoComponentAPI.updateTaskStatus(this.patientContext, this.ownerFragment.getContext(), taskId, taskInstant, 1, status);
        }
    }

    /**
     * Zero when no model is set. Otherwise the model's total, which does not depend on the include
     * flags.
     */
    public int getTotalCount() {
        ListEntry listEntry = this.taskModel;
        if (listEntry == null) {
            return 0;
        }
        return listEntry.getTotalCount();
    }

    /**
     * Request code 1 opens the advisory detail activity. Code 2 follows the scheduling deep link
     * when the advisory can be scheduled and opens the same detail activity when it can't. Every
     * path needs a context, a MyChartRef component and an advisory name that is not blank.
     */
    private void launchHealthAdvisory(HealthAdvisory healthAdvisory, int requestCode) {
        Context owningFragmentContext = this.ownerFragment.getContext();
        if (owningFragmentContext == null) {
            return;
        }
        // These builders and the MutableInt are output parameters filled by fillAdvisoryStatus.
        // The headline starts as the last-done text, and the image id starts at the unknown color.
        StringBuilder detailsTitle = new StringBuilder();
        StringBuilder detailsButtonSubtext = new StringBuilder();
        StringBuilder headline = new StringBuilder(ToDoUtils.getAdvisoryLastDoneText(healthAdvisory, owningFragmentContext));
        MutableInt headlineImageResId = new MutableInt(R.color.wp_HealthAdvisory_Unknown);
        ToDoUtils.fillAdvisoryStatus(healthAdvisory, owningFragmentContext, detailsTitle, detailsButtonSubtext, headlineImageResId, headline);
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefComponentAPI != null && !StringUtils.isNullOrWhiteSpace(healthAdvisory.getName())) {
            if (requestCode == 2) {
                boolean canScheduleAppt = healthAdvisory.canSchedule(this.patientContext);
                if (canScheduleAppt) {
                    ComponentAPIProvider componentAPIProvider = ComponentAPIProvider.getComponentAPIProvider();
                    ComponentAPIKey componentAPIKey = ComponentAPIKey.DeepLinkManager;
                    IDeepLinkComponentAPI deepLinkComponentAPI = componentAPIProvider.get(componentAPIKey, IDeepLinkComponentAPI.class);
                    if (deepLinkComponentAPI != null) {
                        ComponentAccessResult scheduleCheckResult = myChartRefComponentAPI.hasAccessForHealthAdvisoryActivity(this.patientContext);
                        // The scheduling deep link is only followed when the access check returns
                        // ACCESS_ALLOWED. Otherwise this branch launches nothing.
                        if (scheduleCheckResult == ComponentAccessResult.ACCESS_ALLOWED) {
                            HashMap<String, String> schedulingParams = new HashMap<>();
                            // Scheduling passes the advisory's reason-for-visit id and topic id as
                            // link parameters.
                            schedulingParams.put("rfvId", healthAdvisory.getScheduleReasonForVisitId());
                            schedulingParams.put("topic", healthAdvisory.getTopicId());
                            IDeepLink schedulingDeepLink = deepLinkComponentAPI.constructEpicHttpDeepLink(DeepLinkFeatureIdentifier.SCHEDULING, schedulingParams);
                            deepLinkComponentAPI.execute(this.ownerFragment.getContext(), schedulingDeepLink);
                            return;
                        }
                    }
                } else {
                    // An advisory that can't be scheduled opens the detail activity instead. It is
                    // started from the parent fragment, which receives the result under code 1.
                    Intent advisoryIntent = myChartRefComponentAPI.getHealthAdvisoryActivityIntent(this.patientContext, owningFragmentContext, healthAdvisory.getTopicId(), detailsTitle.toString(), headline.toString(), healthAdvisory.getName());
                    if (advisoryIntent != null && this.ownerFragment.getParentFragment() != null) {
                        this.ownerFragment.getParentFragment().startActivityForResult(advisoryIntent, 1);
                        return;
                    }
                    return;
                }
            } else if (requestCode == 1) {
                // Code 1 opens the same detail activity with the same arguments. It needs a parent
                // fragment to start from, and without one nothing opens.
                Intent advisoryIntent2 = myChartRefComponentAPI.getHealthAdvisoryActivityIntent(this.patientContext, owningFragmentContext, healthAdvisory.getTopicId(), detailsTitle.toString(), headline.toString(), healthAdvisory.getName());
                if (advisoryIntent2 != null && this.ownerFragment.getParentFragment() != null) {
                    this.ownerFragment.getParentFragment().startActivityForResult(advisoryIntent2, 1);
                }
            }
        }
    }

    /**
     * Shows a contact-the-clinic dialog only when the advisory can't be scheduled but an
     * appointment can be requested. An advisory that can be scheduled does nothing here.
     */
    private void showContactClinicDialog(HealthAdvisory healthAdvisory) {
        if (healthAdvisory.canSchedule(this.patientContext)) {
            return;
        }
        boolean canContactClinic = healthAdvisory.canRequestAppointment(this.patientContext);
        if (canContactClinic) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.ownerFragment.getContext());
            alertDialogBuilder.setTitle(healthAdvisory.getName());
            alertDialogBuilder.setMessage(this.ownerFragment.getContext().getString(R.string.wp_todo_contact_clinic_for_hm_request_appointment));
            alertDialogBuilder.setPositiveButton(R.string.wp_generic_ok, null);
            AlertDialog alertDialog = alertDialogBuilder.show();
            // -1 is DialogInterface.BUTTON_POSITIVE. The button is read after show(), since the
            // dialog's buttons are only created when it is shown.
            alertDialog.getButton(-1).setAllCaps(true);
            alertDialog.getButton(-1).requestFocus();
            // A touch outside the dialog does not dismiss it, so the OK button closes it.
            alertDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Result code 1001 is also used by the appointment branch of openTaskAction, so the parent
     * receives both under the same code.
     */
    private void openAppointment(Appointment appointment) {
        IAppointmentComponentAPI appointmentComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Appointment, IAppointmentComponentAPI.class);
        if (appointmentComponentAPI != null) {
            Intent appointmentDetailsIntent = appointmentComponentAPI.getFutureAppointmentActivityIntent(this.patientContext, this.ownerFragment.getContext(), appointment.getCsn(), appointment.getOrgInfo().getOrganizationID());
            if (appointmentDetailsIntent != null) {
                this.ownerFragment.getParentFragment().startActivityForResult(appointmentDetailsIntent, 1001);
            }
        }
    }

    /**
     * Opens the feature that matches the task's type. Every branch, including one that only shows
     * a toast, then ends by clearing the progress fragment's loading flag. A task with no details
     * or no type returns early without touching that flag.
     */
    private void openTaskAction(final TaskInstance task, int position) {
        Fragment mainFragment;
        Fragment progressFragment;
        if (task.getTaskDetails() == null || task.getTaskType() == null) {
            return;
        }
        switch (task.getTaskType()) {
            case EDUCATION:
                IEducationComponentAPI educationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Education, IEducationComponentAPI.class);
                // An education task needs an education point id. Without one nothing opens and no
                // receiver is registered.
                if (educationComponentAPI != null && task.getEducationPointId() != null) {
                    Fragment educationFragment = educationComponentAPI.getEducationFragment(this.patientContext, task.getEducationPointId(), task.getTaskDetails().getKey(), task.getTaskInstant(), task.getTaskDetails().getTitle(), true, MyChartWebViewFragment.ButtonStyle.CLOSE, "");
                    if (educationFragment != null) {
                        // The receiver is registered before the launch, so status updates sent
                        // from the education fragment reach onTaskStatusUpdated.
                        Optional.ofNullable(this.ownerFragment.getContext()).ifPresent(ownerContext -> registerEducationReceiver(ownerContext));
                        this.hostRef.get().launchComponentFragment(educationFragment, NavigationType.NEW_WORKFLOW);
                        break;
                    } else {
                        ToastUtil.makeText(this.ownerFragment.getContext(), R.string.wp_generic_servererror, 0).show();
                        break;
                    }
                }
                break;
            case QUESTIONNAIRE:
                IQuestionnairesBridgingComponentAPI questionnaireComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.QuestionnairesBridging, IQuestionnairesBridgingComponentAPI.class);
                if (questionnaireComponentAPI != null) {
                    // Result code 1003 marks questionnaire results for the parent fragment.
                    Intent intent = questionnaireComponentAPI.getPatientAssignedQuestionnaireActivityIntent(this.patientContext, this.ownerFragment.getContext(), task.getQuestionnaireKey(), task.getTaskDetails().getKey(), task.getTaskInstant());
                    if (intent != null) {
                        this.ownerFragment.getParentFragment().startActivityForResult(intent, 1003);
                        break;
                    }
                }
                break;
            case FLOWSHEET:
                ComponentAPIProvider componentAPIProvider = ComponentAPIProvider.getComponentAPIProvider();
                ComponentAPIKey componentAPIKey = ComponentAPIKey.DeepLinkManager;
                IDeepLinkComponentAPI deepLinkAPI = componentAPIProvider.get(componentAPIKey, IDeepLinkComponentAPI.class);
                if (deepLinkAPI != null) {
                    // The flowsheet id is carried in the task's summary field. A non-empty id
                    // opens add-readings for that flowsheet. An empty one opens the general
                    // tracking page with result code 1004.
                    String flowsheetId = task.getTaskDetails().getSummary();
                    if (!StringUtils.isNullOrEmpty(flowsheetId)) {
                        Map<DeepLinkParam, Serializable> deepLinkParams = new HashMap<>();
                        if (this.patientContext.getPatient() != null) {
                            // The patient's identifier is passed only when a patient is set. The
                            // SwitchPersonContext option is always added.
                            deepLinkParams.put(DeepLinkParam.WprId, this.patientContext.getPatient().getIdentifier());
                        }
                        Set<DeepLinkOption> flowsheetDeepLinkOptions = new HashSet<>();
                        flowsheetDeepLinkOptions.add(DeepLinkOption.SwitchPersonContext);
                        HashMap<String, String> paramsMap = new HashMap<>();
                        paramsMap.put("id", flowsheetId);
                        IDeepLink addReadingsDeepLink = deepLinkAPI.constructEpicHttpDeepLink(DeepLinkFeatureIdentifier.ADD_FLOWSHEET_READINGS, paramsMap);
                        deepLinkAPI.execute(this.ownerFragment.getContext(), addReadingsDeepLink.getUrl(), deepLinkParams, flowsheetDeepLinkOptions);
                        break;
                    } else {
                        IDeepLink accessFlowsheetDeepLink = deepLinkAPI.constructEpicHttpDeepLink(DeepLinkFeatureIdentifier.TRACK_MY_HEALTH, null);
                        deepLinkAPI.execute(this.ownerFragment.getContext(), accessFlowsheetDeepLink, Integer.valueOf(1004), this.ownerFragment.getParentFragment());
                        break;
                    }
                }
                break;
            case APPOINTMENT:
                IAppointmentComponentAPI appointmentComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Appointment, IAppointmentComponentAPI.class);
                if (appointmentComponentAPI != null) {
                    // A csn opens that appointment's details with code 1001. Without a csn, a
                    // video-visit task with a reference opens video-visit scheduling with code
                    // 1005, and any other task opens nothing.
                    if (!StringUtils.isNullOrWhiteSpace(task.getAppointmentCsn())) {
                        // An empty organization id is passed here, whereas openAppointment passes
                        // the appointment's own.
                        Intent appointmentDetailsIntent = appointmentComponentAPI.getFutureAppointmentActivityIntent(this.patientContext, this.ownerFragment.getContext(), task.getAppointmentCsn(), "");
                        if (appointmentDetailsIntent != null) {
                            this.ownerFragment.getParentFragment().startActivityForResult(appointmentDetailsIntent, 1001);
                            break;
                        }
                    } else if (task.getTaskDetails().getState() == Task.AppointmentModality.VIDEO_VISIT && !StringUtils.isNullOrWhiteSpace(task.getTaskDetails().getReference())) {
                        Intent videoVisitSchedulingIntent = appointmentComponentAPI.getVideoVisitSchedulingIntent(this.patientContext, this.ownerFragment.getContext(), task.getTaskDetails().getReference());
                        if (videoVisitSchedulingIntent != null) {
                            this.ownerFragment.getParentFragment().startActivityForResult(videoVisitSchedulingIntent, 1005);
                            break;
                        }
                    }
                }
                break;
            case LINK:
                IToDoComponentAPI toDoComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
                if (toDoComponentAPI != null) {
                    // Without a context no fragment is built and no receiver is registered.
                    Context context = this.ownerFragment.getContext();
                    if (context == null) {
                        break;
                    } else {
                        // The adapter position goes to the web view, and the task's id and instant
                        // are kept to find its row when the link-task broadcast arrives. The
                        // receiver is registered only when the fragment was created.
                        MyChartWebViewFragment linkTaskWebViewFragment = toDoComponentAPI.getLinkTaskDetailWebViewFragment(this.patientContext, context, task.getTaskDetails().getKey(), task.getTaskInstant(), position);
                        if (linkTaskWebViewFragment != null) {
                            this.linkTaskId = task.getTaskDetails().getKey();
                            this.linkTaskInstant = task.getTaskInstant();
                            BroadcastManager.registerLocalReceiver(context, this.linkTaskReceiver, createLinkTaskFilter());
                            this.hostRef.get().launchComponentFragment(linkTaskWebViewFragment, NavigationType.NEW_WORKFLOW);
                            break;
                        } else {
                            ToastUtil.makeText(context, R.string.wp_generic_servererror, 0).show();
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
        // This is the same tag walk as in the meds-bucket tap. Any missing step returns without
        // changing the loading flag.
        if (this.ownerFragment.getParentFragment() == null || this.ownerFragment.getParentFragment().getFragmentManager() == null || (mainFragment = this.ownerFragment.getParentFragment().getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment")) == null || !(mainFragment instanceof ToDoComponentHostFragment) || (progressFragment = mainFragment.getChildFragmentManager().findFragmentByTag("ToDo.progress.ToDoProgressDataFragment")) == null || !(progressFragment instanceof ProgressFragment)) {
            return;
        }
        ((ProgressFragment) progressFragment).setLoadInProgress(false);
    }

    /**
     * Reads the status, task id and instant from the update. A missing status arrives as -1 and is
     * still forwarded.
     */
    private final BroadcastReceiver educationStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.brivitra.patientengagement.education.broadcast.IEducationComponentAPI#ACTION_EDUCATION_POINT_STATUS_UPDATE".equals(BroadcastGlobalsKt.unwrapAction(intent))) {
                int status = intent.getIntExtra("IEducationComponentAPI#EXTRA_EDUCATION_POINT_STATUS", -1);
                String taskId = intent.getStringExtra("IEducationComponentAPI#EXTRA_EDUCATION_POINT_TASK_ID");
                String taskInstant = intent.getStringExtra("IEducationComponentAPI#EXTRA_EDUCATION_POINT_TASK_INSTANT");
                TaskListAdapter.this.onTaskStatusUpdated(status, taskId, taskInstant);
            }
        }
    };

    /**
     * Listens for a single action, the education status update. Each registration happens when an
     * education fragment is about to open.
     */
    private void registerEducationReceiver(Context context) {
        BroadcastManager.registerLocalReceiver(context, this.educationStatusReceiver, "com.brivitra.patientengagement.education.broadcast.IEducationComponentAPI#ACTION_EDUCATION_POINT_STATUS_UPDATE");
    }

    /**
     * Marks every instance of a group at once. The list is updated locally first, and then one
     * dismiss request carries all the instances. Without a patient nothing happens, not even the
     * local change.
     */
    private void saveTaskGroup(final int position, final FutureTask task, final Task.TaskStatus status, final boolean showError) {
        if (this.patientContext == null || this.patientContext.getPatient() == null) {
            return;
        }
        List<TaskInstanceSaveInfo> putTaskInstanceList = new ArrayList<>();
        for (TaskInstance instance : task.getInstances()) {
            TaskInstanceSaveInfo saveTask = new TaskInstanceSaveInfo();
            saveTask.setTaskId(instance.getTaskDetails().getKey());
            saveTask.setTaskInstant(instance.getTaskInstant());
            // Every instance gets the same target status, stored as its long value.
            saveTask.setStatus(status.getLongValue());
            putTaskInstanceList.add(saveTask);
        }
        // Statuses before the change, restored if the save fails
        final Task.TaskStatus[] previousStatuses = new Task.TaskStatus[task.getInstances().size()];
        for (int i = 0; i < task.getInstances().size(); i++) {
            previousStatuses[i] = task.getInstances().get(i).getStatus();
        }
        // The local change runs before the request is sent, so the row moves at once.
        applyStatusChange(position, status);
        ToDoWebServiceLocator.getInstance().dismissToDoTasks(this.patientContext, putTaskInstanceList).setCompleteListener(new OnWebServiceCompleteListener<PutTaskInstancesServiceResponse>() {
            @Override
            public void onWebServiceComplete(PutTaskInstancesServiceResponse webServiceResponse) {
                Fragment mainFragment;
                Fragment mainFragment2 = null;
                if (TaskListAdapter.this.ownerFragment.getParentFragment() == null || TaskListAdapter.this.ownerFragment.getParentFragment().getFragmentManager() == null) {
                    mainFragment = null;
                } else {
                    mainFragment = TaskListAdapter.this.ownerFragment.getParentFragment().getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment");
                }
                if (mainFragment != null && (mainFragment instanceof ToDoComponentHostFragment)) {
                    ToDoComponentHostFragment host = (ToDoComponentHostFragment) mainFragment;
                    // On completion the host's alerts are invalidated and the host is told the
                    // data changed before the per-instance results are read.
                    ToDoUtils.invalidateMyChartAlerts(host.getContext());
                    host.onDataChanged();
                    mainFragment2 = mainFragment.getChildFragmentManager().findFragmentByTag("ToDo.progress.ToDoProgressDataFragment");
                }
                if (mainFragment2 != null && (mainFragment2 instanceof ProgressFragment)) {
                    ((ProgressFragment) mainFragment2).setLoadInProgress(false);
                }
                // Viewed flags are cleared on every instance, whether its save succeeded or not.
                for (TaskInstance instance2 : task.getInstances()) {
                    instance2.setViewed(false);
                }
                // For each instance the response marks as failed, the status it returns is applied
                // to the instance with the same key and instant. Successful instances keep the
                // local change. For example, if three instances are completed and one fails with
                // INCOMPLETE, only that one goes back.
                for (TaskInstanceSaveInfo info : webServiceResponse.getTaskInstanceSaveInfos()) {
                    if (!info.isSuccess()) {
                        for (TaskInstance instance3 : task.getInstances()) {
                            if (instance3.getTaskDetails().getKey().equals(info.getTaskId()) && instance3.getTaskInstant().equals(info.getTaskInstant())) {
                                instance3.setStatus(Task.TaskStatus.fromLongValue(info.getStatus()));
                            }
                        }
                    }
                }
                // The list is fully redrawn only when the group is still visible under the current
                // flags.
                if (TaskListAdapter.this.taskModel.indexOf(TaskListAdapter.this.includeCompleted, TaskListAdapter.this.includeSkipped, TaskListAdapter.this.includeIncomplete, TaskListAdapter.this.includeFuture, TaskListAdapter.this.includeOverdue, task) != -1) {
                    TaskListAdapter.this.notifyDataSetChanged();
                }
            }
        }).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException ex) {
                // A failed request restores each instance from previousStatuses by index, so the
                // instance list must keep its order and size between the save and the error.
                for (int i2 = 0; i2 < task.getInstances().size(); i2++) {
                    task.getInstances().get(i2).setViewed(false);
                    task.getInstances().get(i2).setStatus(previousStatuses[i2]);
                }
                TaskListAdapter.this.taskModel.invalidate();
                TaskListAdapter.this.notifyDataSetChanged();
                // The toast appears only when the caller asked for errors to be shown. Every call
                // in this class passes true.
                if (showError) {
                    ToastUtil.makeText(TaskListAdapter.this.ownerFragment.getContext(), R.string.wp_todo_service_puttask_failed, 0).show();
                }
            }
        }).run();
    }

    /**
     * Saves one instance. The row changes locally first, and success is read from the response
     * body. A false success flag and a failed request both roll back through revertTaskInstance.
     */
    private void saveTaskInstance(final int position, final TaskInstance instance, final Task.TaskStatus status, final boolean showError) {
        if (this.patientContext == null || this.patientContext.getPatient() == null) {
            return;
        }
        // Captured before applyStatusChange runs, so a rollback has the original value.
        final Task.TaskStatus previousStatus = instance.getStatus();
        applyStatusChange(position, status);
        // The host is looked up now, while the fragment tree is reachable, and read back in the
        // callback.
        if (this.ownerFragment.getParentFragment() != null && this.ownerFragment.getParentFragment().getFragmentManager() != null) {
            this.hostFragmentRef = new WeakReference<>(this.ownerFragment.getParentFragment().getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment"));
        }
        OnWebServiceCompleteListener<SingleWebServiceResponse> completeListener = new OnWebServiceCompleteListener<SingleWebServiceResponse>() {
            @Override
            public void onWebServiceComplete(SingleWebServiceResponse webServiceResponse) {
                if (webServiceResponse.getSuccess()) {
                    Fragment progressFragment = null;
                    // A cleared reference or a fragment of another type skips the host work, but
                    // the viewed flag below is still cleared.
                    Fragment hostFragment = TaskListAdapter.this.hostFragmentRef != null ? TaskListAdapter.this.hostFragmentRef.get() : null;
                    if (hostFragment != null && (hostFragment instanceof ToDoComponentHostFragment)) {
                        final ToDoComponentHostFragment mainFragment = (ToDoComponentHostFragment) hostFragment;
                        ToDoUtils.invalidateMyChartAlerts(hostFragment.getContext());
                        mainFragment.onDataChanged();
                        // The changes are synced on the main thread 2000 ms after a successful
                        // save, only while the host is still added.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mainFragment.isAdded()) {
                                    mainFragment.syncData();
                                }
                            }
                        }, 2000L);
                        // The progress fragment is searched for only while the host is still
                        // added.
                        if (hostFragment.isAdded()) {
                            Fragment progressFragment2 = hostFragment.getChildFragmentManager().findFragmentByTag("ToDo.progress.ToDoProgressDataFragment");
                            progressFragment = progressFragment2;
                        }
                        if (progressFragment != null && (progressFragment instanceof ProgressFragment)) {
                            ((ProgressFragment) progressFragment).setLoadInProgress(false);
                        }
                    }
                    instance.setViewed(false);
                    // A full redraw follows only when the instance is still visible under the
                    // current flags.
                    if (TaskListAdapter.this.taskModel.indexOf(TaskListAdapter.this.includeCompleted, TaskListAdapter.this.includeSkipped, TaskListAdapter.this.includeIncomplete, TaskListAdapter.this.includeFuture, TaskListAdapter.this.includeOverdue, instance) != -1) {
                        TaskListAdapter.this.notifyDataSetChanged();
                        return;
                    }
                    return;
                }
                TaskListAdapter.this.revertTaskInstance(instance, previousStatus, showError);
            }
        };
        OnWebServiceErrorListener messageListener = new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException exception) {
                TaskListAdapter.this.revertTaskInstance(instance, previousStatus, showError);
            }
        };
        // The request names the task by its key and instant and carries the new status narrowed
        // from long to int.
        ToDoWebServiceLocator.getInstance().getToDoTaskHistory(this.patientContext, instance.getTaskDetails().getKey(), instance.getTaskInstant(), (int) status.getLongValue(), 0).setCompleteListener(completeListener).setErrorListener(messageListener).run();
    }

    /**
     * Puts back the earlier status, pushes the instance into the model, invalidates it, redraws
     * the whole list, and then tells the change listener.
     */
    private void revertTaskInstance(TaskInstance instance, Task.TaskStatus previousStatus, boolean showError) {
        instance.setViewed(false);
        instance.setStatus(previousStatus);
        // A full redraw is used because the local change may have moved or hidden the row, so its
        // earlier position can't be reused.
        this.taskModel.updateTaskInstance(instance);
        this.taskModel.invalidate();
        notifyDataSetChanged();
        if (showError) {
            ToastUtil.makeText(this.ownerFragment.getContext(), R.string.wp_todo_service_puttask_failed, 0).show();
        }
        ChangeListener changeListener = this.changeListener;
        if (changeListener != null) {
            changeListener.onDataChanged();
        }
    }

    /**
     * Records the day-summary index and the date header index of the tapped item before and after
     * setItemStatus, so notifyChanges can tell which rows appeared or vanished. The item is read
     * at the adapter position under the current flags, so that position must be current.
     */
    private void applyStatusChange(int adapterPosition, Task.TaskStatus status) {
        int oldIndexInModel = this.taskModel.indexOf(this.includeCompleted, this.includeSkipped, this.includeIncomplete, this.includeFuture, this.includeOverdue, new TaskProgress());
        Actionable data = this.taskModel.getItem(this.includeCompleted, this.includeSkipped, this.includeIncomplete, this.includeFuture, this.includeOverdue, adapterPosition);
        // The date is read before the change, while the item still has its place under the current
        // flags.
        Date dateHeader = this.taskModel.getDateForItem(this.includeCompleted, this.includeSkipped, this.includeIncomplete, this.includeFuture, this.includeOverdue, data);
        int oldDateIndex = this.taskModel.getDateHeaderIndex(this.includeCompleted, this.includeSkipped, this.includeIncomplete, this.includeFuture, this.includeOverdue, dateHeader);
        boolean changed = this.taskModel.setItemStatus(data, this.includeCompleted, status);
        int newDateIndex = this.taskModel.getDateHeaderIndex(this.includeCompleted, this.includeSkipped, this.includeIncomplete, this.includeFuture, this.includeOverdue, dateHeader);
        int newIndexInModel = this.taskModel.indexOf(this.includeCompleted, this.includeSkipped, this.includeIncomplete, this.includeFuture, this.includeOverdue, new TaskProgress());
        // The date header is removed once its last visible item moved away
        int removedDateIndex = newDateIndex == -1 ? oldDateIndex : -1;
        // The listener hears of the change before the adapter notifications go out.
        if (this.changeListener != null) {
            this.changeListener.onDataChanged();
        }
        notifyChanges(adapterPosition, oldIndexInModel, newIndexInModel, changed, removedDateIndex);
    }

    // Maps a status change of one row to the matching item notifications
    private void notifyChanges(int adapterPosition, int oldIndexInModel, int newIndexInModel, boolean animated, int removedDateIndex) {
        // The two indexes belong to the day-summary row. Insertion means that row has just
        // appeared, and removal means it has just vanished. For example, old -1 and new 4 is an
        // insertion at row 4.
        boolean insertion = oldIndexInModel == -1 && newIndexInModel != -1;
        boolean removal = oldIndexInModel != -1 && newIndexInModel == -1;
        // When setItemStatus reports a change, the tapped row is removed, or only redrawn when the
        // summary appears. On removal the summary row is removed before the tapped row.
        if (animated) {
            if (insertion) {
                notifyItemChanged(adapterPosition);
            } else if (removal) {
                notifyItemRemoved(oldIndexInModel);
                notifyItemRemoved(adapterPosition);
            } else {
                notifyItemRemoved(adapterPosition);
            }
        } else if (insertion) {
            notifyItemInserted(newIndexInModel);
            notifyItemChanged(adapterPosition + 1);
        } else if (removal) {
            // A vanished summary is removed and the row before the tap is redrawn. For example, a
            // tap at 5 redraws row 4.
            notifyItemRemoved(oldIndexInModel);
            notifyItemChanged(adapterPosition - 1);
        } else {
            // Neither case applies, so only the tapped row is redrawn.
            notifyItemChanged(adapterPosition);
        }
        // The emptied date header is removed last, after the row notifications above are sent.
        if (removedDateIndex != -1) {
            notifyItemRemoved(removedDateIndex);
        }
    }

    /**
     * Changes one flag, then invalidates and redraws, as the presets do.
     */
    public void setIncludeCompleted(boolean include) {
        this.includeCompleted = include;
        if (this.taskModel != null) {
            this.taskModel.invalidate();
        }
        notifyDataSetChanged();
    }

    /**
     * Zero without a model. Otherwise the count under the flags, which has to match what getItem
     * can return for each position.
     */
    @Override
    public int getItemCount() {
        ListEntry listEntry = this.taskModel;
        if (listEntry == null) {
            return 0;
        }
        return listEntry.getItemCount(this.includeCompleted, this.includeSkipped, this.includeIncomplete, this.includeFuture, this.includeOverdue);
    }

    @Override
    public int getItemViewType(int position) {
        Object data = getItem(position);
        if (data instanceof Appointment) {
            Appointment item = (Appointment) data;
            if (item.getStatus() == Appointment.CheckInStatus.COMPLETED) {
                return CellType2.CELL_STATUS_COMPLETED.getIntegerValue();
            }
            // An appointment gets the one-button cell only when the organization has
            // mobile-optimized web, appointments can be reviewed, and check-in is in progress or
            // not started. For example, NOT_STARTED without the feature gets CELL_ACTION_NONE.
            if (this.patientContext != null && this.patientContext.getOrganization() != null && this.patientContext.getOrganization().isFeatureAvailable(SupportedFeature.MOBILE_OPTIMIZED_WEB) && ToDoUtils.canReviewAppointments(this.patientContext) && (item.getStatus() == Appointment.CheckInStatus.IN_PROGRESS || item.getStatus() == Appointment.CheckInStatus.NOT_STARTED)) {
                return CellType2.CELL_ACTION_ONE.getIntegerValue();
            }
            return CellType2.CELL_ACTION_NONE.getIntegerValue();
        } else if (data instanceof HealthAdvisory) {
            HealthAdvisory item2 = (HealthAdvisory) data;
            // PENDING and COMPLETED advisories show as completed. Any other status gets two
            // buttons.
            if (item2.getStatus() == HealthAdvisory.HealthAdvisoryStatus.PENDING || item2.getStatus() == HealthAdvisory.HealthAdvisoryStatus.COMPLETED) {
                return CellType2.CELL_STATUS_COMPLETED.getIntegerValue();
            }
            return CellType2.CELL_ACTION_TWO.getIntegerValue();
        } else if (data instanceof LinkTaskItem) {
            return CellType2.CELL_STATUS_COMPLETED.getIntegerValue();
        } else {
            if (data instanceof TaskInstance) {
                TaskInstance item3 = (TaskInstance) data;
                Task.TaskType taskType = item3.getTaskType();
                // These four task types show no buttons in the list and open on tap instead.
                if (taskType == Task.TaskType.EDUCATION || taskType == Task.TaskType.QUESTIONNAIRE || taskType == Task.TaskType.APPOINTMENT || taskType == Task.TaskType.LINK) {
                    if (item3.isDone()) {
                        return CellType2.CELL_STATUS_COMPLETED.getIntegerValue();
                    }
                    return CellType2.CELL_ACTION_NONE.getIntegerValue();
                } else if (item3.getTaskDetails().isUrgent()) {
                    if (item3.isDone()) {
                        return CellType2.CELL_ACTION_PROGRESS_COMPLETED.getIntegerValue();
                    }
                    if (item3.isActionable()) {
                        return CellType2.CELL_ACTION_PROGRESS.getIntegerValue();
                    }
                    return CellType2.CELL_ACTION_NONE.getIntegerValue();
                } else if (item3.isDone()) {
                    return CellType2.CELL_STATUS_COMPLETED.getIntegerValue();
                } else {
                    if (item3.isActionable()) {
                        // Two buttons appear only when the task is actionable both as
                        // generic-or-MAR and for link. Failing either check gives no buttons.
                        if (!item3.isActionableGenericOrMar() || !item3.isActionableForLink()) {
                            return CellType2.CELL_ACTION_NONE.getIntegerValue();
                        }
                        return CellType2.CELL_ACTION_TWO.getIntegerValue();
                    }
                    return CellType2.CELL_ACTION_NONE.getIntegerValue();
                }
            } else if (data instanceof FutureItem) {
                return CellType2.CELL_FUTURE.getIntegerValue();
            } else {
                if (data instanceof MedicationItem) {
                    return CellType2.CELL_MEDS_BUCKET.getIntegerValue();
                }
                if (data instanceof FutureTask) {
                    FutureTask item4 = (FutureTask) data;
                    if (item4.isFinished()) {
                        return CellType2.CELL_STATUS_COMPLETED.getIntegerValue();
                    }
                    return CellType2.CELL_ACTION_TWO.getIntegerValue();
                } else if (data instanceof DateHeader) {
                    return CellType2.CELL_HEADER.getIntegerValue();
                } else {
                    if (data instanceof SectionHeader) {
                        return CellType2.CELL_FOOTER.getIntegerValue();
                    }
                    if (data instanceof TaskProgress) {
                        return CellType2.CELL_DAY_COMPLETE.getIntegerValue();
                    }
                    // LinkTask rows always return CELL_LINK_CURRENT, so getItemViewType never
                    // yields the overdue or future link types.
                    if (data instanceof LinkTask) {
                        return CellType2.CELL_LINK_CURRENT.getIntegerValue();
                    }
                    throw new AssertionError("Unsupported data type!" + data.getClass().getSimpleName());
                }
            }
        }
    }

    public int getPendingCount() {
        ListEntry listEntry = this.taskModel;
        if (listEntry == null) {
            return 0;
        }
        return listEntry.getPendingCount();
    }

    /**
     * Finds the first visible row holding the task, either directly or inside a meds bucket's
     * instances or groups, and acts as if that row were tapped. Nothing is removed here directly,
     * and when no row matches nothing happens.
     */
    public void removeTaskById(String taskId, String instant) {
        int size = getItemCount();
        for (int i = 0; i < size; i++) {
            Object taskItem = getItem(i);
            if (taskItem != null) {
                if (taskItem instanceof TaskInstance) {
                    TaskInstance task = (TaskInstance) taskItem;
                    if (task.getTaskDetails().getKey().equals(taskId) && task.getTaskInstant().equals(instant)) {
                        onTaskClicked(i);
                        return;
                    }
                } else if (taskItem instanceof MedicationItem) {
                    MedicationItem medicationItem = (MedicationItem) taskItem;
                    List<TaskInstance> list = medicationItem.getInstances();
                    List<FutureTask> futureList = medicationItem.getGroups();
                    for (TaskInstance task2 : list) {
                        if (task2.getTaskDetails().getKey().equals(taskId) && task2.getTaskInstant().equals(instant)) {
                            onTaskClicked(i);
                            return;
                        }
                    }
                    for (FutureTask futureTask : futureList) {
                        for (TaskInstance task3 : futureTask.getInstances()) {
                            if (task3.getTaskDetails().getKey().equals(taskId) && task3.getTaskInstant().equals(instant)) {
                                onTaskClicked(i);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Forwards the status to the component first, then asks the host fragment found by tag to
     * refresh its tasks. When no host is found, the refresh is skipped.
     */
    public void onTaskStatusUpdated(int status, String taskId, String taskInstant) {
        Fragment mainFragment;
        updateTaskStatus(status, taskId, taskInstant);
        if (this.ownerFragment.getParentFragment() == null || this.ownerFragment.getParentFragment().getFragmentManager() == null) {
            mainFragment = null;
        } else {
            mainFragment = this.ownerFragment.getParentFragment().getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment");
        }
        if (mainFragment instanceof ToDoComponentHostFragment) {
            ((ToDoComponentHostFragment) mainFragment).refreshTasks();
        }
    }

    /**
     * Scans the visible rows in order and compares only top-level TaskInstance rows. It returns -1
     * when none matches, including before any link task has been opened, since the key is then
     * null.
     */
    private int findLinkTaskPosition() {
        int size = getItemCount();
        for (int i = 0; i < size; i++) {
            Object item = getItem(i);
            if (item instanceof TaskInstance) {
                TaskInstance task = (TaskInstance) item;
                if (task.getTaskDetails().getKey().equals(this.linkTaskId) && task.getTaskInstant().equals(this.linkTaskInstant)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * -1, or a row that is no longer a task instance, is ignored.
     */
    private void saveTaskAtPosition(Task.TaskStatus newStatus, int adapterPosition) {
        Object data = adapterPosition != -1 ? getItem(adapterPosition) : null;
        if (data instanceof TaskInstance) {
            saveTaskInstance(adapterPosition, (TaskInstance) data, newStatus, true);
        }
    }

    /**
     * Called after local status changes and after rollbacks of single-instance saves.
     */
    public interface ChangeListener {
        void onDataChanged();
    }

    /**
     * Link rows take their counts from the two getters. onClose and onRefresh serve link-row taps,
     * and onLoadingChanged serves the meds-bucket tap.
     */
    public interface CellCallbacks {
        int getFirstCount();

        int getSecondCount();

        void onClose();

        void onLoadingChanged(boolean loading);

        void onRefresh();
    }
}
