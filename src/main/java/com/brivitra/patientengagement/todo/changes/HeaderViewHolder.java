package com.brivitra.patientengagement.todo.changes;

import android.view.View;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;

/**
 * View that represents a header entry in a ToDoChangesActivity RecyclerView.
 */
public class HeaderViewHolder extends ToDoChangeViewHolder {
    private TextView headerText;
    private PatientContext patientContext;

    @Override
    public void bind(Object data) {
        // Data must be a String; any other type throws a ClassCastException.
        String headerText = (String) data;
        setHeaderText(headerText);
    }

    /**
     * Set the text for the header within the ViewHolder.
     *
     * @param headerString The text for the header.
     */
    public void setHeaderText(String headerString) {
        headerText.setText(headerString);

        // The branded header color applies only when the whole chain down to the theme is present;
        // otherwise the layout color remains.
        if (patientContext != null && patientContext.getOrganization() != null && patientContext.getOrganization().getTheme() != null) {
            headerText.setTextColor(patientContext.getOrganization().getTheme().getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }

    /**
     * Constructs a HeaderViewHolder
     *
     * @param view        The view of the header.
     * @param orgContext The organizationContext the view is represented for.
     */
    public HeaderViewHolder(View view, PatientContext orgContext) {
        super(view);
        this.patientContext = orgContext;
        headerText = (TextView) view.findViewById(R.id.wp_header_text);
    }
}
