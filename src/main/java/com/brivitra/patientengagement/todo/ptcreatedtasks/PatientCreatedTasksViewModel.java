package com.brivitra.patientengagement.todo.ptcreatedtasks;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.component.ToDoWebServiceLocator;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.brivitra.patientengagement.todo.models.service.GetPatientCreatedTasksServiceResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PatientCreatedTasksViewModel extends ViewModel {

    /**
     * Lets fetchTasks run against any source that reports back through these two listeners, such
     * as a stub.
     */
    public interface TaskService {
        void requestTasks(PatientContext patientContext,
                          OnWebServiceCompleteListener<GetPatientCreatedTasksServiceResponse> completeListener,
                          OnWebServiceErrorListener errorListener);
    }

    public class DefaultTaskService implements TaskService {

        @Override
        public void requestTasks(PatientContext patientContext,
                                 OnWebServiceCompleteListener<GetPatientCreatedTasksServiceResponse> completeListener,
                                 OnWebServiceErrorListener errorListener) {
            ToDoWebServiceLocator.getInstance().getCompletedToDoTasks(patientContext)
                    .setCompleteListener(completeListener)
                    .setErrorListener(errorListener)
                    .run();
        }
    }

    /**
     * Holds either a task list with failed false, or failed true with a null list; onChanged
     * checks isFailed first.
     */
    public class TasksResult {
        private List<PatientCreatedTask> tasks;
        private boolean failed;

        public TasksResult(List<PatientCreatedTask> tasks) {
            this.tasks = tasks;
        }
        public TasksResult(boolean failed) {
            this.failed = failed;
        }

        public List<PatientCreatedTask> getTasks() {
            return tasks;
        }

        public boolean isFailed() {
            return failed;
        }
    }

    private MutableLiveData<TasksResult> tasks;

    private void requestTasks(PatientContext context, TaskService taskService) {
        taskService.requestTasks(context,
                new OnWebServiceCompleteListener<GetPatientCreatedTasksServiceResponse>() {
                    @Override
                    public void onWebServiceComplete(GetPatientCreatedTasksServiceResponse response) {
                        // setValue, both in deliverTasks and in the error branch, requires these
                        // callbacks to run on the main thread.
                        deliverTasks(response.getTasks());
                    }
                }, new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException e) {
                        tasks.setValue(new TasksResult(true));
                    }
                });
    }

    public LiveData<TasksResult> fetchTasks(PatientContext context) {
        return fetchTasks(context, new DefaultTaskService());
    }

    public LiveData<TasksResult> fetchTasks(PatientContext context, TaskService taskService) {
        if (tasks == null) {
            tasks = new MutableLiveData<>();
        }

        requestTasks(context, taskService);

        return tasks;
    }

    private void deliverTasks(List<PatientCreatedTask> taskList) {
        if (tasks==null) {
            tasks = new MutableLiveData<>();
        }
        // A missing list becomes an empty one, so the adapter counts as loaded and the screen
        // shows its empty message.
        if (taskList == null) {
            taskList = new ArrayList<>();
        }

        // Sorts in place by due time of day, earliest first, with tasks that lack FrequencyInfo
        // placed last. For example, due times 28800 and 32400 seconds keep that order, and two
        // tasks due at 28800 titled "walk" and "Bike" put Bike first because case is ignored.
        // Collections.sort is stable, so complete ties keep the server's order.
        Collections.sort(taskList, new Comparator<PatientCreatedTask>() {
            @Override
            public int compare(PatientCreatedTask lhs, PatientCreatedTask rhs) {
                // Equal tasks compare as 0 before any field is read.
                if (lhs.equals(rhs)) {
                    return 0;
                }

                if (rhs.getFrequencyInfo() == null) {
                    return lhs.getFrequencyInfo() == null ? 0 : -1;
                }

                if (lhs.getFrequencyInfo() == null) {
                    return 1;
                }

                int dueCompare = Integer.compare(lhs.getFrequencyInfo().getDueTimeInSeconds(),
                        rhs.getFrequencyInfo().getDueTimeInSeconds());

                // Titles break ties only when both are present; otherwise the pair counts as
                // equal.
                if (dueCompare == 0 && lhs.getTitle()!=null && rhs.getTitle()!=null) {
                    return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
                }

                return dueCompare;
            }
        });

        tasks.setValue(new TasksResult(taskList));
    }
}
