package com.brivitra.patientengagement.todo.questionnaires;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.todo.R;

/**
 * ViewHolder for questionnaire lists.
 */
public class QuestionnaireViewHolder extends RecyclerView.ViewHolder {

    private TextView titleText;

    /**
     * Returns a new instance of QuestionnaireViewHolder
     * @param itemView The item view.
     * @param itemClickListener The listener notified when the item is tapped.
     */
    public QuestionnaireViewHolder(View itemView, QuestionnaireAdapter.ItemClickListener itemClickListener) {
        super(itemView);

        titleText = itemView.findViewById(R.id.wp_todo_questionnaires_list_task_title_text);
        // The listener is registered through the monitoring callback so item taps are tracked.
        InstrumentationCallbacks.setOnClickListenerCalled(itemView, view -> notifyItemClicked(itemClickListener, view));
    }

    public void setTitle(String title) {
        this.titleText.setText(title);
    }

    /**
     * Called when the view holder is tapped.
     * @param itemClickListener The listener to notify.
     * @param v The tapped view.
     */
    private void notifyItemClicked(QuestionnaireAdapter.ItemClickListener itemClickListener, View v) {
        int adapterPosition = this.getAdapterPosition();
        // Taps during a layout change or after removal have no position and are ignored.
        if (adapterPosition != RecyclerView.NO_POSITION) {
            itemClickListener.onItemClicked(adapterPosition);
        }
    }
}
