/*
 * Keeps a medication bucket and the ListEntry model built from it in a fragment that survives
 * configuration changes, and uploads "viewed" logs for task instances. The host fragment creates
 * it and calls setData with the bucket. The task list then reads getFooter and reports on-screen
 * rows through markViewed. Because the instance is retained, the footer and the set of tasks
 * already logged outlive activity recreation.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.ToDoWebServiceLocator;
import com.brivitra.patientengagement.todo.models.FutureTask;
import com.brivitra.patientengagement.todo.models.ListEntry;
import com.brivitra.patientengagement.todo.models.MedicationItem;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TaskInstanceLogInfo;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class MedsBucketRetainedFragment extends Fragment {

    private MedicationItem bucket;
    private ListEntry footer;
    /**
     * Tasks already logged as viewed during this instance's life. Membership uses the elements'
     * own equals and hashCode.
     */
    private HashSet viewedTasks = new HashSet();

    public static MedsBucketRetainedFragment newInstance(PatientContext patientContext) {
        MedsBucketRetainedFragment retainedFragment = new MedsBucketRetainedFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        retainedFragment.setArguments(args);

        return retainedFragment;
    }

    public void setData(MedicationItem bucket, Context context) {
        this.bucket = bucket;

        getFooter().loadItems(getPatientContext(), null, null, null, null, this.bucket.getInstances(), this.bucket.getGroups(), null);

        // The section header is dated by the first instance's due time, or else by the first
        // group's date. With neither, no header is added.
        if (this.bucket.getInstances().size() >= 1) {
            Date scheduledTime = ((TaskInstance) this.bucket.getInstances().get(0)).getDueTime();
            getFooter().addSectionHeader(scheduledTime, SectionHeader.create(scheduledTime, context.getString(R.string.wp_todo_medscoach_footer_warning)));
        } else if (this.bucket.getGroups().size() >= 1) {
            Date scheduledTime = ((FutureTask) this.bucket.getGroups().get(0)).getDate();
            getFooter().addSectionHeader(scheduledTime, SectionHeader.create(scheduledTime, context.getString(R.string.wp_todo_medscoach_footer_warning)));

        }

        getFooter().updateItems(context, getPatientContext());
    }

    public MedicationItem getBucket() { return bucket; }


    public void markViewed(List viewables) {
        // Without a patient nothing is logged and nothing is remembered, so the same tasks can be
        // logged on a later call.
        if (getPatientContext() == null || getPatientContext().getPatient() == null) {
            return;
        }

        List<TaskInstanceLogInfo> viewedLogs = new ArrayList<>();
        // Each element is cast to TaskInstance, so the list must hold only task instances.
        for (TaskInstance task : (List<TaskInstance>)viewables) {
            if (!viewedTasks.contains(task)) {
                // A task is remembered before the request runs, so later calls skip it whatever
                // the request's outcome. A task repeated within one call is logged once.
                viewedTasks.add(task);
                viewedLogs.add(new TaskInstanceLogInfo(task, TaskInstanceLogInfo.LogAction.TASK_INSTANCE_VIEWED));
            }
        }

        // No request is sent when every task was already logged.
        if (viewedLogs.size() >= 1) {
            ToDoWebServiceLocator.getInstance().submitToDoChanges(getPatientContext(), viewedLogs)
                    .setCompleteListener(new OnWebServiceCompleteListener<SingleWebServiceResponse>() {
                        @Override
                        public void onWebServiceComplete(SingleWebServiceResponse result) {
                        }
                    })
                    .setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException e) {

                        }
                    })
                    .run();

        }
    }

    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        } else {
            return null;
        }
    }

    /**
     * Created lazily, so setData and any earlier reader share one instance.
     */
    public ListEntry getFooter() {
        if (footer == null) {
            footer = new ListEntry();
        }

        return footer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps bucket, footer and viewedTasks across configuration
        // changes.
        setRetainInstance(true);
    }    
}
