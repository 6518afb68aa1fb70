/*
 * Binds one medication administration row in the inpatient event details list: name, dose,
 * hidden-from-proxies icon, ordering provider, recorded status and who documented it. The holder
 * is itself the InpatientMedAdminEventHandler. The list calls onMedicationAdminEventSelected to
 * fill the row, and calls setInlineEducation separately to wire the info button. Each bind shows
 * or hides every section, because a reused holder would otherwise keep views from its last
 * medication. Taps on the ordering-provider or status containers are passed to the given
 * InpatientProviderEventHandler with the matching provider.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.InlineEducationView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.InpatientMedAdminEventHandler;
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.InpatientProviderEventHandler;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsProvider;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientMedAdminEventDetails;

import java.util.List;

public class MedicationAdminViewHolder extends RecyclerView.ViewHolder implements InpatientMedAdminEventHandler {
    /*
     *  XML File Navigation Guide
     *  Med Container
     *      Top Container
     *          Medication Name - medNameView
     *
     *          Info Container
     *              Dose Route View - doseView
     *              Info Button - educationView
     *
     *          Hidden from proxies - hiddenIcon
     *      Ordering Provider Container
     *          Ordering Provider Name - orderingProviderName
     *          Ordering Provider Image - orderingProviderImage
     *          Chevron - orderingProviderChevron
     *
     *      Divider - providerDivider
     *
     *      Status Container
     *          Status Icon - statusIcon
     *          Status Text - statusText
     *          Status Provider - statusProvider
     *          Status Provider Chevron - statusProviderChevron
     */
    private View root;
    private MyChartTextView medNameView, doseView, orderingProviderName, statusText, statusProvider;
    private View dividerLine;
    private ProviderImageView orderingProviderImage;
    private InlineEducationView educationView;
    private ImageView orderingProviderChevron, statusProviderChevron, statusIcon, hiddenIcon;
    private ConstraintLayout orderingProviderContainer, providerDivider, statusContainer, infoContainer;

    /**
     * The root is kept for the lookups in findViews and for the context used when strings are
     * formatted during binds.
     */
    public MedicationAdminViewHolder(View rootView) {
        super(rootView);
        this.root = rootView;
        findViews();
    }

    /**
     * Runs once from the constructor, so binds only change text, visibility, tint and listeners.
     * Each id must exist in the row layout; a missing one leaves its field null, and the bind
     * methods then fail on it.
     */
    private void findViews() {
        medNameView = (MyChartTextView) root.findViewById(R.id.event_details_med_admin_med_name);
        doseView = (MyChartTextView) root.findViewById(R.id.event_details_med_admin_dose_route_frequency);
        dividerLine = root.findViewById(R.id.event_details_med_admin_divider_line);
        educationView = (InlineEducationView) root.findViewById(R.id.event_details_med_admin_info_button);
        infoContainer = (ConstraintLayout) root.findViewById(R.id.event_details_med_info_container);
        hiddenIcon = (ImageView) root.findViewById(R.id.event_details_hidden_medications_icon);

        orderingProviderContainer = (ConstraintLayout) root.findViewById(R.id.event_details_med_admin_ordering_provider_container);
        orderingProviderName = (MyChartTextView) root.findViewById(R.id.event_details_med_admin_ordering_provider_name);
        orderingProviderImage = (ProviderImageView) root.findViewById(R.id.event_details_med_admin_ordering_provider_image);
        orderingProviderChevron = (ImageView) root.findViewById(R.id.event_details_med_admin_ordering_provider_chevron);
        providerDivider = (ConstraintLayout) root.findViewById(R.id.event_details_med_provider_divider);

        statusContainer = (ConstraintLayout) root.findViewById(R.id.event_details_med_admin_container);
        statusIcon = (ImageView) root.findViewById(R.id.event_details_med_admin_status_icon);
        statusText = (MyChartTextView) root.findViewById(R.id.event_details_med_admin_status_text);
        statusProvider = (MyChartTextView) root.findViewById(R.id.event_details_med_admin_status_provider);
        statusProviderChevron = (ImageView) root.findViewById(R.id.event_details_med_admin_status_provider_chevron);
    }

    /**
     * Fills the row from one MedicationInstance. details supplies the list of proxies who cannot
     * see confidential medications, context is used for the provider image, and brand, when not
     * null, colors the status. showLine is unboxed, so it must not be null.
     */
    @Override
    public void onMedicationAdminEventSelected(final InpatientMedAdminEventDetails.MedicationInstance medication, final EncounterContext context, Boolean emphasize, IPETheme brand, final InpatientProviderEventHandler providerEventHandler, Boolean showLine, final InpatientMedAdminEventDetails details) {
        if (showLine) {
            dividerLine.setVisibility(View.VISIBLE);
        } else {
            dividerLine.setVisibility(View.GONE);
        }
        // The name is set before the hidden-proxy branch because that branch reads it back for the
        // content description.
        medNameView.setText(medication.getName());

        //Hidden Icons
        if (medication.isHiddenFromProxies()) {
            // The icon marks the row visually. The proxy names reach accessibility services only
            // through the name's content description.
            hiddenIcon.setVisibility(View.VISIBLE);
            String hiddenFromProxies = null;
            // The proxy list comes from details and not from the medication, so every hidden
            // medication in the same details gets the same text. The split matches the hidden
            // medications header: one name, two names, or the first name plus the number of the
            // others; for example, four proxies give the first name and "3". A null or empty list
            // uses the hidden-from-all text.
            List<String> proxies = details.getProxiesWhoCantAccessConfMeds();
            if (proxies != null && proxies.size() > 0) {
                //handle each case of Hidden Proxies names
                switch(proxies.size()) {
                    case 1:
                        hiddenFromProxies = root.getContext().getString(R.string.wp_happening_soon_medication_hidden_from_one_proxy_accessibility, proxies.get(0));
                        break;
                    case 2:
                        hiddenFromProxies = root.getContext().getString(R.string.wp_happening_soon_medication_hidden_from_two_proxies_accessibility, proxies.get(0), proxies.get(1));
                        break;
                    default:
                        hiddenFromProxies = root.getContext().getString(R.string.wp_happening_soon_medication_hidden_from_more_than_two_proxies_accessibility, proxies.get(0), String.valueOf(proxies.size() - 1));
                        break;
                }
            } else {
                hiddenFromProxies = root.getContext().getString(R.string.wp_happening_soon_medications_hidden_all_accessibility);
            }
            // The name and the hidden notice are read together, e.g. "<name>, <hidden text>". When
            // the medication is not hidden, the description is cleared so the name is read.
            medNameView.setContentDescription(medNameView.getText().toString() + ", " + hiddenFromProxies);
        } else {
            hiddenIcon.setVisibility(View.GONE);
            medNameView.setContentDescription(null);
        }

        //dose text
        String doseText = medication.getDoseDescription();
        // Null, empty or whitespace-only dose text collapses the dose line instead of showing it
        // blank.
        if (!StringUtils.isNullOrWhiteSpace(doseText)) {
            doseView.setText(doseText);
            doseView.setVisibility(View.VISIBLE);
        } else {
            doseView.setVisibility(View.GONE);
        }

        //Setup Ordering Provider
        View.OnClickListener orderingProviderClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                providerEventHandler.onProviderSelected(medication.getOrderingProvider());
            }
        };
        // The listener is set even when there is no ordering provider; the container is then
        // hidden below and takes no taps. The provider is read from the medication at tap time.
        InstrumentationCallbacks.setOnClickListenerCalled(orderingProviderContainer, orderingProviderClick);
        InpatientTaskViewHolder.setIconTint(orderingProviderChevron, itemView.getContext().getResources().getColor(R.color.wp_SlightlySubtleTextColor));

        InpatientEventDetailsProvider provider = medication.getOrderingProvider();
        // A null ordering provider collapses the whole ordering section, including the image and
        // the name.
        if (provider != null) {
            orderingProviderContainer.setVisibility(View.VISIBLE);
            orderingProviderImage.setProviderImage(provider, provider.getName(), context);
            if(root.getContext() != null) {
                orderingProviderName.setText(root.getContext().getString(R.string.wp_happening_soon_medications_ordered_by, provider.getName()));
            }
        } else {
            orderingProviderContainer.setVisibility(View.GONE);
        }

        //Setup Status Line
        InpatientTaskViewHolder.setIconTint(statusProviderChevron, itemView.getContext().getResources().getColor(R.color.wp_SlightlySubtleTextColor));
        // The status icon, text and divider appear only for recorded administrations. The
        // documented-by part below is decided separately, so it can show without a status.
        if (medication.isAdministrationRecorded()) {
            statusIcon.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            // providerDivider is made visible here and hidden in the else branch.
            providerDivider.setVisibility(View.VISIBLE);

            statusIcon.setImageResource(medication.getStatusIconResource());
            String statusString = medication.getStatusText(root.getContext());
            statusText.setText(statusString);
            // The content description wraps the status text in an accessibility string so it is
            // announced as a medication status.
            String statusDescription = root.getContext().getString(R.string.wp_happening_soon_acc_medication_status, statusString);
            this.statusText.setContentDescription(statusDescription);

            // Coloring needs both a brand and a status. COMPLETED uses the positive button color
            // and any other status uses the negative one, for both the text and the icon. Without
            // a brand or a status, the text and icon keep their current colors.
            if (brand != null && medication.getAdminStatus() != null) {
                switch (medication.getAdminStatus()) {
                    case COMPLETED:
                        statusText.setTextColor(brand.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
                        InpatientTaskViewHolder.setIconTint(statusIcon, brand.getBrandedColor(itemView.getContext(),IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
                        break;
                    default:
                        statusText.setTextColor(brand.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR));
                        InpatientTaskViewHolder.setIconTint(statusIcon,brand.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR));
                        break;
                }
            }
        } else {
            statusIcon.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
            providerDivider.setVisibility(View.GONE);
        }

        //setup documented by
        if (medication.getAdministeringProvider() != null) {
            // The visible text says who documented the administration, while the content
            // description uses a separate status-set-by string with the same name.
            statusProvider.setText(root.getContext().getString(R.string.wp_happening_soon_task_details_documented_by, medication.getAdministeringProvider().getName()));
            statusProvider.setContentDescription(root.getContext().getString(R.string.wp_happening_soon_medication_status_set_by, medication.getAdministeringProvider().getName()));
            statusProvider.setVisibility(View.VISIBLE);
            statusProviderChevron.setVisibility(View.VISIBLE);

            View.OnClickListener statusProviderClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    providerEventHandler.onProviderSelected(medication.getAdministeringProvider());
                }
            };
            // The listener is set on the whole status container; in the else branch it is
            // removed.
            InstrumentationCallbacks.setOnClickListenerCalled(statusContainer, statusProviderClick);
        } else {
            // Without an administering provider, the documented-by text and chevron collapse, and
            // the container loses its listener so a reused row cannot open the previous
            // medication's provider.
            statusProvider.setVisibility(View.GONE);
            statusProviderChevron.setVisibility(View.GONE);
            statusContainer.setOnClickListener(null);
        }
    }

    /**
     * Follows the same pattern as the appointment procedure row. When the education view accepts
     * the source, a tap anywhere in infoContainer opens it. Otherwise the listener is cleared and
     * the button is hidden.
     */
    public void setInlineEducation(IInlineEducationSource inlineEducationSource,
                                   IComponentHost componentHost,
                                   EncounterContext encounterContext,
                                   Fragment fragment) {
        if (educationView.setInlineEducationSource(inlineEducationSource, componentHost, encounterContext, encounterContext, fragment)) {
            InstrumentationCallbacks.setOnClickListenerCalled(infoContainer, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    educationView.onInlineEducationViewClick();
                }
            });
            educationView.setVisibility(View.VISIBLE);
        }
        else {
            infoContainer.setOnClickListener(null);
            educationView.setVisibility(View.GONE);
        }
    }
}
