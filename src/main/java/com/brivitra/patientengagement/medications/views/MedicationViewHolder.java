/*
 * Fills one medication cell with a name, a detail line, an optional confidentiality notice and
 * optional inline education. It also keeps a spoken description of the cell on the name container.
 * bind resets the confidentiality views first, so a reused view does not keep the previous
 * medication's notice. It then picks a message by how many proxies the medication is hidden from.
 * bindInlineEducation is called after bind and refreshes the description when education is shown.
 * HiddenProxiesClickListener opens a dialog listing all proxy names when too many are hidden to
 * fit in the text.
 */
package com.brivitra.patientengagement.medications.views;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.InlineEducationView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.medications.R;
import com.brivitra.patientengagement.medications.models.EncounterSpecificMedication;

import java.util.List;

public class MedicationViewHolder extends BaseMedicationViewHolder {
    private final MyChartTextView titleView;
    private final MyChartTextView detailsView;
    private final InlineEducationView inlineEducationView;
    private final ConstraintLayout nameContainer;
    private final View confidentialContainer;
    private final MyChartTextView confidentialInfoText;
    private final ImageView confidentialInfoIcon;
    private final Context context;

    public void bind(MedicationItem medicationItem) {
        EncounterSpecificMedication medication = medicationItem.getMedication();
        boolean isConfidential = medicationItem.isConfidential();
        List<String> proxyNames = medicationItem.getProxyNames();

        // A null medication leaves every view as previously bound, including the content
        // description.
        if(medication == null) {
            return;
        }

        titleView.setText(medication.getName());
        String detail = buildDetailText(context, medication);
        detailsView.setText(detail);
        // Clears any click handler, clickability and notice left by an earlier bind before
        // deciding whether to show them again.
        InstrumentationCallbacks.setOnClickListenerCalled(confidentialContainer, null);
        confidentialContainer.setClickable(false);
        confidentialContainer.setVisibility(View.GONE);
        confidentialInfoIcon.setVisibility(View.GONE);
        // The notice appears only when the cell is confidential and this medication is flagged as
        // hidden from proxies.
        if(isConfidential && medication.isHiddenFromProxies()) {
            confidentialContainer.setVisibility(View.VISIBLE);
            if (proxyNames != null && proxyNames.size() > 0) {
                switch (proxyNames.size()) {
                    case 1:
                        // One proxy, e.g. ["Ann"], fills the one-name template with "Ann".
                        confidentialInfoText.setText(context.getString(R.string.wp_medications_encounterspecific_confidential_meds_hidden_from_one_proxy, proxyNames.get(0)));
                        break;
                    case 2:
                        confidentialInfoText.setText(context.getString(R.string.wp_medications_encounterspecific_confidential_meds_hidden_from_two_proxies, proxyNames.get(0), proxyNames.get(1)));
                        break;
                    default:
                        String firstName = proxyNames.get(0);
                        // Three or more names show only the first plus a count of the rest, e.g.
                        // ["Ann","Bo","Cy","Di"] gives "Ann" and "3". The icon and the dialog
                        // listener are enabled only in this case.
                        int remainingCount = proxyNames.size() - 1;
                        confidentialInfoText.setText(context.getString(R.string.wp_medications_encounterspecific_confidential_meds_hidden_from_more_than_two_proxies, firstName, String.valueOf(remainingCount)));
                        confidentialInfoIcon.setVisibility(View.VISIBLE);
                        InstrumentationCallbacks.setOnClickListenerCalled(confidentialContainer, new HiddenProxiesClickListener(proxyNames));
                        break;
                }
            } else {
                // A null or empty proxy list falls back to the message covering all proxies.
                confidentialInfoText.setText(R.string.wp_medications_encounterspecific_confidential_meds_all);
            }
            // The icon is visible only when the three-or-more case above ran.
            if(confidentialInfoIcon.getVisibility() == View.VISIBLE) {
                if(ContextProvider.getThemeForCurrentOrganization() != null) {
                    IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
                    // Tinted with the organisation's branded link colour; without a current theme
                    // it is grey.
                    confidentialInfoIcon.setColorFilter(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.LINK_COLOR));
                }
                else {
                    confidentialInfoIcon.setColorFilter(Color.GRAY);
                }

            }
        }
        updateContentDescription();
    }

    /**
     * Returns the last administration text when present; otherwise formats dose, units, route and
     * frequency into one template. An empty context gives "".
     */
    private String buildDetailText(Context context, EncounterSpecificMedication medication) {
        if(context == null) {
            return "";
        }
        if(medication.getLastAdminDetails() != null && !medication.getLastAdminDetails().isEmpty()) {
            return medication.getLastAdminDetails();
        }
        String medString = context.getString(R.string.wp_medications_encounterspecific_medication_detail_label,
                medication.getDose(),
                medication.getDoseUnits(),
                medication.getRoute(),
                medication.getFrequency());
        // Trims, then collapses runs of two or more spaces left by empty fields, e.g. " 10 mg
        // daily " becomes "10 mg daily".
        String strippedMedString = medString.trim().replaceAll(" {2,}", " ");
        return strippedMedString;
    }


    public void bindInlineEducation(@Nullable IInlineEducationSource source, @NonNull IComponentHost componentHost, @NonNull EncounterContext encounterContext, @NonNull Fragment fragment) {
        // Returns false when the source cannot be shown, which hides the education view instead.
        boolean setInlineEduSuccess = inlineEducationView.setInlineEducationSource(source, componentHost, encounterContext, encounterContext, fragment);
        if (setInlineEduSuccess) {
            // Tapping the name area forwards to the education view's own click handling.
            InstrumentationCallbacks.setOnClickListenerCalled(nameContainer, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   inlineEducationView.onInlineEducationViewClick();
                }
            });
            inlineEducationView.setVisibility(View.VISIBLE);
            // Rebuilt so the education's accessibility text is included; the failure branch does
            // not rebuild it.
            updateContentDescription();
        } else {
            inlineEducationView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds "title, detail" and then appends the confidential notice and the education text when
     * each is shown.
     */
    private void updateContentDescription() {
        String title = titleView.getText().toString();
        String detail = detailsView.getText().toString();
        String fullText = title + ", " + detail;
        // The notice is spoken only when the info icon is hidden, i.e. for zero, one or two
        // proxies, where the text already holds every name.
        if(confidentialContainer.getVisibility() == View.VISIBLE && confidentialInfoIcon.getVisibility() == View.GONE) {
            String confidential = confidentialInfoText.getText().toString();
            fullText += ", " + confidential;
        }
        if(inlineEducationView.getVisibility() == View.VISIBLE) {
            String inlineEducation = inlineEducationView.getAccessibilityText();
            fullText += ", " + inlineEducation;
        }
        nameContainer.setContentDescription(fullText);
    }

    public MedicationViewHolder(View itemView, Context context) {
        super(itemView);
        titleView = itemView.findViewById(R.id.wp_standard_cell_title);
        detailsView = itemView.findViewById(R.id.wp_standard_cell_details);
        inlineEducationView = itemView.findViewById(R.id.wp_medication_cell_inlineeducation);
        nameContainer = itemView.findViewById(R.id.wp_medication_cell_name_container);
        confidentialContainer = itemView.findViewById(R.id.wp_medication_confidential_med_container);
        confidentialInfoText = itemView.findViewById(R.id.wp_medication_confidential_med_info_text);
        confidentialInfoIcon = itemView.findViewById(R.id.wp_medication_confidential_med_info_icon);
        this.context = context;
    }

    /**
     * Immutable input for bind: the medication, whether the cell is confidential, and the proxy
     * names to report.
     */
    public static class MedicationItem {
        private final EncounterSpecificMedication medication;
        private final boolean confidential;
        private final List<String> proxyNames;

        public MedicationItem(EncounterSpecificMedication medication, boolean isConfidential, List<String> proxyNames) {
            this.medication = medication;
            this.confidential = isConfidential;
            this.proxyNames = proxyNames;
        }

        public EncounterSpecificMedication getMedication() {
            return medication;
        }

        public List<String> getProxyNames() {
            return proxyNames;
        }

        public boolean isConfidential() {
            return confidential;
        }
    }

    /**
     * Opens a dialog listing every hidden proxy name, one per line, with an OK button that only
     * closes it.
     */
    public static class HiddenProxiesClickListener implements View.OnClickListener {
        private final List<String> proxyNames;
        public HiddenProxiesClickListener(List<String> proxyNames) {
            this.proxyNames = proxyNames;
        }

        @Override
        public void onClick(View view) {
            // Without a view, a context or names, the click does nothing.
            if(view != null && view.getContext() != null && proxyNames != null) {
                Context context = view.getContext();
                Object res = context.getDrawable(R.drawable.wp_med_encounterspecific_hidden_medications_icon);
                if(res != null) {
                    Drawable drawable = (Drawable)res;
                    // Tints the icon blue before it is handed to the dialog.
                    DrawableCompat.setTint(drawable, context.getResources().getColor(R.color.wp_Blue));
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle(R.string.wp_medications_encounterspecific_confidential_meds_dialog_header);
                builder.setMessage(TextUtils.join("\n", proxyNames));
                // res may be null here, in which case the dialog is shown without an icon.
                builder.setIcon((Drawable) res);
                builder.setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }
}
