package com.brivitra.patientengagement.careteam.views;

import android.view.View;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;

/**
 * This class represents the view for section headers.
 */

public class SectionHeaderViewHolder extends ListItemViewHolder {
    private final MyChartTextView headerText;

    public SectionHeaderViewHolder(View itemView){
        super(itemView);
        headerText = (MyChartTextView)itemView.findViewById(R.id.wp_careteam_sectionheader_textview);
    }

    @Override
    public void bind(Object item, PatientContext context) {
        // Only String items are shown; others leave the previous header text in place.
        String headerText = (item instanceof String) ? (String)item : null;
        // If it's not a String, then this viewHolder should not be bound to this item...
        // do nothing.
        if (headerText == null) {
            return;
        }

        this.headerText.setText(headerText);
        // The header text is also its content description, so screen readers read it as shown.
        this.headerText.setContentDescription(headerText);
    }
}
