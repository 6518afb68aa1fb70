/*
 * Lists a patient's self-created tasks and lets the user open one for editing, create a new one or
 * delete one. It reports whether anything changed to the fragment that launched it. Data comes
 * from PatientCreatedTasksViewModel: onCreate starts a fetch and observes the returned LiveData,
 * and each TasksResult reaches onChanged, which either fills the adapter or leaves the screen on
 * failure. Row taps arrive through the adapter as onEdit and onDelete. Editing and creating drill
 * down into PatientCreatedTaskFragment with this fragment as target, and an OK result from it
 * triggers a reload.
 */
package com.brivitra.patientengagement.todo.ptcreatedtasks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.ToDoWebServiceLocator;
import com.brivitra.patientengagement.todo.models.DialogResult;
import com.brivitra.patientengagement.todo.models.FrequencyInfo;
import com.brivitra.patientengagement.todo.models.HostType;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;
import com.brivitra.patientengagement.todo.tasks.TaskHostResultListener;

import java.lang.ref.WeakReference;

public class PatientCreatedTasksFragment extends Fragment
        implements Observer<PatientCreatedTasksViewModel.TasksResult>, View.OnClickListener,
        PatientCreatedTasksAdapter.TaskActionListener, TaskHostResultListener {
    private PatientCreatedTasksViewModel viewModel;
    /**
     * Held weakly so this fragment does not keep the host activity reachable after the host goes
     * away.
     */
    private WeakReference<IComponentHost> hostRef;

    private View recyclerContainer;
    private View loadingView;
    private TextView emptyView;
    private View createButton;

    private PatientCreatedTasksAdapter adapter;

    /**
     * Set after a delete or after an OK result from the detail screen, and never cleared; onStop
     * turns it into OK or CANCEL for this fragment's own target.
     */
    private boolean taskChanged;
    /**
     * True between onCreateView and onDestroyView. Data and results can arrive outside that span,
     * and the show methods then do nothing.
     */
    private boolean viewCreated;

    public static PatientCreatedTasksFragment newInstance(PatientContext context) {
        PatientCreatedTasksFragment fragment = new PatientCreatedTasksFragment();

        Bundle arguments = new Bundle();
        // Read back by getPatientContext under the same key; a fragment built without this factory
        // has no patient context and never fetches.
        arguments.putParcelable("ToDo_PatientContext", context);

        fragment.setArguments(arguments);
        return fragment;
    }

    private void showLoading() {
        if (!viewCreated) {
            return;
        }

        recyclerContainer.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        createButton.setVisibility(View.GONE);
    }

    private void showList() {
        if (!viewCreated) {
            return;
        }

        loadingView.setVisibility(View.GONE);
        createButton.setVisibility(View.VISIBLE);

        // Reads the adapter count, so it must run after setTasks or removeItem; removing the last
        // task switches to the empty message.
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerContainer.setVisibility(View.GONE);
        } else {
            recyclerContainer.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEdit(int index) {
        PatientCreatedTask task = adapter.getTask(index);

        if (task!=null) {
            // The detail screen gets a copy from clone() instead of the instance the adapter
            // holds.
            openTask(task.clone());
        }
    }

    @Override
    public void onChanged(PatientCreatedTasksViewModel.TasksResult tasksResult) {
        if (tasksResult != null) {
            if (tasksResult.isFailed()) {
                if (getActivity()!=null) {
                    ToastUtil.makeText(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_LONG).show();
                }
                // getActivity() is checked only for the toast; any failed load closes this screen
                // by popping the back stack.
                getFragmentManager().popBackStack();
            } else {
                adapter.setTasks(tasksResult.getTasks());
                showList();
            }
        }
    }

    private void openTask(PatientCreatedTask task) {
        // Hides this list from accessibility services while the drilldown covers it; onResume sets
        // it back to AUTO.
        getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        Fragment fragment = PatientCreatedTaskFragment.newInstance(getPatientContext(), task);
        // This fragment is a TaskHostResultListener, so making it the target lets the detail
        // screen reach onTaskHostResult, the same way onStop below reaches its own target.
        fragment.setTargetFragment(this, 0);
        // Without a live host the drilldown does not open, and nothing tells the user.
        if (hostRef!=null && hostRef.get()!=null) {
            hostRef.get().launchComponentFragment(fragment, NavigationType.DRILLDOWN);
        }
    }

    @Override
    public void onDelete(final int index) {
        final PatientCreatedTask task = adapter.getTask(index);

        // Asks for confirmation first; the index and task captured here are used unchanged when
        // the user confirms.
        if (task!=null && getPatientContext()!=null) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.wp_todo_patientcreatedtask_delete_title)
                    .setMessage(getContext().getString(R.string.wp_todo_patientcreatedtask_delete_body, task.getTitle()))
                    .setCancelable(true)
                    .setPositiveButton(R.string.wp_todo_patientcreatedtask_delete_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                confirmDelete(index, task);
                            }
                        }
                    })
                    .setNegativeButton(R.string.wp_todo_patientcreatedtask_delete_cancel, null)
                    .show();
        }
    }

    private void confirmDelete(int index, PatientCreatedTask task) {
        // The row is removed before the server answers, so the list updates at once; on failure
        // handleDeleteError refetches to bring the row back.
        adapter.removeItem(index);
        taskChanged = true;
        showList();

        // The captured task is sent with the patient context, and a response whose success is
        // false is handled the same way as a transport error.
        ToDoWebServiceLocator.getInstance().addPatientCreatedTask(getPatientContext(), task)
                .setCompleteListener(new OnWebServiceCompleteListener<SingleWebServiceResponse>() {
                    @Override
                    public void onWebServiceComplete(SingleWebServiceResponse singleWebServiceResponse) {
                        if (singleWebServiceResponse.getSuccess()) {
                            if (getActivity()!=null) {
                                ToastUtil.makeText(getActivity(), R.string.wp_todo_patientcreatedtask_delete_success, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            handleDeleteError();
                        }
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException e) {
                        handleDeleteError();
                    }
                })
            .run();
    }

    private void handleDeleteError() {
        if (getActivity() != null) {
            ToastUtil.makeText(getActivity(), R.string.wp_todo_patientcreatedtask_delete_fail, Toast.LENGTH_LONG).show();
        }
        // Re-fetch the list so the removed item comes back
        viewModel.fetchTasks(getPatientContext());
    }

    @Override
    public void onTaskHostResult(HostType hostType, DialogResult result, Intent intent) {
        // Only an OK from a patient-created-task screen reloads the list; CANCEL or any other host
        // type leaves it as is.
        if (hostType == HostType.PATIENT_CREATED_TASK && result == DialogResult.OK) {
            // Re-fetch the entire list.
            showLoading();
            // fetchTasks feeds the same LiveData that was observed in onCreate, so the new list
            // arrives through onChanged.
            viewModel.fetchTasks(getPatientContext());
            taskChanged = true;
        }
    }

    private PatientContext getPatientContext() {
        // Null when the fragment has no arguments or was not made through newInstance.
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        }

        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity()!=null) {
            getActivity().setTitle(R.string.wp_todo_patientcreatedtasks);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement IComponentHost; attaching to any other context fails at once
        // with a RuntimeException.
        if (!(context instanceof IComponentHost)) {
            throw new RuntimeException(context.toString() + " must implement IComponentHost");
        }
        hostRef = new WeakReference<>((IComponentHost)context);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wp_pct_create_button) {
            // A new task starts with an empty FrequencyInfo and one occurrence, and is opened
            // directly with no clone because nothing else holds it.
            PatientCreatedTask task = new PatientCreatedTask(new FrequencyInfo());
            task.setOccurrences(1);
            openTask(task);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProvider keeps one view model per fragment across configuration changes. The
        // observer is tied to the fragment, not to its view, so it is registered only once here.
        // With no patient context nothing is fetched and the screen stays on loading.
        viewModel = new ViewModelProvider(this).get(PatientCreatedTasksViewModel.class);
        if (getPatientContext()!=null) {
            viewModel.fetchTasks(getPatientContext()).observe(this, this);
        }
        // Created here rather than in onCreateView, so loaded rows survive when the view is
        // rebuilt.
        adapter = new PatientCreatedTasksAdapter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_pct_fragment, container, false);
        recyclerContainer = view.findViewById(R.id.wp_pct_recycler_view_container);

        RecyclerView recyclerView = view.findViewById(R.id.wp_pct_recycler_view);
        createButton = view.findViewById(R.id.wp_pct_create_button);
        loadingView = view.findViewById(R.id.wp_pct_loadingView);
        emptyView = view.findViewById(R.id.wp_pct_emptyView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // Must be set before the show methods below, which return early while it is false.
        viewCreated = true;

        // Background and empty-message colors follow the organization theme only when context,
        // organization and theme are all present; otherwise the layout's own colors stay.
        if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null
                && ContextProvider.get().getContext().getOrganization().getTheme() != null) {
            IPEOrganization org = ContextProvider.get().getContext().getOrganization();
            view.setBackgroundColor(org.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            emptyView.setTextColor(org.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        // A rebuilt view over data that has already loaded goes straight to the list instead of
        // the loading state.
        if (adapter.isLoaded()) {
            showList();
        } else {
            showLoading();
        }

        InstrumentationCallbacks.setOnClickListenerCalled(createButton, this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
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

        if (getActivity()!=null) {
            getActivity().setTitle(R.string.wp_todo_patientcreatedtasks);
            // Undoes the NO_HIDE_DESCENDANTS set in openTask once this screen is back in front.
            getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        }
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
        Fragment target = getTargetFragment();

        // Reports to the fragment that launched this one every time this fragment stops, including
        // stops while the drilldown or another app covers it.
        if (target!=null && target instanceof TaskHostResultListener) {
            if (taskChanged) {
                ((TaskHostResultListener) target).onTaskHostResult(HostType.PATIENT_CREATED_TASK, DialogResult.OK, null);
            } else {
                ((TaskHostResultListener) target).onTaskHostResult(HostType.PATIENT_CREATED_TASK, DialogResult.CANCEL, null);
            }
        }
    }
}
