/*
 * Loads a patient's to-do data and hands the results to its parent fragment. The patient context
 * is read from the arguments set by newInstance. onCreate starts up to three independent web
 * requests: the to-do list, recent changes, and persistent tasks. A successful to-do response is
 * stored and then passed to a TaskSummaryLoader, which builds a ListEntry on a background thread;
 * the result goes to the parent through onTaskSummaryLoaded and then onDataChanged. A local
 * broadcast receiver repeats the to-do and changes loads. The instance is retained, so its fields
 * outlive configuration changes while onAttach and onDetach swap the listeners.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.component.ToDoWebServiceLocator;
import com.brivitra.patientengagement.todo.models.ListEntry;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TaskInstanceList;
import com.brivitra.patientengagement.todo.models.TaskInstanceLogInfo;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.models.TimeZoneSetting;
import com.brivitra.patientengagement.todo.models.TodoCategory;
import com.brivitra.patientengagement.todo.models.ToDoChange;
import com.brivitra.patientengagement.todo.models.service.GetPersistentTasksServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetToDoChangesServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetToDoServiceResponse;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

/**
 * Must be attached as a child of a fragment that implements all three listener interfaces below,
 * or onAttach throws IllegalArgumentException.
 */
@SuppressWarnings("deprecation")
public class ToDoFragment extends Fragment {
    /**
     * onLoadError is raised both when the to-do request fails and when the summary loader reports
     * failure. onDataChanged fires through notifyDataChanged after a summary, a changes load or
     * markChangeViewed.
     */
    public interface TaskSummaryListener {
        void onTaskSummaryLoaded(ListEntry taskSummary, TimeZoneSetting timeZoneSetting);
        void onLoadError();

        void onDataChanged();
    }

    /**
     * onChangesLoaded receives the response after its changes are reset to unviewed and stored.
     * onChangesError comes after an empty response has been stored in their place.
     */
    public interface ChangesListener {
        void onChangesLoaded(GetToDoChangesServiceResponse response);
        void onChangesError(WebServiceFailedException ex);
    }

    /**
     * Receives the fragment's own taskInstances object, which is updated in place on each refresh.
     */
    public interface ToDoDataRefreshListener {
        void onDataRefreshed(TaskInstanceList taskInstances);
    }

    /**
     * Null until a loader delivers a non-null summary, and cleared again by resetAndReload.
     */
    private ListEntry taskSummary = null;
    /**
     * Starts true and is overwritten from the response each time a summary load begins.
     */
    private boolean hasMore = true;
    private final TaskInstanceList taskInstances = new TaskInstanceList();
    /**
     * Task instances already sent as viewed, so each is logged once. Entries are removed again if
     * their log request fails, and membership follows TaskInstance's equals and hashCode.
     */
    private HashSet viewedInstances = new HashSet();
    private boolean includeCompleted;
    private TaskSummaryListener listener;
    private ChangesListener changesListener;
    private ToDoDataRefreshListener persistentTasksListener;
    /**
     * The most recently started summary loader. isLoading reads its status, and resetAndReload and
     * onDestroy cancel it.
     */
    private AsyncTask loadTask;
    /**
     * The last successful to-do response. getTimeZoneSetting, setTimeZone and reloadTaskSummary
     * all read it.
     */
    private GetToDoServiceResponse toDoResponse;
    /**
     * Null before the first load and while refreshChanges reloads. After a failed load it holds an
     * empty response.
     */
    private GetToDoChangesServiceResponse changesResponse;

    /**
     * A matching local broadcast reloads both the summary and the changes.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            resetAndReload();
            refreshChanges();
        }
    };

    private void registerRefreshReceiver(@NonNull Context context) {
        // The action string must match the sender's exactly for refreshes to arrive.
        BroadcastManager.registerLocalReceiver(context, refreshReceiver, "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_FCM_LISTENER_SERVICE_RECEIVED_NOTIFICATION");
    }

    private void unregisterRefreshReceiver(@NonNull Context context) {
        BroadcastManager.unregisterReceiver(context, refreshReceiver);
    }

    private void fetchToDo() {
        // Without a patient no request is made, so the parent gets neither a summary nor an error.
        if (getPatientContext() == null || getPatientContext().getPatient() == null) {
            return;
        }
        List<String> taskCategories = new ArrayList<>();
        IHomePageComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        // Appointment and health-advisory categories are requested only when home-page access is
        // not allowed, and each also needs its own permission. For example, with home-page access
        // allowed and both orders and tasks visible, only the UPCOMINGORDERS and TASKS codes are
        // sent.
        if(api.hasAccessForHomePage(getPatientContext()) !=  ComponentAccessResult.ACCESS_ALLOWED ) {
            if (ToDoUtils.canReviewAppointments(getPatientContext())) {
                taskCategories.add(Integer.toString(TodoCategory.APPOINTMENT.getIntegerValue()));
            }

            if (ToDoUtils.canViewHealthReminders(getPatientContext())) {
                taskCategories.add(Integer.toString(TodoCategory.HEALTHADVISORY.getIntegerValue()));
            }
        }


        if (ToDoUtils.canViewUpcomingOrders(getPatientContext())){
            taskCategories.add(Integer.toString(TodoCategory.UPCOMINGORDERS.getIntegerValue()));
        }

        //Fetches data for the Tasks category
        if (ToDoUtils.canViewTasksFeature(getPatientContext()) || ToDoUtils.canViewPatientCreatedTasks(getPatientContext())){
            taskCategories.add(Integer.toString(TodoCategory.TASKS.getIntegerValue()));
        }

        OnWebServiceCompleteListener success = new OnWebServiceCompleteListener() {
            public void onToDoLoaded(GetToDoServiceResponse response) {
                // The response is stored before the summary load starts, because setTaskSummary
                // later reads its time zone setting through getTimeZoneSetting.
                setToDoResponse(ToDoFragment.this, response);
                loadTasksFrom(ToDoFragment.this, response);
            }

            @Override
            public void onWebServiceComplete(Object response) {
                onToDoLoaded((GetToDoServiceResponse) response);
            }
        };
        OnWebServiceErrorListener failure = new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException ex) {
                // The host gets the first chance to handle the failure. The generic server error
                // shows only when the host declines or the context is not a host.
                if (getContext() instanceof IComponentHost) {
                    if (!((IComponentHost) getContext()).handleWebServiceTaskFailed(ex)) {
                        ToDoUtils.showServerError(getActivity());
                    }
                } else {
                    ToDoUtils.showServerError(getActivity());
                }

                // The listener is read when the error arrives, so after onDetach it is null and
                // nothing is told.
                TaskSummaryListener listener = getListener(ToDoFragment.this);
                if (listener != null) {
                    listener.onLoadError();
                }
            }
        };

        ToDoWebServiceLocator.getInstance().markToDoChangesRead(getPatientContext(), taskCategories).setCompleteListener(success)
                .setErrorListener(failure).run();
    }

    public Hashtable getTaskMap(){
        // Returns a fresh empty table while no summary is loaded.
        return (taskSummary==null) ? new Hashtable() : taskSummary.getTaskMap();
    }

    private void applyPersistentTasks(GetPersistentTasksServiceResponse response) {
        // A null task list is replaced by an empty one, so setTasks always gets a list.
        List<Task> tasks = response.getTasks() != null ? response.getTasks() : new ArrayList<Task>();
        taskInstances.setTasks(tasks);
        if (persistentTasksListener != null) {
            persistentTasksListener.onDataRefreshed(taskInstances);
        }
    }

    private void loadTaskSummary(GetToDoServiceResponse response){
        if(getPatientContext() == null){
            return;
        }

        TaskSummaryLoader.TaskSummaryCallback callback = new TaskSummaryLoader.TaskSummaryCallback(){
            @Override
            public void onSummaryLoaded(ListEntry summary){
                // Applying before notifying means the parent sees onTaskSummaryLoaded before
                // onDataChanged.
                applyTaskSummary(ToDoFragment.this, summary);
                notifyDataChanged();
            }

            @Override
            public void onSummaryFailed(){
                TaskSummaryListener listener = getListener(ToDoFragment.this);
                if(listener != null){
                    listener.onLoadError();
                    notifyDataChanged();
                }
            }
        };

        // The field now points at this loader, so isLoading and later cancels act on it.
        loadTask = new TaskSummaryLoader(getPatientContext(), callback);
        hasMore = response.isNotifOn();
        // The thread-pool executor runs this loader alongside other AsyncTasks instead of queuing
        // it on the serial default executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new GetToDoServiceResponse[]{response});
    }

    private void setTaskSummary(ListEntry summary){
        // A null summary is ignored, and the previous summary and listener state stay as they
        // were.
        if(summary != null) {
            taskSummary = summary;
            if (listener != null)
                listener.onTaskSummaryLoaded(taskSummary, getTimeZoneSetting());
            }
    }

    public void setIncludeCompleted(boolean includeCompleted){
        this.includeCompleted = includeCompleted;
    }

    /**
     * The patient context reaches the fragment only through this arguments key, which
     * getPatientContext reads back.
     */
    public static ToDoFragment newInstance(PatientContext patientContext){
        ToDoFragment fragment = new ToDoFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    public void markChangeViewed(String changeReferenceId, String changeNavigationType) {
        // Nothing is flagged until changes are loaded and both ids are non-blank. Every change
        // whose id and getChangeDat value both match is flagged, and notifyDataChanged fires even
        // when none match.
        if (changesResponse != null
                && !StringUtils.isNullOrWhiteSpace(changeReferenceId)
                && !StringUtils.isNullOrWhiteSpace(changeNavigationType)) {
            for (int i = 0; i < changesResponse.getChanges().size(); i++) {
                if (changesResponse.getChanges().get(i).getChangeId().equals(changeReferenceId)
                        && changesResponse.getChanges().get(i).getChangeDat().equals(changeNavigationType)) {
                    changesResponse.getChanges().get(i).setViewedByUser(true);
                }
            }
        }

        notifyDataChanged();
    }

    // Logs task instances as viewed, each instance only once
    public void logViewedTasks(List taskInstancesViewed){
        // Without a patient, nothing is logged and viewedInstances is left unchanged.
        if (getPatientContext() == null || getPatientContext().getPatient() == null) {
            return;
        }

        OnWebServiceCompleteListener success = new OnWebServiceCompleteListener() {
            public void onLogged(SingleWebServiceResponse response) {}

            @Override
            public void onWebServiceComplete(Object response) {
                onLogged((SingleWebServiceResponse) response);
            }
        };

        // Collects only the instances added by this call, so a failure removes just those and lets
        // them be logged on a later call.
        final List newlyViewed = new ArrayList();
        OnWebServiceErrorListener failure = new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException ex) {
                viewedInstances.removeAll(newlyViewed);
            }
        };

        List taskInstanceLogInfos = new ArrayList();
        Iterator it = taskInstancesViewed.iterator();
        while (it.hasNext()) {
            TaskInstance ti = (TaskInstance) it.next();
            // For example, with A already viewed and input A, B, B, only B is added, once, and one
            // log entry is built for it.
            if (!viewedInstances.contains(ti)) {
                viewedInstances.add(ti);
                newlyViewed.add(ti);
                taskInstanceLogInfos.add(new TaskInstanceLogInfo(ti, TaskInstanceLogInfo.LogAction.TASK_INSTANCE_VIEWED));
            }
        }

        // When every instance was already viewed, no request is sent.
        if (taskInstanceLogInfos.size() < 1)
            return;

        ToDoWebServiceLocator.getInstance().submitToDoChanges(getPatientContext(),
                taskInstanceLogInfos).setCompleteListener(success).setErrorListener(failure).run();

    }

    /**
     * Writes into the last loaded to-do response, so fetchToDo must have succeeded first;
     * reloadTaskSummary later passes this same response to the loader.
     */
    public void setTimeZone(TimeZoneInfo timeZone){
        toDoResponse.setTimeZoneInfo(timeZone);
    }
    /**
     * These static helpers let the anonymous listeners read and write fields through the fragment
     * they were created in.
     */
    private static TaskSummaryListener getListener(ToDoFragment fragment) {
        return fragment.listener;
    }

    private static ChangesListener getChangesListener(ToDoFragment fragment) {
        return fragment.changesListener;
    }

    private static void setChangesResponse(ToDoFragment fragment, GetToDoChangesServiceResponse response) {
        fragment.changesResponse = response;
    }

    private static void setToDoResponse(ToDoFragment fragment, GetToDoServiceResponse response) {
        fragment.toDoResponse = response;
    }

    private static void applyTaskSummary(ToDoFragment fragment, ListEntry summary) {
        fragment.setTaskSummary(summary);
    }

    private static void loadTasksFrom(ToDoFragment fragment, GetToDoServiceResponse response) {
        fragment.loadTaskSummary(response);
    }

    /**
     * Builds the ListEntry on a worker thread and reports the result on the main thread through
     * the callback.
     */
    public static class TaskSummaryLoader extends AsyncTask<GetToDoServiceResponse, Void, ListEntry>{
        public interface TaskSummaryCallback{
            void onSummaryLoaded(ListEntry summary);
            void onSummaryFailed();
        }

        private PatientContext patientContext;
        private TaskSummaryCallback callback;

        public TaskSummaryLoader(PatientContext patientContext, TaskSummaryCallback callback){
            this.patientContext = patientContext;
            this.callback = callback;
        }

        @Override
        public ListEntry doInBackground(GetToDoServiceResponse... params) {
            // Only the first parameter is used.
            GetToDoServiceResponse response = params[0];
            ListEntry summary = new ListEntry();
            summary.populate(patientContext, response.getAppointments(), response.getHealthAdvisories(), response.getExtraItems(), response.getTasks(), null, null, response.getTimeZoneSetting());

            // In today view, overdue items add a TODAY_TO_OVERDUE filter keyed to the current
            // date, and future items add a TODAY_TO_FUTURE filter. Both can apply to one summary.
            if (summary.getOverdueCount() > 0 && summary.isTodayView()) {
                summary.addDateFilter(new Date(), new ListEntry.DateFilter(LinkTask.LinkType.TODAY_TO_OVERDUE));
            }

            if (summary.getFutureCount() > 0 && summary.isTodayView()) {
                summary.addDateFilter(new Date(), new ListEntry.DateFilter(LinkTask.LinkType.TODAY_TO_FUTURE));
            }

            return summary;

        }

        @Override
        public void onPostExecute(ListEntry summary){
            // A cancelled loader never gets here, because AsyncTask calls onCancelled instead, so
            // a cancelled load reports neither outcome.
            if(summary == null){
                callback.onSummaryFailed();
            }
            else{
                callback.onSummaryLoaded(summary);
            }
        }
    }

    // Loads the task instances for persistent tasks
    private void fetchPersistentTasks() {
        // The patient context is read once and reused for the request.
        final PatientContext ctx = getPatientContext();
        if (ctx == null || ctx.getPatient() == null) {
            return;
        }

        // Only a complete listener is attached here, so a failed request leaves taskInstances as
        // it was.
        ToDoWebServiceLocator.getInstance().getNotificationSettings(ctx)
                .setCompleteListener(response -> applyPersistentTasks((GetPersistentTasksServiceResponse) response)).run();
    }

    private void fetchChanges() {
        if (getPatientContext() == null || getPatientContext().getPatient() == null) {
            return;
        }

        OnWebServiceCompleteListener success = new OnWebServiceCompleteListener() {
            public void onChangesComplete(GetToDoChangesServiceResponse response) {
                // Changes start out unviewed and get marked viewed in markChangeViewed
                for (ToDoChange ti : response.getChanges()) {
                    ti.setViewedByUser(false);
                }
                // The response is stored before the listener runs, so getChangesResponse already
                // returns it inside onChangesLoaded.
                setChangesResponse(ToDoFragment.this, response);
                ChangesListener listener = getChangesListener(ToDoFragment.this);
                if (listener != null) {
                    listener.onChangesLoaded(response);
                }
                notifyDataChanged();
            }

            @Override
            public void onWebServiceComplete(Object response) {
                onChangesComplete((GetToDoChangesServiceResponse) response);
            }
        };

        OnWebServiceErrorListener failure = new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException ex) {
                // An empty response replaces null, so after a failure getChangesResponse is
                // non-null.
                setChangesResponse(ToDoFragment.this, new GetToDoChangesServiceResponse());
                ChangesListener listener = getChangesListener(ToDoFragment.this);
                if (listener != null) {
                    listener.onChangesError(ex);
                }
                notifyDataChanged();
            }
        };

        // The two numeric arguments are fixed request parameters passed as they stand.
        ToDoWebServiceLocator.getInstance().getToDoListPage(getPatientContext(),
                5,
                6)
                .setCompleteListener(success)
                .setErrorListener(failure)
                .run();
    }

    private boolean canShowToDo() {
        // Decides whether onCreate fetches persistent tasks.
        return ToDoUtils.canShowPersistentQuestionnaires(getPatientContext());
    }

    public boolean getHasMore(){ return hasMore;}
    public ListEntry getTaskSummary(){ return taskSummary;}
    /**
     * When no response is loaded yet, a new default setting is built on each call.
     */
    public TimeZoneSetting getTimeZoneSetting(){return (toDoResponse != null) ? toDoResponse.getTimeZoneSetting() : new TimeZoneSetting(); }
    /**
     * Returns null when there are no arguments or no context key, and every fetch method then
     * returns early.
     */
    public PatientContext getPatientContext(){
        if(getArguments() != null && getArguments().containsKey("ToDo_PatientContext")){
            return getArguments().getParcelable("ToDo_PatientContext");
        }

        return null;
    }
    public TaskInstanceList getTaskInstances() { return taskInstances; }
    public boolean isIncludeCompleted() { return includeCompleted; }
    public GetToDoChangesServiceResponse getChangesResponse() { return changesResponse; }

    /**
     * False before any loader has started, and true while the latest one is pending or running.
     */
    public boolean isLoading() {
        if (loadTask == null) return false;
        return loadTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    public void notifyDataChanged() {
        if (listener != null) {
            listener.onDataChanged();
        }
    }

    public void refreshChanges() {
        // Clearing the response first makes getChangesResponse return null until the new load
        // finishes.
        if (shouldFetchChanges()) {
            changesResponse = null;
            fetchChanges();
        }
    }

    public void resetAndReload() {
        // Clears the summary and cancels any running loader so its result is not delivered, then
        // fetches again.
        taskSummary = null;
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        fetchToDo();
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // The three interfaces are checked in order, and the exception names the first one the
        // parent lacks.
        Fragment parentFragment = getParentFragment();
        if (!(parentFragment instanceof TaskSummaryListener))
            throw new IllegalArgumentException(parentFragment.toString()
                    + " must implement " + TaskSummaryListener.class.getName());
        listener = (TaskSummaryListener) parentFragment;

        if (!(parentFragment instanceof ChangesListener))
            throw new IllegalArgumentException(parentFragment.toString()
                    + " must implement " + ChangesListener.class.getName());
        changesListener = (ChangesListener) parentFragment;

        if (!(parentFragment instanceof ToDoDataRefreshListener))
            throw new IllegalArgumentException(parentFragment.toString()
                    + " must implement " + ToDoDataRefreshListener.class.getName());
        persistentTasksListener = (ToDoDataRefreshListener) parentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps these loads and their results across configuration changes.
        // The listeners are reassigned on each attach.
        setRetainInstance(true);
        fetchToDo();
        // Changes are fetched only when the tasks feature is visible, and persistent tasks only
        // when canShowToDo allows.
        if (shouldFetchChanges()) {
            fetchChanges();
        }

        if (canShowToDo()) {
            fetchPersistentTasks();
        }

        // The receiver is registered only when a context is available, and onDestroy unregisters
        // it the same way.
        Optional.ofNullable(getContext()).ifPresent(this::registerRefreshReceiver);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancels a running loader so it does not deliver into a destroyed fragment.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        Optional.ofNullable(getContext()).ifPresent(this::unregisterRefreshReceiver);
    }

    @Override
    public void onDetach(){
        super.onDetach();
        // All listeners are cleared; the next attach sets them to the new parent.
        listener = null;
        changesListener = null;
        persistentTasksListener = null;
    }

    @Override
    public void onPause() {
        // Each lifecycle override reports to the instrumentation callbacks before calling super.
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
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


    public void reloadTaskSummary(){
        // Reuses the stored response without a new network request.
        loadTaskSummary(toDoResponse);
    }

    public boolean shouldFetchChanges() {
        PatientContext patientContext = getPatientContext();
        // The same check gates the changes fetch in both onCreate and refreshChanges.
        return patientContext != null && ToDoUtils.canViewTasksFeature(patientContext);
    }

}
