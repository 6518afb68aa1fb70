/*
 * Shows the medications for one encounter. onCreate reads the encounter context from the
 * arguments, onCreateView finds the views and applies the organization's theme, and onViewCreated
 * starts the request. On success the response decides between an empty-list message and the list
 * with an inpatient warning banner, and a filter notice appears whenever the response reports
 * possible filtering. On failure the hosting context may handle the error; otherwise a toast
 * appears. The adapter is created only during theming, so later steps check it for null.
 */
package com.brivitra.patientengagement.medications.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.MyChartCardView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.medications.MedicationsWebServiceConstants;
import com.brivitra.patientengagement.medications.MedicationsWebServiceLocator;
import com.brivitra.patientengagement.medications.R;
import com.brivitra.patientengagement.medications.models.service.GetEncounterSpecificMedicationsResponse;
import com.brivitra.patientengagement.medications.viewadapters.MedicationsListAdapter;

import java.util.HashMap;
import java.util.Map;

public class EncounterSpecificMedicationsFragment extends Fragment {

    /**
     * Used by both newInstance and getEncounterContextFromArguments; they must share the same key,
     * or the context reads back as null.
     */
    private static final String KEY_ENCOUNTER_CONTEXT = "com.brivitra.patientengagement.medications.fragments.EncounterSpecificMedicationsFragment.KEY_ENCOUNTER_CONTEXT";
    private RecyclerView recyclerView;
    private MyChartTextView emptyListTextView;
    private MedicationsListAdapter adapter;
    private EncounterContext encounterContext;
    private View loadingView;
    private MyChartCardView inpatientMedsWarningView;
    private MyChartTextView careTeamTextView;
    private MyChartCardView filterInfoView;

    /**
     * The context travels in the argument bundle as a Parcelable, so it is restored when the
     * framework recreates the fragment.
     */
    public static EncounterSpecificMedicationsFragment newInstance(EncounterContext encounterContext) {
        EncounterSpecificMedicationsFragment fragment = new EncounterSpecificMedicationsFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is read here, before onCreateView, because both the theming and the request
        // need it.
        encounterContext = getEncounterContextFromArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_med_encounterspecific_list_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.wp_recyclerview);
        // Kept hidden until showMedications has data to display.
        recyclerView.setVisibility(View.GONE);
        emptyListTextView = (MyChartTextView) view.findViewById(R.id.wp_emptylist_textview);
        loadingView = view.findViewById(R.id.wp_loadingview);
        inpatientMedsWarningView = (MyChartCardView) view.findViewById(R.id.wp_warningview_inpatientmeds);
        careTeamTextView = (MyChartTextView) view.findViewById(R.id.wp_warningview_careteam);
        filterInfoView = (MyChartCardView)view.findViewById(R.id.wp_infoview_filter);

        // Without an organization, no theme is applied and setupRecyclerView is never called. The
        // adapter then stays null, and showMedications returns early even after a successful
        // response.
        if (encounterContext != null && encounterContext.getOrganization() != null) {
            IPETheme theme = encounterContext.getOrganization().getTheme();
            setupRecyclerView(theme);
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            inpatientMedsWarningView.setCardBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
            filterInfoView.setCardBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR));
        }
        return view;
    }

    @Override
    public void onPause() {
        // Each lifecycle override only reports to the instrumentation runtime before calling the
        // superclass.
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

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Both listeners hide the loading view as their first step.
        loadingView.setVisibility(View.VISIBLE);
        loadEncounterSpecificMedications(
                encounterContext,
                new OnWebServiceCompleteListener<GetEncounterSpecificMedicationsResponse>() {
                    @Override
                    public void onWebServiceComplete(GetEncounterSpecificMedicationsResponse response) {
                        loadingView.setVisibility(View.GONE);
                        updateMedicationsView(response, encounterContext);
                    }
                },
                new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException failedException) {
                        loadingView.setVisibility(View.GONE);
                        // Only the hosting context is asked to handle the failure here, not the
                        // parent fragment that getComponentHost would prefer. A false return, or
                        // no host at all, falls through to the toast.
                        IComponentHost componentHost = (getContext() instanceof IComponentHost)
                                ? (IComponentHost) getContext()
                                : null;
                        if (componentHost == null || !componentHost.handleWebServiceTaskFailed(failedException)) {
                            showServerErrorToast();
                        }
                    }
                }
        );
    }

    private void setupRecyclerView(IPETheme theme) {
        if (getContext() != null) {
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // The adapter starts from an empty response object and is filled later by
            // updateFromResponse.
            adapter = new MedicationsListAdapter(getContext(), encounterContext, new GetEncounterSpecificMedicationsResponse(), getComponentHost(), this);
            recyclerView.setAdapter(adapter);
            if (theme != null) {
                recyclerView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            }
        }
    }

    private void loadEncounterSpecificMedications(EncounterContext encounterContext,
                                                  OnWebServiceCompleteListener<GetEncounterSpecificMedicationsResponse> completeListener,
                                                  OnWebServiceErrorListener errorListener) {
        // No request is made without an encounter, and in that case neither listener runs.
        if (encounterContext != null && encounterContext.getEncounter() != null) {
            // The encounter's identifier and universal identifier are added as the CSN and UCI
            // parameters, then the listeners are attached and the request runs.
            MedicationsWebServiceLocator.getInstance().getEncounterSpecificMedicationsService(encounterContext)
                    .addParameter(MedicationsWebServiceConstants.CSN_PARAMETER_KEY_FOR_ENCOUNTERSPECIFIC_MEDICATIONS,
                            encounterContext.getEncounter().getIdentifier())
                    .addParameter(MedicationsWebServiceConstants.UCI_PARAMETER_KEY_FOR_ENCOUNTERSPECIFIC_MEDICATIONS,
                            encounterContext.getEncounter().getUniversalIdentifier())
                    .setCompleteListener(completeListener)
                    .setErrorListener(errorListener)
                    .run();
        }
    }

    private void updateMedicationsView(GetEncounterSpecificMedicationsResponse response, EncounterContext encounterContext) {
        // Guards against a response that arrives after the fragment is detached, when getContext
        // returns null.
        if (encounterContext == null || getContext() == null) {
            return;
        }
        // The filter notice depends only on isPossibleFilter, so it can appear beside either the
        // empty message or the list.
        if (response != null && response.isPossibleFilter()) {
            filterInfoView.setVisibility(View.VISIBLE);
        } else {
            // Default to not showing the message about possible filtered meds.
            filterInfoView.setVisibility(View.GONE);
        }
        // A null response counts as empty. For a proxy viewer, the message names the patient by
        // nickname.
        if (response == null || !response.hasAnyMedicationsOrGiven()) {
            if (encounterContext.isPatientProxy() && encounterContext.getPatient() != null) {
                emptyListTextView.setText(getString(R.string.wp_medications_encounterspecific_no_meds_label_proxy, encounterContext.getPatient().getNickname()));
            } else {
                emptyListTextView.setText(getString(R.string.wp_medications_encounterspecific_no_meds_label));
            }
            emptyListTextView.setVisibility(View.VISIBLE);
            return;
        }
        emptyListTextView.setVisibility(View.GONE);
        showMedications(response);
    }

    private void showMedications(GetEncounterSpecificMedicationsResponse response) {
        if (adapter == null || getContext() == null) {
            return;
        }
        // The adapter's data is refreshed first, then notifyDataSetChanged redraws the whole list.
        adapter.updateFromResponse(getContext(), response);
        adapter.notifyDataSetChanged();
        // When only given items exist, hasAnyMedicationsOrGiven is true but hasAnyMedications is
        // false. In that case this method does not show the warning banner and clears the list
        // padding instead.
        if (response.hasAnyMedications()) {
            careTeamTextView.setText(getBannerText());
            inpatientMedsWarningView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setPadding(0,0,0,0);
        }
        recyclerView.setVisibility(View.VISIBLE);
    }

    private IComponentHost getComponentHost() {
        // The parent fragment is preferred over the context, so inside the parent fragment the
        // adapter receives that parent's forwarding host.
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        } else if (getContext() instanceof IComponentHost) {
            return (IComponentHost) getContext();
        }
        return null;
    }

    private EncounterContext getEncounterContextFromArguments() {
        // Returns null when there are no arguments or the key is absent.
        if (getArguments() != null && getArguments().containsKey(KEY_ENCOUNTER_CONTEXT)) {
            return getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
        }
        return null;
    }

    /**
     * Obtains the text to display in the Inpatient Medication Warning banner.
     */
    private String getBannerText() {
        if (encounterContext == null) {
            return "";
        }

        IPEOrganization organization = encounterContext.getOrganization();
        String bannerText = "";
        // Each branch tries the organization's custom string first. It uses the built-in resource
        // when the organization is missing or its string is blank, and the proxy variant passes
        // the nickname as PatientNickname.
        if (encounterContext.isPatientProxy() && encounterContext.getPatient() != null) {
            if (organization != null) {
                Map<String,String> messageVars = new HashMap<>();
                messageVars.put("PatientNickname", encounterContext.getPatient().getNickname());
                bannerText = organization.getCustomString(getContext(), IPEOrganization.OrganizationCustomString.MEDICATIONS_HOSPITAL_ADMISSION_BANNER_PROXY_TEXT, messageVars);
            }
            if (StringUtils.isNullOrWhiteSpace(bannerText)) {
                bannerText = getString(R.string.wp_medications_encounterspecific_administer_warning_label_proxy, encounterContext.getPatient().getNickname());
            }
        } else {
            if (organization != null) {
                bannerText = organization.getCustomString(getContext(), IPEOrganization.OrganizationCustomString.MEDICATIONS_HOSPITAL_ADMISSION_BANNER_TEXT);
            }
            if (StringUtils.isNullOrWhiteSpace(bannerText)) {
                bannerText = getString(R.string.wp_medications_encounterspecific_administer_warning_label);
            }
        }
        return bannerText;
    }

    private void showServerErrorToast() {
        // Skipped when detached, because a toast needs a context.
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }
}
