/*
 * Shows a placeholder cell whose text view is filled, on bind, from a no-upcoming-medications
 * string resource, using the context passed at construction.
 */
package com.brivitra.patientengagement.medications.views;

import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.medications.R;

public class PlaceholderViewHolder extends BaseMedicationViewHolder {
    private final MyChartTextView textView;
    private final Context context;

    public PlaceholderViewHolder(View itemView, Context context) {
        super(itemView);
        textView = itemView.findViewById(R.id.wp_placeholder_cell_textview);
        this.context = context;
    }

    public void bind(String message) {
        textView.setText(context.getString(R.string.wp_medications_encounterspecific_no_upcoming_meds));
    }
}
