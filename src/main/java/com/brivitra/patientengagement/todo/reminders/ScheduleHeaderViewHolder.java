/*
 * Holds the header row of the reminder schedule list. It finds the header text view and applies
 * the organization's branded background and header text colors when a theme is available. The
 * adapter then sets the text through setHeaderText.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.todo.R;

public class ScheduleHeaderViewHolder extends RecyclerView.ViewHolder {
    private TextView headerText;

    public ScheduleHeaderViewHolder(View view) {
        super(view);
        headerText = view.findViewById(R.id.wp_reminder_schedule_info_header);

        // Each link of the context, organization and theme chain is checked for null, so a session
        // without a theme keeps the layout's default colors.
        IPETheme theme = (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null && ContextProvider.get().getContext().getOrganization().getTheme() != null) ? ContextProvider.get().getContext().getOrganization().getTheme() : null;
        if (theme != null) {
            IPEOrganization org = ContextProvider.get().getContext().getOrganization();
            headerText.setBackgroundColor(org.getTheme().getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            headerText.setTextColor(org.getTheme().getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }

    /**
     * The adapter calls this each time it binds row 0.
     */
    public void setHeaderText(String text) {
        headerText.setText(text);
    }
}
