/*
 * Builds a screen explaining the result of the last vaccine query-and-sync: one row per queried
 * organization, an optional registry row, warnings about unreconciled vaccinations or unsupported
 * organizations, and a message chosen by whether the update succeeded. newInstance packs the
 * patient context, status and two flags into the argument bundle. onCreateView inflates the layout
 * and looks up the views, then populateViews reads those arguments into fields and runs text
 * binding, row building and theme coloring in that order. A close listener may be set before or
 * after the view exists; one set earlier is held until onCreateView attaches it.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.QueryAndSyncInfo;
import com.brivitra.patientengagement.infectioncontrol.models.QueryAndSyncOrganizationInfo;
import com.brivitra.patientengagement.infectioncontrol.views.VaccineSyncOrganizationRowView;

import java.util.List;

public class VaccineSyncLearnMoreFragment extends Fragment {

    /**
     * These view references stay null until onCreateView looks them up, and setCloseClickListener
     * relies on that through closeButton.
     */
    private View rootView;
    private LinearLayout mainLayout;
    private MyChartTextView titleText;
    private MyChartTextView moreInfoText;
    private MyChartTextView updateSourcesText;
    private MyChartTextView unreconciledWarningText;
    private MyChartTextView unsupportedWarningText;
    private LinearLayout updateSourcesRows;
    private LinearLayout queryRegistryRow;
    private ImageView queryRegistryRowIcon;
    private MyChartTextView queryRegistryRowTitle;
    private ImageView closeButton;

    /**
     * Filled by readArguments from the argument bundle, then read by bindTexts and resolveTheme.
     */
    private PatientContext patientContext;
    private boolean updateSuccessful;
    private boolean canEnterDetails;

    /**
     * Null when the status carries no query-and-sync info, in which case populateOrgRows adds no
     * organization rows.
     */
    private List<QueryAndSyncOrganizationInfo> organizationInfos;
    private boolean registryQueried = false;
    private boolean hasUnreconciledVaccines = false;
    private boolean hasUnsupportedOrgs;
    /**
     * Organization name taken from the status; when it is null or whitespace, bindTexts uses the
     * organization's brand name instead.
     */
    private String statusBrandName;
    /**
     * Held only when setCloseClickListener runs before the close button exists; onCreateView
     * attaches it.
     */
    private View.OnClickListener closeClickListener;

    /**
     * Creates an {@link VaccineSyncLearnMoreFragment}. The data provided is used to populate the
     * contents of this view.  The context is used to get the ui theme.
     *
     * @param covidStatus The status used to populate this view.
     *
     * @return A new {@link VaccineSyncLearnMoreFragment}.
     */
    public static VaccineSyncLearnMoreFragment newInstance(PatientContext patientContext, CovidStatus covidStatus, boolean updateSuccessful, boolean canEnterDetails) {
        VaccineSyncLearnMoreFragment fragment = new VaccineSyncLearnMoreFragment();
        // Values go into the argument bundle so they are still there when the fragment is
        // re-created, and each key must match the one readArguments uses exactly.
        Bundle fragmentArguments = new Bundle();
        fragmentArguments.putParcelable(".infectioncontrol.CovidVaccineSyncLearnMoreFragment.KEY_PATIENT_CONTEXT", patientContext);
        fragmentArguments.putSerializable(".infectioncontrol.CovidVaccineSyncLearnMoreFragment.KEY_COVID_STATUS", covidStatus);
        fragmentArguments.putBoolean(".infectioncontrol.CovidVaccineSyncLearnMoreFragment.UPDATE_SUCCESSFUL", updateSuccessful);
        fragmentArguments.putBoolean(".infectioncontrol.CovidVaccineSyncLearnMoreFragment.CAN_ENTER_DETAILS", canEnterDetails);
        fragment.setArguments(fragmentArguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.vaccine_sync_learn_more_fragment, container, false);
        mainLayout = rootView.findViewById(R.id.covid_vaccine_sync_learn_more_main_view);
        titleText = rootView.findViewById(R.id.covid_vaccine_sync_learn_more_title);
        moreInfoText = rootView.findViewById(R.id.covid_vaccine_sync_more_info_text);
        updateSourcesText = rootView.findViewById(R.id.covid_vaccine_sync_update_sources_text);
        unreconciledWarningText = rootView.findViewById(R.id.covid_vaccine_sync_unreconciled_warning_text);
        updateSourcesRows = rootView.findViewById(R.id.covid_vaccine_sync_update_sources_rows);
        queryRegistryRow = rootView.findViewById(R.id.covid_vaccine_sync_query_registry_row);
        queryRegistryRowIcon = rootView.findViewById(R.id.covid_vaccine_sync_query_registry_row_icon);
        queryRegistryRowTitle = rootView.findViewById(R.id.covid_vaccine_sync_query_registry_row_title);
        unsupportedWarningText = rootView.findViewById(R.id.covid_vaccine_sync_unsupported_warning_text);
        closeButton = rootView.findViewById(R.id.covid_vaccine_sync_learn_more_close);
        // A listener supplied before the view existed is attached here, since
        // setCloseClickListener could not reach the button at that time.
        if(closeClickListener != null) {
            InstrumentationCallbacks.setOnClickListenerCalled(closeButton, closeClickListener);
        }
        // Runs after every lookup above because each populate step writes into these views.
        populateViews();

        return rootView;
    }

    public void setCloseClickListener(View.OnClickListener listener) {
        // Once the button exists the listener goes straight onto it; otherwise it is stored for
        // onCreateView to apply.
        if(closeButton != null) {
            InstrumentationCallbacks.setOnClickListenerCalled(closeButton, listener);
        } else {
            closeClickListener = listener;
        }
    }

    private void readArguments() {
        // When no bundle was set, every field keeps its default, and bindTexts then returns early
        // because patientContext is still null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            patientContext = bundle.getParcelable(".infectioncontrol.CovidVaccineSyncLearnMoreFragment.KEY_PATIENT_CONTEXT");
            CovidStatus covidStatus = (CovidStatus) bundle.getSerializable(".infectioncontrol.CovidVaccineSyncLearnMoreFragment.KEY_COVID_STATUS");
            QueryAndSyncInfo queryAndSyncInfo = covidStatus.getQueryAndSyncInfo();
            // Without query-and-sync info, organizationInfos stays null and both registryQueried
            // and hasUnsupportedOrgs stay false, so no rows, no registry row and no unsupported
            // warning appear.
            if(queryAndSyncInfo != null) {
                organizationInfos = queryAndSyncInfo.getLastQueriedOrganizations();
                registryQueried = queryAndSyncInfo.lastQueryIncludedRegistries();
                hasUnsupportedOrgs = queryAndSyncInfo.lastQueryHadUnsupportedOrgs();
            }
            if(organizationInfos != null && !organizationInfos.isEmpty()) {
                // One organization with unreconciled vaccinations is enough to show the warning,
                // so the scan stops at the first match; with three organizations where the second
                // matches, the third is never checked.
                for(QueryAndSyncOrganizationInfo info : organizationInfos) {
                    if(info.hasUnreconciledVaccinations()) {
                        hasUnreconciledVaccines = true;
                        break;
                    }
                }
            }
            statusBrandName = covidStatus.getOrganizationName();
            updateSuccessful = bundle.getBoolean(".infectioncontrol.CovidVaccineSyncLearnMoreFragment.UPDATE_SUCCESSFUL");
            canEnterDetails = bundle.getBoolean(".infectioncontrol.CovidVaccineSyncLearnMoreFragment.CAN_ENTER_DETAILS");
        }
    }

    /**
     * Tries the patient's organization theme first, then the current organization's theme from
     * ContextProvider, then the application's default theme, and returns null when none of these
     * yields a theme.
     */
    private IPETheme resolveTheme() {
        if(patientContext != null && patientContext.getOrganization() != null && patientContext.getOrganization().getTheme() != null) {
            return patientContext.getOrganization().getTheme();
        } else if(ContextProvider.getThemeForCurrentOrganization() != null) {
            return ContextProvider.getThemeForCurrentOrganization();
        } else {
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if(applicationComponentAPI != null) {
                return applicationComponentAPI.getDefaultTheme();
            }
        }
        return null;
    }

    private void populateViews() {
        // Must run first because the three steps after it read the fields it fills.
        readArguments();
        bindTexts();
        populateOrgRows();
        applyThemeColors();
    }

    private void bindTexts() {
        Context context = getContext();
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // Returns without touching any view when the context, the application API, the patient
        // context or its organization is missing, so those views stay as inflated.
        if(context == null || applicationComponentAPI == null || patientContext == null || patientContext.getOrganization() == null) {
            return;
        }

        String brandName = "";
        // For example, a status organization name of only spaces counts as blank, so the
        // organization's brand name is used.
        if(!StringUtils.isNullOrWhiteSpace(statusBrandName)) {
            brandName = statusBrandName;
        } else {
            brandName = patientContext.getOrganization().getMyChartBrandName();
        }

        // The app display name is formatted into both the title and the update-sources text.
        String appDisplayName = applicationComponentAPI.getAppDisplayName(context);
        titleText.setText(context.getString(R.string.wp_infection_control_vaccine_sync_learn_more_title, appDisplayName));

        updateSourcesText.setText(context.getString(R.string.wp_infection_control_update_sources_text, appDisplayName));

        if(registryQueried) {
            // A custom registry name from the organization wins; when it is blank, a label
            // formatted with the brand name is used instead.
            String registryName = patientContext.getOrganization().getCustomString(context, IPEOrganization.OrganizationCustomString.COVID_STATE_REGISTRY_NAME);
            if(StringUtils.isNullOrWhiteSpace(registryName)) {
                registryName = context.getString(R.string.wp_infection_control_update_sources_query_registry, brandName);
            }
            queryRegistryRowTitle.setText(registryName);
            queryRegistryRowIcon.setImageResource(R.drawable.wp_icon_circle_check_outline);
        } else {
            // populateOrgRows hides the registry row in this case; the title is still cleared
            // here.
            queryRegistryRowTitle.setText("");
        }

        if(hasUnreconciledVaccines) {
            unreconciledWarningText.setText(R.string.wp_infection_control_learn_more_warning_unreconciled_vaccines);
            unreconciledWarningText.setVisibility(View.VISIBLE);
        } else {
            unreconciledWarningText.setText("");
            unreconciledWarningText.setVisibility(View.GONE);
        }

        if(hasUnsupportedOrgs) {
            unsupportedWarningText.setText(R.string.wp_infection_control_learn_more_warning_unsupported_orgs);
            unsupportedWarningText.setVisibility(View.VISIBLE);
        } else {
            unsupportedWarningText.setText("");
            unsupportedWarningText.setVisibility(View.GONE);
        }

        // A successful update shows a message naming the brand; otherwise canEnterDetails picks
        // between two retry messages.
        if(updateSuccessful) {
            moreInfoText.setText(context.getString(R.string.wp_infection_control_vaccine_sync_updated_information_text, brandName));
        } else {
            moreInfoText.setText(context.getString(canEnterDetails ? R.string.wp_infection_control_vaccine_sync_try_again_or_enter_details : R.string.wp_infection_control_vaccine_sync_try_again_or_contact_provider));
        }
        closeButton.setContentDescription(context.getString(R.string.wp_core_mychartweb_close));
    }

    private void populateOrgRows() {
        // Visibility is set before the early return, so it is correct even when there is no
        // organization list or no context.
        queryRegistryRow.setVisibility(registryQueried ? View.VISIBLE : View.GONE);
        Context context = getContext();
        if(organizationInfos == null || context == null) {
            return;
        }

        resolveTheme();
        // Adds one row view per organization in list order; an empty list adds none.
        for(QueryAndSyncOrganizationInfo currentOrgInfo : organizationInfos) {
            VaccineSyncOrganizationRowView currentRow = new VaccineSyncOrganizationRowView(context);
            currentRow.bind(currentOrgInfo);
            updateSourcesRows.addView(currentRow);
            currentRow.setVisibility(View.VISIBLE);
        }
    }

    private void applyThemeColors() {
        IPETheme theme = resolveTheme();
        Context context = getContext();
        // Without a theme or context, the inflated backgrounds stay as they are.
        if(theme == null || context == null) {
            return;
        }
        int bkgColor = theme.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR);
        // The root and the main layout both get the same branded background color.
        rootView.setBackgroundColor(bkgColor);
        mainLayout.setBackgroundColor(bkgColor);
    }

    @Override
    public void onPause() {
        // Each lifecycle override reports to the AppDynamics instrumentation before calling super.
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
}
