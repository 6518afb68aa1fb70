/*
 * Shows the details of one inpatient task event. newInstance stores an encounter context and the
 * event as arguments, and onViewCreated reads them back, installs a TaskDetailsAdapter in the
 * recycler view and requests the task details from InpatientEventServices. A successful reply is
 * pushed into the adapter and hides both the loading indicator and the error label. A missing
 * reply or a service error first goes to the host, which can handle it, and otherwise a generic
 * server-error label is shown. When a provider is picked in the adapter, it calls back through
 * onProviderSelected, which opens that provider's bio from the care team component as an
 * information popover.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ICareTeamComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.happeningsoon.InpatientEventServices;
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.InpatientProviderEventHandler;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientTaskEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEvent;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsProvider;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientTaskEventDetails;

public class TaskDetailsFragment extends Fragment implements InpatientProviderEventHandler {
    
    /**
     * Argument keys shared by newInstance, which writes them, and onViewCreated, which reads them;
     * if the two sides disagree, both fields come back null.
     */
    private static final String ENCOUNTER_CONTEXT_KEY = ".happeningSoon.TaskDetailsFragment#EncounterContext";
    private static final String EVENT_KEY = ".happeningSoon.TaskDetailsFragment#Event";
    
    /**
     * Host captured in onAttach; it sets the title, launches the provider bio fragment and decides
     * whether a load failure was already handled.
     */
    private IComponentHost componentHost;
    /**
     * Filled from the arguments in onViewCreated, so both encounterContext and event are null
     * until the view has been created.
     */
    private EncounterContext encounterContext;
    private InpatientEvent event;
    /**
     * View references found in onViewCreated; every show/hide helper below assumes they are
     * already assigned.
     */
    private RecyclerView recyclerView;
    private View loadingIndicator;
    private MyChartTextView errorLabel;
    
    public TaskDetailsFragment() {
    }
    
    /**
     * Inputs travel in the arguments bundle rather than through a constructor, so a fragment that
     * Android recreates with the empty constructor still gets them back.
     */
    public static TaskDetailsFragment newInstance(EncounterContext encounterContext, InpatientEvent event) {
        TaskDetailsFragment fragment = new TaskDetailsFragment();
        
        Bundle args = new Bundle();
        args.putParcelable(ENCOUNTER_CONTEXT_KEY, encounterContext);
        args.putParcelable(EVENT_KEY, event);
        
        fragment.setArguments(args);
        return fragment;
    }
    
    private void hideLoadingIndicator() {
        loadingIndicator.setVisibility(View.GONE);
    }
    
    /**
     * The care team component is looked up at call time. If it is not registered, or it returns no
     * bio fragment, the selection does nothing. Otherwise the provider's ID and name are passed
     * along with the current encounter context.
     */
    private void showProviderBio(InpatientEventDetailsProvider provider) {
        ICareTeamComponentAPI careTeamAPI =
                ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
        if (careTeamAPI != null) {
            Fragment providerBio = careTeamAPI.getProviderBioFragment(encounterContext, provider.getProviderID(), provider.getName());
            if (providerBio != null) {
                componentHost.launchComponentFragment(providerBio, NavigationType.INFORMATION_POPOVER);
            }
        }
    }
    
    /**
     * The adapter is updated only when it is a TaskDetailsAdapter, which onViewCreated installs.
     * Both indicators are hidden in every case, so the loading state ends even if the adapter was
     * not updated.
     */
    private void showDetails(GetInpatientTaskEventDetailsResponse response) {
        if (recyclerView.getAdapter() != null) {
            if (recyclerView.getAdapter() instanceof TaskDetailsAdapter) {
                InpatientTaskEventDetails eventDetails = response.getEventDetails();
                ((TaskDetailsAdapter) recyclerView.getAdapter()).setTaskDetails(eventDetails);
            }
        }
        
        hideLoadingIndicator();
        hideErrorLabel();
    }
    
    private void hideErrorLabel() {
        errorLabel.setVisibility(View.GONE);
    }
    
    /**
     * Reached from TaskDetailsAdapter, which was given this fragment as its provider event handler
     * in onViewCreated.
     */
    @Override
    public void onProviderSelected(InpatientEventDetailsProvider provider) {
        showProviderBio(provider);
    }
    
    /**
     * The loading indicator is shown first. A request is sent only when the encounter context, its
     * encounter and the event are all present; otherwise the method ends there.
     */
    private void loadDetails() {
        showLoadingIndicator();
        if (encounterContext != null && event != null && encounterContext.getEncounter() != null) {
            // The encounter's identifier and universal identifier are sent as csn and hspAcctID,
            // together with the event's ID.
            String csn = encounterContext.getEncounter()
                                         .getIdentifier();
            String hspAcctID = encounterContext.getEncounter()
                                               .getUniversalIdentifier();
            InpatientEventServices.getInstance()
                                  .getTaskEventDetails(encounterContext, csn, hspAcctID, event.getID())
                                  .setCompleteListener(new OnWebServiceCompleteListener<GetInpatientTaskEventDetailsResponse>() {
                                      @Override
                                      public void onWebServiceComplete(GetInpatientTaskEventDetailsResponse response) {
                                          // A null reply, or a reply without event details, is
                                          // treated as a failure. Null is passed as the exception
                                          // because there is no service error to report.
                                          if (response == null || response.getEventDetails() == null) {
                                              if (getContext() != null) {
                                                  handleLoadFailure(null);
                                              }
                                              return;
                                          }
                                          
                                          showDetails(response);
                                      }
                                  })
                                  .setErrorListener(new OnWebServiceErrorListener() {
                                      @Override
                                      public void onWebServiceError(WebServiceFailedException e) {
                                          // Like the complete path, the failure is only reported
                                          // while the fragment still has a context.
                                          if (getContext() != null) {
                                              handleLoadFailure(e);
                                          }
                                      }
                                  })
                                  .run();
        }
    }
    
    /**
     * The host gets the first chance to deal with the failure, including the null case from an
     * empty reply. The fragment shows its own error label only when handleWebServiceTaskFailed
     * returns false.
     */
    private void handleLoadFailure(WebServiceFailedException e) {
        hideLoadingIndicator();
        if (!componentHost.handleWebServiceTaskFailed(e)) {
            showErrorLabel();
        }
    }
    
    /**
     * The label is made visible even without a context, but its text is set only while a context
     * is available to resolve the string.
     */
    private void showErrorLabel() {
        errorLabel.setVisibility(View.VISIBLE);
        if (getContext() != null) {
            errorLabel.setText(getContext().getString(R.string.wp_generic_servererror));
        }
    }
    
    private void showLoadingIndicator() {
        loadingIndicator.setVisibility(View.VISIBLE);
    }
    
    /**
     * Fails fast when the context is not an IComponentHost, because the failure and provider-bio
     * paths call componentHost without checking it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost) context;
        } else {
            throw new IllegalStateException("TaskDetailsFragment requires a component host");
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.brivitra.patientengagement.happeningsoon.R.layout.timeline_task_details_fragment, container, false);
    }
    
    /**
     * Each lifecycle override reports to the instrumentation callbacks before calling the
     * superclass.
     */
    @Override
    public void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }
    
    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
        // The title is reapplied every time the fragment resumes, as long as it is attached to
        // both a host and a context.
        if (componentHost != null) {
            if (getContext() != null) {
                componentHost.setComponentTitle(getContext().getString(com.brivitra.patientengagement.happeningsoon.R.string.wp_happening_soon_details_view_title));
            }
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
    
    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        // When an organization is present, the root background takes that organization's branded
        // background color.
        Bundle args = getArguments();
        if (args != null) {
            encounterContext = args.getParcelable(ENCOUNTER_CONTEXT_KEY);
            event = args.getParcelable(EVENT_KEY);
            
            if (encounterContext.getOrganization() != null) {
                root.setBackgroundColor(encounterContext.getOrganization()
                                                        .getTheme()
                                                        .getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            }
        }
        
        // These lookups must happen before loadDetails, because its show/hide helpers touch these
        // views right away.
        loadingIndicator = root.findViewById(com.brivitra.patientengagement.happeningsoon.R.id.timeline_event_details_loading_indicator);
        recyclerView = root.findViewById(com.brivitra.patientengagement.happeningsoon.R.id.timeline_event_details_recyclerview);
        errorLabel = root.findViewById(com.brivitra.patientengagement.happeningsoon.R.id.timeline_event_details_error_label);
    
        // The adapter starts with the event and receives this fragment as its provider handler;
        // the fetched details are added to it later by showDetails.
        TaskDetailsAdapter taskDetailsAdapter = new TaskDetailsAdapter(encounterContext, getContext(), event, this);
        recyclerView.setAdapter(taskDetailsAdapter);
        
        loadDetails();
    }
}
