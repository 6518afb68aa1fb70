/*
 * Shows a task's comments in a single label. The holder is its own InpatientTaskEventHandler, so
 * selecting a task event fills the label.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.InpatientTaskEventHandler;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientTaskEventDetails;

public class TaskViewHolder extends RecyclerView.ViewHolder implements InpatientTaskEventHandler {
    private View root;

    private MyChartTextView labelView;

    public TaskViewHolder(View itemView) {
        super(itemView);
        // The root is kept for the label lookup in findViews.
        this.root = itemView;
        findViews();
    }

    private void findViews() {
        labelView = (MyChartTextView) root.findViewById(R.id.event_details_task_label);
    }

    /**
     * task must not be null because its comments are read directly.
     */
    @Override
    public void onTaskEventSelected(InpatientTaskEventDetails task, EncounterContext encounterContext) {
        labelView.setText(task.getComments());
    }

}
