/*
 * Shows one inpatient medication-administration event. It reads the encounter and event from its
 * arguments, installs a MedAdminDetailsAdapter with no details, then requests the details and
 * hands the response to the adapter. onAttach stores the component host before onViewCreated runs,
 * and the adapter, failure handling and provider-bio navigation all use that host. Web-service
 * callbacks go through the static deliverResponse and deliverFailure. These either swap in the
 * details, or hide the loading indicator and let the host or an error label report the failure.
 * Provider selections from the medication rows return through onProviderSelected and open the
 * care-team bio as a popover.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientMedAdminEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEvent;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsProvider;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientMedAdminEventDetails;

public class MedAdminDetailsFragment extends androidx.fragment.app.Fragment implements InpatientProviderEventHandler {

    //region Member Variables
    private InpatientEvent event;
    private EncounterContext encounterContext;
    private View loadingIndicator;
    private MyChartTextView errorLabel;
    private RecyclerView recyclerView;
    private IComponentHost componentHost;
    //endregion

    private static final String EncounterContextBundleParam = ".happeningSoon.MedAdminDetailsFragment#EncounterContext";
    private static final String EventBundleParam = ".happeningSoon.MedAdminDetailsFragment#Event";

    /**
     * The values go into the arguments Bundle, so the fragment can read them again when the system
     * recreates it.
     */
    public static MedAdminDetailsFragment newInstance(EncounterContext context, InpatientEvent event) {
        MedAdminDetailsFragment fragment = new MedAdminDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EncounterContextBundleParam, context);
        bundle.putParcelable(EventBundleParam, event);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            encounterContext = args.getParcelable(EncounterContextBundleParam);
            event = (InpatientEvent) args.getParcelable(EventBundleParam);
            // encounterContext is dereferenced here without a null check, so the arguments are
            // expected to contain it. The background is branded only when it has an organization.
            if (encounterContext.getOrganization() != null) {
                view.setBackgroundColor(encounterContext.getOrganization().getTheme().getBrandedColor(this.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            }
        }
        loadingIndicator = view.findViewById(com.brivitra.patientengagement.happeningsoon.R.id.timeline_med_admin_details_loading_indicator);
        recyclerView = view.findViewById(com.brivitra.patientengagement.happeningsoon.R.id.timeline_med_admin_details_recyclerview);
        errorLabel = view.findViewById(com.brivitra.patientengagement.happeningsoon.R.id.timeline_med_admin_details_error_label);
        // Details start as null, so the list shows only the event header while loading. This
        // fragment acts as the provider listener, and componentHost is already set by onAttach.
        MedAdminDetailsAdapter adapter = new MedAdminDetailsAdapter(encounterContext, null, getContext(), event, this, componentHost, MedAdminDetailsFragment.this);
        recyclerView.setAdapter(adapter);
        // Called after the views are looked up, because showLoading uses loadingIndicator.
        loadDetails();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(com.brivitra.patientengagement.happeningsoon.R.layout.timeline_med_admin_details_fragment, container, false);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not an IComponentHost fails here, before any view is created.
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost) context;
        } else {
            throw new IllegalStateException("MedAdminDetailsFragment requires a component host");
        }
    }

    private void loadDetails() {
        showLoading();
        // A request is sent only when the encounter context, its encounter and the event are all
        // present; otherwise nothing runs after showLoading.
        if (encounterContext != null && event != null && encounterContext.getEncounter() != null) {
            // csn and deptId are the encounter's identifier and universal identifier, sent
            // together with the event ID.
            String csn = encounterContext.getEncounter().getIdentifier();
            String deptId = encounterContext.getEncounter().getUniversalIdentifier();
            InpatientEventServices.getInstance().getMedAdminEventDetails(encounterContext, csn, deptId, event.getID()).setCompleteListener(new OnWebServiceCompleteListener() {
                @Override
                public void onWebServiceComplete(Object result) {
                    GetInpatientMedAdminEventDetailsResponse response = (GetInpatientMedAdminEventDetailsResponse) result;
                    // A missing response or missing event details counts as a failure with no
                    // exception. That path reports only while the fragment still has a context.
                    if (response != null && response.getEventDetails() != null) {
                        deliverResponse(MedAdminDetailsFragment.this, response);
                    } else {
                        if (getContext() != null) {
                            deliverFailure(MedAdminDetailsFragment.this, null);
                        }
                    }
                }
            }).setErrorListener(new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException ex) {
                    // Like the null-response path, this runs only while the fragment is attached.
                    if (getContext() != null) {
                        deliverFailure(MedAdminDetailsFragment.this, ex);
                    }
                }
            }).run();
        }
    }

    private void showLoading() {
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingIndicator.setVisibility(View.GONE);
    }

    private void showErrorMessage() {
        errorLabel.setVisibility(View.VISIBLE);
        if (getContext() != null) {
            errorLabel.setText(getContext().getString(R.string.wp_generic_servererror));
        }
    }

    private void hideErrorLabel() {
        errorLabel.setVisibility(View.GONE);
    }

    /**
     * ex is null on the empty-response path. The host gets the first chance to handle the failure,
     * and the generic server-error text appears only when the host returns false.
     */
    private void handleFailure(WebServiceFailedException ex) {
        hideLoading();
        if (!componentHost.handleWebServiceTaskFailed(ex)) {
            showErrorMessage();
        }
    }

    /**
     * Only a MedAdminDetailsAdapter receives the details. The loading and error indicators are
     * hidden even when response is null.
     */
    private void handleResponse(GetInpatientMedAdminEventDetailsResponse response) {
        if (response != null) {
            InpatientMedAdminEventDetails details = response.getEventDetails();
            if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof MedAdminDetailsAdapter) {
                ((MedAdminDetailsAdapter) recyclerView.getAdapter()).setDetails(details);
            }
        }
        hideLoading();
        hideErrorLabel();
    }

    /**
     * Static entry points that take the fragment explicitly; the anonymous listeners in
     * loadDetails pass MedAdminDetailsFragment.this.
     */
    public static void deliverResponse(MedAdminDetailsFragment fragment, GetInpatientMedAdminEventDetailsResponse response) {
        fragment.handleResponse(response);
    }

    public static void deliverFailure(MedAdminDetailsFragment fragment, WebServiceFailedException ex) {
        fragment.handleFailure(ex);
    }

    /**
     * Reached from the medication rows through the providerListener handed to the adapter.
     */
    @Override
    public void onProviderSelected(InpatientEventDetailsProvider provider) {
        showProviderBio(provider);
    }

    private void showProviderBio(InpatientEventDetailsProvider provider) {
        // When no care-team API is registered, or it returns no fragment, the selection does
        // nothing.
        ICareTeamComponentAPI careTeamAPI = (ICareTeamComponentAPI) ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
        if (careTeamAPI != null) {
            Fragment fragment = careTeamAPI.getProviderBioFragment(encounterContext, provider.getProviderID(), provider.getName());
            if (fragment != null) {
                componentHost.launchComponentFragment(fragment, NavigationType.INFORMATION_POPOVER);
            }
        }
    }

    @Override
    public void onResume() {
        // Each lifecycle override reports to the instrumentation callbacks before calling super.
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
        // The title is set again on every resume, provided the host and context are present.
        if (componentHost != null && getContext() != null) {
            componentHost.setComponentTitle(getContext().getString(com.brivitra.patientengagement.happeningsoon.R.string.wp_happening_soon_details_view_title));
        }
    }

    @Override
    public void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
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
}
