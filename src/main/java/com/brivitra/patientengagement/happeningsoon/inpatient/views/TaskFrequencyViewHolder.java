/*
 * Binds the header row of a task's details: an EventDetailsHeaderView built in code plus a
 * frequency line. The header view is created and added once in the constructor, and every bind
 * reuses it.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEvent;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientTaskEventDetails;
import com.brivitra.patientengagement.happeningsoon.views.EventDetailsHeaderView;

public class TaskFrequencyViewHolder extends RecyclerView.ViewHolder {

    private View root;
    private MyChartTextView frequencyView;
    private EventDetailsHeaderView headerView;

    public TaskFrequencyViewHolder(View itemView) {
        super(itemView);
        this.root = itemView;
        LinearLayout headerContainer = (LinearLayout) itemView.findViewById(R.id.event_details_header_view_container);
        headerView = new EventDetailsHeaderView(itemView.getContext());
        // Adding the header here instead of in bind keeps a recycled holder to a single header
        // view.
        headerContainer.addView(headerView);
        findViews();
    }

    private void findViews() {
        frequencyView = (MyChartTextView) root.findViewById(R.id.event_details_task_frequency);
    }

    /**
     * details must not be null because its frequency text is read on every bind. When a theme is
     * given, it paints both the row and the frequency view with the brand background.
     */
    public void bind(InpatientEvent appointment, InpatientTaskEventDetails details, IPETheme theme) {
        headerView.bind(appointment);
        if (theme != null) {
            root.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            frequencyView.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        String frequencyText = details.getFrequencyText(itemView.getContext());
        frequencyView.setText(frequencyText);
    }
}
