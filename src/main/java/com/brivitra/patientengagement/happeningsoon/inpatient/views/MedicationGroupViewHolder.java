/*
 * Shows a section header, either for a group of linked medications or with text the caller
 * provides. bindGroup takes the header from the group's order link type, and bindText uppercases
 * the given text.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientMedAdminEventDetails;

public class MedicationGroupViewHolder extends RecyclerView.ViewHolder {
    private View root;
    private MyChartTextView headerText;

    public MedicationGroupViewHolder(View itemView) {
        super(itemView);
        this.root = itemView;
        findViews();
    }

    private void findViews() {
        headerText = (MyChartTextView) root.findViewById(R.id.event_details_med_admin_section_header_text);
    }

    public void bindGroup(InpatientMedAdminEventDetails.LinkedMedicationsGroup group, IPETheme theme) {
        // A null group, a null medication list or an empty list hides the header, so empty groups
        // take up no space.
        if (group == null || group.getMedications() == null || group.getMedications().size() <= 0) {
            headerText.setVisibility(View.GONE);
        } else {
            headerText.setText(group.getOrderLinkType().getName(root.getContext()));
            headerText.setVisibility(View.VISIBLE);

            if (theme != null) {
                headerText.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            }
        }
    }

    /**
     * text must not be null because it is uppercased. Unlike bindGroup, this method does not
     * change the header's visibility.
     */
    public void bindText(String text, IPETheme theme) {
        headerText.setText(text.toUpperCase());
        if (theme != null) {
            headerText.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

}
