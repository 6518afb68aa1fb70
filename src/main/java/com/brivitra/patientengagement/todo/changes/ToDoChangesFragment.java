package com.brivitra.patientengagement.todo.changes;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ToDoChange;
import com.brivitra.patientengagement.todo.models.service.GetToDoChangesServiceResponse;
import com.brivitra.patientengagement.todo.tasks.ToDoComponentHostFragment;
import com.brivitra.patientengagement.todo.tasks.ToDoFragment;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.util.List;

public class ToDoChangesFragment extends Fragment implements ToDoFragment.ChangesListener, ToDoChangesAdapter.ToDoChangeClickListener {

    private RecyclerView recyclerView;
    private View loadingView;
    private View noChangesView;
    private View errorView;
    private ToDoChangesAdapter adapter;
    /**
     * Assigned in onAttach. Later methods use it without a null check, so they depend on the
     * attach having succeeded.
     */
    private ChangesHost host;
    /**
     * Set from the last non-null response passed to showChanges. It stays false until such a
     * response arrives.
     */
    private boolean hasTodayChanges;

    /**
     * The patient context is stored in the arguments under the key that getPatientContext reads
     * back, so it survives when the fragment is recreated.
     */
    public static ToDoChangesFragment newInstance(PatientContext patientContext) {
        ToDoChangesFragment toDoChangesFragment = new ToDoChangesFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        toDoChangesFragment.setArguments(args);

        return toDoChangesFragment;
    }

    /**
     * A null response means the data is not loaded yet. The loading view is shown and the adapter
     * is left unchanged.
     */
    private void showChanges(@Nullable GetToDoChangesServiceResponse changesResponse){
        if (changesResponse == null){
            if (loadingView != null){
                loadingView.setVisibility(View.VISIBLE);
            }
            return;
        }
        // The adapter always keeps its information header, so an empty response still leaves one
        // row. The separate no-changes view signals the empty case.
        adapter.populateItems(getContext(),changesResponse);
        if (noChangesView != null){
            // Both a null list and a zero-size list count as empty.
            if (changesResponse.getChanges()!= null && changesResponse.getChanges().size() != 0){
                noChangesView.setVisibility(View.GONE);
            } else {
                noChangesView.setVisibility(View.VISIBLE);
            }
        }
        if (loadingView != null){
            loadingView.setVisibility(View.GONE);
        }
        hasTodayChanges = this.hasChangesToday(changesResponse.getChanges());
    }

    @Override
    public void onChangesLoaded(GetToDoChangesServiceResponse changesResponse) {

        ToDoComponentHostFragment fragment = (ToDoComponentHostFragment) getParentFragment();
        // Clear all to-do notifications once they view their changes.
        if (fragment != null && fragment.getContext() != null) {
            ToDoUtils.invalidateMyChartAlerts(fragment.getContext());
        }

        showChanges(changesResponse);
    }

    @Override
    public void onChangesError(WebServiceFailedException ex) {
        // On failure the loading view is hidden and the error view is shown. The adapter keeps
        // whatever it last displayed.
        if (loadingView != null){
            loadingView.setVisibility(View.GONE);
        }

        if (errorView != null ){
            errorView.setVisibility(View.VISIBLE);
        }

        // A hosting context that implements IComponentHost gets the first chance to handle the
        // failure. The generic server error is shown only when it declines, or when the context is
        // not such a host.
        if (getContext() instanceof IComponentHost) {
            final IComponentHost componentHost = (IComponentHost) getContext();
            if (!componentHost.handleWebServiceTaskFailed(ex)) {
                ToDoUtils.showServerError(getActivity());
            }
        } else {
            ToDoUtils.showServerError(getActivity());
        }
    }

    public boolean getHasTodayChanges() {
        return hasTodayChanges;
    }
    /**
     * A callback for when a change is clicked.
     * @param change change clicked.
     */
    @Override
    public void onToDoChangeClicked(ToDoChange change) {
        // Without a parent fragment the click does nothing.
        ToDoComponentHostFragment fragment = (ToDoComponentHostFragment) getParentFragment();

        if (fragment != null) {
            fragment.setContentImportant(false);

            Fragment changeDetailFragment;
            // Use the web change details view unless the organization lacks support for it.
            if (getPatientContext() == null
                    || getPatientContext().getOrganization() == null
                    || getPatientContext().getOrganization().isFeatureAvailable(SupportedFeature.MOBILE_OPTIMIZED_WEB)
                    && getPatientContext().getOrganization().isFeatureAvailable(SupportedFeature.MO_TO_DO_CHANGE_DETAILS)) {

                IToDoComponentAPI toDoComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
                // When the component API or the context is missing, no detail fragment is made.
                // Neither the transaction nor the host callback then runs.
                if (toDoComponentAPI == null || getContext() == null) {
                    changeDetailFragment = null;
                } else {
                    changeDetailFragment = toDoComponentAPI.getToDoChangeDetailsWebViewFragment(getPatientContext(), getContext(), change.getChangeDat(), change.getChangeId());
                }
            } else {
                changeDetailFragment = ToDoChangeDetailHostFragment.newInstance(getPatientContext(), change, change.isViewedByUser());
            }
            // The detail fragment is added on top of the list in the component frame and pushed on
            // the back stack, so going back returns to the list.
            FragmentManager manager = fragment.getFragmentManager();
            if (changeDetailFragment != null && manager != null) {
                manager.beginTransaction()
                        .add(R.id.wp_component_frame, changeDetailFragment)
                        .addToBackStack(null)
                        .commit();

                // Only opening an unread change notifies the tasks host fragment, which is found
                // by its tag. If that tag resolves to some other type, the notice is skipped.
                if (!change.isViewedByUser()) {
                    // Let the task host fragment know that an unread change was opened
                    Fragment taskHostFragment = manager.findFragmentByTag("ToDo.tasks.ToDoHostFragment");
                    if(taskHostFragment instanceof ToDoComponentHostFragment) {
                        ((ToDoComponentHostFragment) taskHostFragment).onChangeSelected(change);
                    }
                }
                // Runs after every detail fragment that is opened, whether the change was read or
                // not.
                host.onTaskAction(change.getChangeId(), change.getChangeDat());
            }
        }
    }

    /**
     * A method to count the number of unread changes.
     * @return Number of unread changes
     */
    public int getUnreadCount() {
        // Counts from the host's cached response rather than from the adapter's list. Returns 0
        // when there is no response or no changes.
        int count = 0;
        GetToDoChangesServiceResponse response = host.getChangesResponse();
        if (response != null && response.getChanges() != null) {
            for (ToDoChange item : (List<ToDoChange>) response.getChanges()) {
                if (!item.isViewedByUser()) {
                    count++;
                }
            }
        }

        return count;
    }

    public boolean hasChangesToday(List changesArray){
        if (changesArray != null && changesArray.size() != 0){
            for (int i=0;i<changesArray.size();i++){
                if (changesArray.get(i) instanceof ToDoChange){
                    if (DateUtil.isDateToday(((ToDoChange) changesArray.get(i)).getChangeInstant())){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns null when the fragment was created without arguments or without the patient context
     * key.
     */
    private PatientContext getPatientContext(){
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")){
            return getArguments().getParcelable("ToDo_PatientContext");
        }
        return null;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();

        // The parent fragment must implement ChangesHost, or attaching throws.
        if (parent instanceof ChangesHost) {
            host = (ChangesHost) parent;
        } else {
            throw new IllegalArgumentException(parent.toString() + " must implement " + ChangesHost.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance, so a recreated view reuses the same adapter and
        // listener.
        adapter = new ToDoChangesAdapter(getContext(), getPatientContext());
        adapter.setChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_todo_changes_fragment, container, false);

        recyclerView = view.findViewById(R.id.wp_todo_changes_recycler_view);
        loadingView = view.findViewById(R.id.Loading_Container);
        errorView = view.findViewById(R.id.wp_error_view);
        noChangesView = view.findViewById(R.id.wp_no_todo_changes);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Without the tasks feature no data is shown, and the empty state is displayed directly.
        if(ToDoUtils.canViewTasksFeature(getPatientContext())) {
            showChanges(host.getChangesResponse());
        } else {
            loadingView.setVisibility(View.GONE);
            noChangesView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onPause() {
        // Each lifecycle hook reports to the instrumentation library before calling through to
        // super.
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();

        // Re-applies the host's cached response on each resume, so the list reflects what the host
        // holds now.
        if (host.getChangesResponse() != null) {
            adapter.populateItems(getContext(), host.getChangesResponse());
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
    }

    /**
     * The host of this fragment must implement this interface. It provides the changes response and handles selected changes.
     */
    public interface ChangesHost {

        /**
         * Returns the changes response for this fragment to display.
         */
        GetToDoChangesServiceResponse getChangesResponse();

        /**
         * Callback method for when a change is selected and its detail view has been opened.
         * @param toDoTaskId The identifier of task the change is related to
         * @param instanceId Unique instance id of the change
         */
        void onTaskAction(String toDoTaskId, String instanceId);
    }
}
