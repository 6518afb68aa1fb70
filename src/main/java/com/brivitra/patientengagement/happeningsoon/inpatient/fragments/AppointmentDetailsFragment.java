/*
 * Shows the details of one inpatient event as a list. newInstance stores the encounter context and
 * event in the arguments. onAttach requires the hosting context to be an IComponentHost.
 * onViewCreated reads the arguments back, builds an InpatientEventDetailsAdapter and calls
 * loadDetails, which starts a web request chosen by the event type. A response with details goes
 * to the adapter and clears the loading and error views; an empty response or an error goes to
 * showLoadFailure. The fragment is also the adapter's provider handler, so a tapped provider
 * returns through onProviderSelected and opens a bio popover.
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
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientAppointmentEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientSurgeryEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEvent;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsProvider;

public class AppointmentDetailsFragment extends Fragment implements InpatientProviderEventHandler {

    /**
     * Argument keys: newInstance writes under these and onViewCreated reads under the same ones,
     * so the two must stay in step.
     */
    private static final String KEY_ENCOUNTER_CONTEXT = ".happeningSoon.AppointmentDetailsFragment#EncounterContext";
    private static final String KEY_EVENT = ".happeningSoon.AppointmentDetailsFragment#Event";

    /**
     * encounterContext and event come from the arguments in onViewCreated, and the three views are
     * found there as well, so none of them is set before the view exists.
     */
    private EncounterContext encounterContext;
    private InpatientEvent event;
    private View loadingIndicator;
    private MyChartTextView errorLabel;
    private RecyclerView recyclerView;
    /**
     * Set in onAttach, which throws rather than leave it null. It serves failure handling, the
     * title and launching the bio popover.
     */
    private IComponentHost componentHost;

    /**
     * Both values go into the arguments bundle as parcelables rather than into fields, so the
     * framework can restore them when it recreates the fragment.
     */
    public static Fragment newInstance(EncounterContext encounterContext, InpatientEvent event) {
        AppointmentDetailsFragment fragment = new AppointmentDetailsFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        arguments.putParcelable(KEY_EVENT, event);
        fragment.setArguments(arguments);
        return fragment;
    }
    
    private void hideLoadingIndicator() {
        loadingIndicator.setVisibility(View.GONE);
    }

    /**
     * Does nothing if the care team component API isn't registered or returns no fragment.
     * Otherwise the bio fragment for the provider's ID and name is launched through the host as an
     * information popover.
     */
    private void openProviderBio(InpatientEventDetailsProvider provider) {
        ICareTeamComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
        if(api != null) {
            Fragment fragment = api.getProviderBioFragment(encounterContext, provider.getProviderID(), provider.getName());
            if (fragment != null) {
                componentHost.launchComponentFragment(fragment, NavigationType.INFORMATION_POPOVER);
            }
        }
    }

    /**
     * The adapter is updated only when it is the details adapter set in onViewCreated; the loading
     * indicator and error label are hidden either way.
     */
    private void handleAppointmentResponse(GetInpatientAppointmentEventDetailsResponse response) {
        if (recyclerView.getAdapter()!= null && recyclerView.getAdapter() instanceof InpatientEventDetailsAdapter) {
            InpatientEventDetailsAdapter adapter = (InpatientEventDetailsAdapter) recyclerView.getAdapter();
            adapter.setAppointmentDetails(response.getEventDetails());
        }
        hideLoadingAndError();
    }

    /**
     * Same flow as handleAppointmentResponse, but feeds the adapter's surgery setter.
     */
    private void handleSurgeryResponse(GetInpatientSurgeryEventDetailsResponse response) {
        if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof InpatientEventDetailsAdapter) {
            InpatientEventDetailsAdapter adapter = (InpatientEventDetailsAdapter) recyclerView.getAdapter();
            adapter.setSurgeryDetails(response.getEventDetails());
        }
        hideLoadingAndError();
    }

    private void hideLoadingAndError() {
        hideLoadingIndicator();
        hideErrorLabel();
    }

    private void hideErrorLabel() {
        errorLabel.setVisibility(View.GONE);
    }

    /**
     * Used for a response that arrived without event details, so there is no exception to pass and
     * the host receives null.
     */
    private void showLoadFailure() {
        showLoadFailure(null);
    }

    /**
     * Hides the spinner first, then asks the host whether it dealt with the failure. Only a false
     * result shows the local error label.
     */
    private void showLoadFailure(WebServiceFailedException ex) {
        hideLoadingIndicator();
        boolean handled = componentHost
                .handleWebServiceTaskFailed(ex);
        if (!handled) {
            showErrorLabel();
        }
    }

    /**
     * The label is made visible before the context check, so without a context it shows whatever
     * text it already had.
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
     * No request is made for this event type. Loading just ends, leaving only the rows the adapter
     * built at construction.
     */
    private void finishHovLoad() {
        hideLoadingAndError();
    }

    /**
     * If there is no encounter or no event, no request starts and the spinner set here stays
     * visible. The failure paths check getContext() so that a callback arriving after detach does
     * not touch views or resources.
     */
    private void loadDetails() {
        showLoadingIndicator();
        if (encounterContext.getEncounter() != null && event != null) {
            // Both encounter identifiers and the event's ID are sent with each request.
            String anonymousCsn = encounterContext.getEncounter().getIdentifier();
            String universalId = encounterContext.getEncounter().getUniversalIdentifier();
            switch (event.getType()) {
                case APPOINTMENT:
                    InpatientEventServices.getInstance().getAppointmentEventDetails(encounterContext, anonymousCsn, universalId, event.getID())
                        .setCompleteListener(new OnWebServiceCompleteListener<GetInpatientAppointmentEventDetailsResponse>() {
                            @Override
                            public void onWebServiceComplete(GetInpatientAppointmentEventDetailsResponse response) {
                                // A null response, or one without event details, counts as a
                                // failure and is shown with no exception.
                                if (response != null && response.getEventDetails() != null) {
                                    handleAppointmentResponse(response);
                                } else {
                                    if (getContext() != null) {
                                        showLoadFailure();
                                    }
                                }
                            }
                        })
                        .setErrorListener(new OnWebServiceErrorListener() {
                            @Override
                            public void onWebServiceError(WebServiceFailedException ex) {
                                // Like the empty-response path, the context check skips the UI
                                // update once the fragment is detached.
                                if (getContext() != null) {
                                    showLoadFailure(ex);
                                }
                            }
                        }).run();
                    // Returns as soon as the request is started; the result comes back only
                    // through the listeners above.
                    return;
                case SURGERY:
                    InpatientEventServices.getInstance().getSurgeryEventDetails(encounterContext, anonymousCsn, universalId, event.getID())
                            .setCompleteListener(new OnWebServiceCompleteListener<GetInpatientSurgeryEventDetailsResponse>() {
                                @Override
                                public void onWebServiceComplete(GetInpatientSurgeryEventDetailsResponse response) {
                                    if (response != null && response.getEventDetails() != null) {
                                        handleSurgeryResponse(response);
                                    } else {
                                        if (getContext() != null) {
                                            showLoadFailure();
                                        }
                                    }
                                }
                            })
                            .setErrorListener(new OnWebServiceErrorListener() {
                                @Override
                                public void onWebServiceError(WebServiceFailedException ex) {
                                    if (getContext() != null) {
                                        showLoadFailure(ex);
                                    }
                                }
                            }).run();
                    return;
                case HOV_APPOINTMENT:
                    finishHovLoad();
                    return;
            }
        }
    }

    /**
     * Throws IllegalStateException when the activity is not an IComponentHost, so the fragment
     * cannot run without a host to launch popovers and handle failures.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost) context;
        } else {
            throw new IllegalStateException("AppointmentDetailsFragment requires a component host");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.brivitra.patientengagement.happeningsoon.R.layout.timeline_appointment_details_fragment, container, false);
    }

    /**
     * Each lifecycle override reports to the instrumentation callbacks before calling super.
     */
    @Override
    public void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    /**
     * The title is set on every resume, not once, so it is reapplied whenever the fragment becomes
     * active again.
     */
    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
        if (componentHost != null && getContext() != null) {
            componentHost.setComponentTitle(getContext().getString(com.brivitra.patientengagement.happeningsoon.R.string.wp_happening_soon_details_view_title));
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
     * The order matters. The arguments are read first because the adapter and loadDetails need
     * encounterContext and event. The views must be found before loadDetails shows the spinner.
     * The fragment is passed to the adapter twice, as the provider handler and as the fragment for
     * inline education.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            encounterContext = arguments.getParcelable(KEY_ENCOUNTER_CONTEXT);
            event = arguments.getParcelable(KEY_EVENT);
            // The organization's branded background color is applied only when an organization is
            // present; otherwise the layout's own background stays.
            if (encounterContext.getOrganization() != null) {
                view.setBackgroundColor(encounterContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            }
        }

        loadingIndicator = view.findViewById(com.brivitra.patientengagement.happeningsoon.R.id.timeline_event_details_loading_indicator);
        errorLabel = view.findViewById(com.brivitra.patientengagement.happeningsoon.R.id.timeline_event_details_error_label);
        recyclerView = view.findViewById(com.brivitra.patientengagement.happeningsoon.R.id.wp_appointment_details_recyclerview);
        InpatientEventDetailsAdapter adapter = new InpatientEventDetailsAdapter(encounterContext, getContext(), event, this, componentHost, this);
        recyclerView.setAdapter(adapter);
        loadDetails();
    }

    /**
     * Reached from provider rows, which receive this fragment as their listener through the
     * adapter.
     */
    @Override
    public void onProviderSelected(InpatientEventDetailsProvider provider) {
        openProviderBio(provider);
    }
}
