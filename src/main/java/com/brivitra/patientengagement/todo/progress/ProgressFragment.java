/*
 * Loads task progress for three time ranges through parallel web service calls and keeps the
 * results across configuration changes as a retained fragment. refresh clears the cached responses
 * and requests every range; each callback stores a response (an empty one plus an error message on
 * failure), increments a shared completion count, and tells the parent's ProgressListener whether
 * all three have now finished. The parent must also implement ProgressDataProvider, which supplies
 * the per-type task counts read back through getTaskCount. The tables are created in onCreate, so
 * refresh and the getters need onCreate to have run first.
 */
package com.brivitra.patientengagement.todo.progress;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.ToDoWebServiceLocator;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.service.GetProgressServiceResponse;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.util.Date;
import java.util.Hashtable;

/**
 * Retained Fragment for loading To Do Task Progress information for the Progress Screen.
 *
 */
public class ProgressFragment extends Fragment {
    /**
     * Last response per range; a failed range holds an empty response so it still counts as
     * answered.
     */
    private Hashtable<ProgressDetailFragment.ProgressRange, GetProgressServiceResponse> responses;
    /**
     * Pending error message per range, removed when read through consumeError.
     */
    private Hashtable<ProgressDetailFragment.ProgressRange, String> errors;
    private Hashtable<Task.TaskType, Integer> taskCounts;
    private ProgressListener listener;
    /**
     * Set true only when all three ranges finish with no pending error, and set false by any
     * failure or through setLoadInProgress; while it is true, refresh does not request again.
     */
    private boolean loadInProgress;
    /**
     * Requests completed in the current batch, successes and failures alike; 3 means every range
     * has answered.
     */
    private int loadCount;
    private ProgressDataProvider dataProvider;

    public static ProgressFragment newInstance(PatientContext context) {
        ProgressFragment fragment = new ProgressFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", context);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Issues a request only when the patient context permits viewing tasks or patient-created
     * tasks; otherwise none of the three ranges is requested, responses stays empty and each
     * refresh tries again.
     */
    private void requestProgress(final ProgressDetailFragment.ProgressRange range) {
        PatientContext context = getPatientContext();
        if (ToDoUtils.canViewTasksFeature(context) || ToDoUtils.canViewPatientCreatedTasks(context)) {
            // Today's date in server format is sent with the range's day count, for example 6 for
            // LAST_WEEK.
            String date = DateUtil.getDateString(new Date(), DateUtil.DateFormatStyle.SERVER_DATE);
            ToDoWebServiceLocator.getInstance().getToDoListByType(context, range.getDaysForProgressRange(), date).
                    setCompleteListener(new OnWebServiceCompleteListener<GetProgressServiceResponse>() {
                        @Override
                        public void onWebServiceComplete(GetProgressServiceResponse response) {
                            // Results arriving after the fragment is removed or detached are
                            // dropped without touching state.
                            if (isUnavailable()) {
                                return;
                            }

                            responses.put(range, response);
                            loadCount++;
                            boolean allLoaded = loadCount == 3;
                            // For example, when two ranges have already answered and this is the
                            // third, allLoaded becomes true, and the flag is set only if no error
                            // is still waiting to be consumed.
                            if (allLoaded && errors.isEmpty()) {
                                loadInProgress = true;
                            }
                            if (listener != null) {
                                listener.onRangeLoaded(allLoaded, range);
                            }
                        }
                    }).setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException exception) {
                            if (isUnavailable()) {
                                return;
                            }
                            // A failure stores an empty response and an error message, clears the
                            // flag and still counts toward the three.
                            responses.put(range, new GetProgressServiceResponse());
                            errors.put(range, getString(R.string.wp_todo_progress_error_loading_task_data));
                            loadInProgress = false;
                            loadCount++;
                            boolean allLoaded = loadCount == 3;
                            if (listener != null) {
                                listener.onRangeFailed(allLoaded, range);
                            }
                        }
                    }).run();
        }
    }

    private boolean isUnavailable() {
        return isRemoving() || isDetached() || !isAdded();
    }

    /**
     * Fills in 0 for each task type missing from the provider's table, so getTaskCount can unbox a
     * value for any type.
     */
    private void loadTaskCounts() {
        taskCounts = dataProvider.getTaskCounts();
        for (Task.TaskType taskType : Task.TaskType.values()) {
            if (!taskCounts.containsKey(taskType)) {
                taskCounts.put(taskType, 0);
            }
        }
    }

    public GetProgressServiceResponse getResponse(ProgressDetailFragment.ProgressRange range) {
        // Returns null for a range that has not answered yet in the current batch.
        return responses.containsKey(range) ? responses.get(range) : null;
    }

    public boolean isLoadInProgress() {
        return loadInProgress;
    }

    public PatientContext getPatientContext() {
        PatientContext context = null;
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            context = getArguments().getParcelable("ToDo_PatientContext");
        }

        return context;
    }

    public int getTaskCount(Task.TaskType taskType) {
        return taskCounts.get(taskType);
    }

    /**
     * Starts a new batch when nothing is cached, or when the last batch is complete (loadCount at
     * least 3) and the flag is false, as after a failure; task counts are reloaded on every call.
     */
    public void refresh() {
        if (responses.isEmpty() || (!loadInProgress && loadCount >= 3)) {
            responses.clear();
            loadCount = 0;

            requestProgress(ProgressDetailFragment.ProgressRange.LAST_WEEK);
            requestProgress(ProgressDetailFragment.ProgressRange.LAST_MONTH);
            requestProgress(ProgressDetailFragment.ProgressRange.LAST_THREE_MONTHS);
        }

        loadTaskCounts();
    }

    public void setLoadInProgress(boolean loading) {
        loadInProgress = loading;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The parent must implement both ProgressListener and ProgressDataProvider; a missing
        // interface throws IllegalArgumentException.
        Fragment parent = this.getParentFragment();
        if (!(parent instanceof ProgressListener)) {
            throw new IllegalArgumentException(parent.toString() + " must implement " + ProgressListener.class.getName());
        }
        listener = (ProgressListener) parent;

        if (!(parent instanceof ProgressDataProvider)) {
            throw new IllegalArgumentException(parent.toString() + " must implement " + ProgressDataProvider.class.getName());
        }
        dataProvider = (ProgressDataProvider) parent;
    }

    /**
     * Returns and removes the error for the range, so each message is handed out once; null when
     * none is stored.
     */
    public String consumeError(ProgressDetailFragment.ProgressRange range) {
        if (errors.containsKey(range)) {
            String ret = errors.get(range);
            errors.remove(range);
            return ret;
        }

        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps responses and errors across configuration changes;
        // onDestroy clears both tables and sets them to null.
        setRetainInstance(true);
        errors = new Hashtable<>();
        responses = new Hashtable<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        errors.clear();
        errors = null;
        responses.clear();
        responses = null;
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

    public interface ProgressListener {
        void onRangeFailed(boolean isAllRangesLoaded, ProgressDetailFragment.ProgressRange range);

        void onRangeLoaded(boolean isAllRangesLoaded, ProgressDetailFragment.ProgressRange range);
    }

    public interface ProgressDataProvider {
        Hashtable getTaskCounts();
    }

}
