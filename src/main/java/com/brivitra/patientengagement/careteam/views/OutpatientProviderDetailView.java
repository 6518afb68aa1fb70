/*
 * Builds a standalone detail view for one outpatient provider. The constructor inflates the
 * layout, fills the photo, hidden marker, name, role, specialty, external organization rows and a
 * can't-hide notice, then shows or hides the message, schedule, view-details and hide buttons from
 * provider flags and organization features. Each visible button sends its click through a private
 * handler to the OutpatientProviderActions listener, always passing the provider given at
 * construction. The constructor attaches click listeners but does not set the listener, so
 * setListener must be called before any button can be clicked; callers place the result of getView
 * into their own container.
 */
package com.brivitra.patientengagement.careteam.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.models.OrganizationInfo;
import com.brivitra.patientengagement.careteam.models.OutpatientProvider;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * View object for making Outpatient Provider Details
 */

public class OutpatientProviderDetailView {
    /**
     * Fixed at construction and passed unchanged to every listener callback.
     */
    private final OutpatientProvider provider;
    /**
     * Inflated without a parent, so it is unattached until the caller adds it somewhere.
     */
    private final View rootView;
    /**
     * Read only at click time, so it may be set or replaced after the constructor has wired the
     * buttons.
     */
    private OutpatientProviderActions listener;

    /**
     * Callbacks for the four action buttons; only buttons left visible by the constructor can
     * trigger them.
     */
    public interface OutpatientProviderActions {
        /**
         * Method that is called when a user clicks the "View Details" button in the detail view.
         */
        void viewDetails(OutpatientProvider provider);

        /**
         * Method that is called when a user clicks the Hide/Unhide Provider button in the detail view.
         */
        void hideProvider(OutpatientProvider provider);

        /**
         * Opens scheduling to request/schedule an appointment with this specific provider from the detail view
         */
        void scheduleAppointment(OutpatientProvider provider);

        /**
         * Method that is called when a user clicks the "Message" button in the detail view.
         */
        void sendMessage(OutpatientProvider provider);
    }

    /**
     * Method that is called when a user clicks the "Message" button in the detail view.
     */
    private void onMessageClicked(View view) {
        // A null listener throws here, which is why setListener must run before the view is
        // interactive.
        listener.sendMessage(provider);
    }

    /**
     * Method that is called when a user clicks the Hide/Unhide Provider button in the detail view.
     */
    private void onHideClicked(View view) {
        listener.hideProvider(provider);
    }

    /**
     * Method that is called when a user clicks the "View Details" button in the detail view.
     */
    private void onViewDetailsClicked(View view) {
        listener.viewDetails(provider);
    }

    /**
     * Opens scheduling to request/schedule an appointment with this specific provider from the detail view
     */
    private void onScheduleClicked(View view) {
        listener.scheduleAppointment(provider);
    }

    public View getView() {
        return rootView;
    }

    /**
     * Takes effect for clicks that happen after this call, because the click handlers read the
     * field each time.
     */
    public void setListener(OutpatientProviderActions listener) {
        this.listener = listener;
    }

    public OutpatientProviderDetailView(Context context, OutpatientProvider outpatientProvider, PatientContext patientContext, boolean showCantHideText) {
        this.provider = outpatientProvider;
        LayoutInflater inflator = LayoutInflater.from(context);
        // Passing null as the root means the layout's root attributes are not resolved against a
        // parent here.
        rootView = inflator.inflate(R.layout.wp_careteam_outpatient_providerdetail_fragment, null);

        ProviderImageView pivv = (ProviderImageView) rootView.findViewById(R.id.wp_fragment_pt_providers_photo);
        // When ImageLoader refuses, the photo is removed from the layout rather than left as an
        // empty frame.
        if (ImageLoader.canLoadImage(provider, patientContext)) {
            pivv.setProviderImage(provider, provider.getName(), patientContext);
        } else {
            pivv.setVisibility(View.GONE);
        }

        ImageView hiddenProviderIcon = (ImageView) rootView.findViewById(R.id.wp_careteam_providerlist_item_hidden_provider_icon);
        // Both branches set visibility explicitly, so the marker reflects only the current hidden
        // flag.
        if (provider.isHidden()) {
            hiddenProviderIcon.setVisibility(View.VISIBLE);
        } else {
            hiddenProviderIcon.setVisibility(View.GONE);
        }

        MyChartTextView name = (MyChartTextView) rootView.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_name);
        name.setText(provider.getName());

        MyChartTextView role = (MyChartTextView) rootView.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_role);
        // Null or whitespace-only role text removes the row instead of showing a blank line;
        // specialty below follows the same rule.
        String roleText = provider.getRoleDisplayName(role.getContext());
        if (!StringUtils.isNullOrWhiteSpace(roleText)) {
            role.setText(roleText);
        } else {
            role.setVisibility(View.GONE);
        }

        MyChartTextView specialty = (MyChartTextView) rootView.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_specialty);
        String specialtyText = provider.getSpecialtyName();
        if (!StringUtils.isNullOrWhiteSpace(specialtyText)) {
            specialty.setText(specialtyText);
        } else {
            specialty.setVisibility(View.GONE);
        }

        // Internal providers skip this block entirely, so the organization list stays empty and
        // the can't-hide notice keeps its layout default.
        if(provider.isExternalOrganization()) {
            LinearLayout externalOrgListLayout = (LinearLayout)rootView.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_external_org_list);

            // A null organization array adds no rows but still lets the can't-hide notice below
            // run.
            if (provider.getOrganizations() != null) {
                for (OrganizationInfo organizationInfo : provider.getOrganizations()) {
                    // Inflated against the list so it gets that parent's layout params, but not
                    // attached until addView below, once its logo and name are filled.
                    View externalOrgView = LayoutInflater.from(context).inflate(R.layout.wp_external_provider_row, externalOrgListLayout, false);

                    ImageLoader.displayOrganizationLogo(context, organizationInfo, (ImageView)externalOrgView.findViewById(R.id.wp_external_org_logo));

                    MyChartTextView externalOrgName = (MyChartTextView)externalOrgView.findViewById(R.id.wp_external_org_name);
                    externalOrgName.setText(organizationInfo.getOrganizationName());
                    externalOrgName.setFontRamp(FontRamp.Subtle);
                    externalOrgName.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

                    externalOrgListLayout.addView(externalOrgView);
                }
            }

            // The caller decides whether the explanation is wanted at all; when false the notice
            // keeps its layout default.
            if (showCantHideText) {
                MyChartTextView cantHideProvider = (MyChartTextView) rootView.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_cant_hide_provider);
                // Picks the message in three steps: whether hiding is allowed, then hidden or
                // visible, then whether more than one organization exists, which selects the
                // variant naming getOrganization. Example: canHideProvider true, isHidden false,
                // one organization gives the plain can't-hide string; canHideProvider false with
                // more than one organization gives the org-not-supported string with that name.
                // With no provider record the text is empty.
                String cantHideProviderText = provider.canHideProvider()
                        ? provider.isHidden()
                        ? provider.getOrganizations().length > 1 ? context.getResources().getString(R.string.wp_care_team_popup_cant_unhide_provider_with_org_name, provider.getOrganization().getOrganizationName()) : context.getResources().getString(R.string.wp_care_team_popup_cant_unhide_provider)
                        : provider.getOrganizations().length > 1 ? context.getResources().getString(R.string.wp_care_team_popup_cant_hide_provider_with_org_name, provider.getOrganization().getOrganizationName()) : context.getResources().getString(R.string.wp_care_team_popup_cant_hide_provider)
                        : provider.hasNoProviderRecord() ? "" : provider.getOrganizations().length > 1 ? context.getResources().getString(R.string.wp_care_team_popup_org_not_support_hide_provider_with_org_name, provider.getOrganization().getOrganizationName()) : context.getResources().getString(R.string.wp_care_team_popup_org_not_support_hide_provider);
                // With no provider record the notice is hidden, so the empty string chosen above
                // is never shown.
                if (!provider.hasNoProviderRecord()) {
                    cantHideProvider.setText(cantHideProviderText);
                    cantHideProvider.setVisibility(View.VISIBLE);
                } else {
                    cantHideProvider.setVisibility(View.GONE);
                }
            }
        }

        CoreButton messageButton = (CoreButton) rootView.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_messagebutton);
        // The click handler is attached only on the visible path; a hidden button never gets a
        // listener.
        if (provider.isMessageAvailable()) {
            //If external provider then need to do a check for H2G actions, if not feature available
            // - dont enabled message button.
            if(provider.isExternalOrganization() && !patientContext.getOrganization().isFeatureAvailable(SupportedFeature.H2G_ACTIONS)) {
                messageButton.setVisibility(View.GONE);
            } else {
                InstrumentationCallbacks.setOnClickListenerCalled(messageButton, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMessageClicked(v);
                    }
                });
            }
        } else {
            messageButton.setVisibility(View.GONE);
        }

        CoreButton scheduleButton = (CoreButton) rootView.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_schedulebutton);
        //We only show one of these at a time, never both.
        if((provider.isDirectScheduleAvailable() || provider.isRequestAppointmentAvailable())
                && patientContext.getOrganization() != null
                && patientContext.getOrganization().isFeatureAvailable(SupportedFeature.CARETEAM_SCHEDULING)
                && provider.isNewSchedulingEnabled()) {
            // When both flags are set, direct scheduling wins the label; the click handler is the
            // same for either label.
            if (provider.isDirectScheduleAvailable()) {
                scheduleButton.setText(R.string.wp_care_team_popup_schedule_appointment);
            } else if (provider.isRequestAppointmentAvailable()) {
                scheduleButton.setText(R.string.wp_care_team_popup_request_appointment);
            }

            //If external provider then need to do a check for H2G actions, if not feature available
            // - dont enabled schedule button.
            if (provider.isExternalOrganization() && !patientContext.getOrganization().isFeatureAvailable(SupportedFeature.H2G_ACTIONS)) {
                scheduleButton.setVisibility(View.GONE);
            } else {
                // If Schedule is available for the provider, have a button that opens a scheduler page
                InstrumentationCallbacks.setOnClickListenerCalled(scheduleButton, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onScheduleClicked(v);
                    }
                });
            }
        } else {
            scheduleButton.setVisibility(View.GONE);
        }

        CoreButton viewDetailsButton = (CoreButton) rootView.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_viewdetailsbutton);
        // Shown only when the organization supports provider details and the provider allows it;
        // unlike the schedule check, this line reads the organization without a null test.
        if (patientContext.getOrganization().isFeatureAvailable(SupportedFeature.MO_PROVIDER_DETAILS)
                && provider.canViewProviderDetails()) {
            InstrumentationCallbacks.setOnClickListenerCalled(viewDetailsButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onViewDetailsClicked(v);
                }
            });

        } else {
            viewDetailsButton.setVisibility(View.GONE);
        }

        CoreButton hideButton = (CoreButton) rootView.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_hidebutton);
        // External providers never get a hide button here; their explanation comes from the
        // can't-hide notice instead.
        if (!provider.isExternalOrganization() && provider.canHideProvider()) {
            InstrumentationCallbacks.setOnClickListenerCalled(hideButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHideClicked(v);
                }
            });
            // The label and icon show the action, not the state: a hidden provider gets unhide
            // with an open eye, a visible one gets hide with a crossed-out eye taken from the core
            // module's resources.
            if (provider.isHidden()) {
                hideButton.setText(R.string.wp_care_team_popup_unhide_provider);
                hideButton.setIcon(context.getResources().getDrawable(R.drawable.wp_eye));
            } else {
                hideButton.setText(R.string.wp_care_team_popup_hide_provider);
                hideButton.setIcon(context.getResources().getDrawable(com.brivitra.patientengagement.core.R.drawable.wp_eye_crossed_out));
            }
        } else {
            hideButton.setVisibility(View.GONE);
        }
    }
}
