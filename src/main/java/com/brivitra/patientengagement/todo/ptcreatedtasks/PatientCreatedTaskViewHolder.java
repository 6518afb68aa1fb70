/*
 * Shows one patient-created task in a list row and turns taps into edit or delete requests. The
 * constructor looks up the row's views once and routes the edit button, the delete button and the
 * row itself to onClick. bind fills the views from a task, and onClick reports the row's current
 * adapter position to the ClickListener.
 */
package com.brivitra.patientengagement.todo.ptcreatedtasks;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

public class PatientCreatedTaskViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public interface ClickListener {
        void onEdit(int index);
        void onDelete(int index);
    }

    /**
     * Id of the row's root view, kept so onClick can tell a tap on the row body from a tap on one
     * of the buttons.
     */
    private final int itemId;
    private final TextView titleView;
    private final TextView timeView;
    private final TextView repetitionView;
    private final TextView dateView;
    private final TextView descriptionView;

    private final ClickListener listener;

    public PatientCreatedTaskViewHolder(View itemView, ClickListener listener) {
        super(itemView);

        this.listener = listener;
        this.itemId = itemView.getId();
        titleView = itemView.findViewById(R.id.pctTitle);
        timeView = itemView.findViewById(R.id.pctTime);
        repetitionView = itemView.findViewById(R.id.pctRepetition);
        dateView = itemView.findViewById(R.id.pctDate);
        descriptionView = itemView.findViewById(R.id.pctDescription);

        ImageView editButton = itemView.findViewById(R.id.pctEdit);
        ImageView deleteButton = itemView.findViewById(R.id.pctDelete);

        InstrumentationCallbacks.setOnClickListenerCalled(editButton, this);
        InstrumentationCallbacks.setOnClickListenerCalled(deleteButton, this);
        InstrumentationCallbacks.setOnClickListenerCalled(itemView, this);
    }

    /**
     * Rebinds every field a recycled row has shown before; time and repetition are cleared when
     * frequency is null.
     */
    public void bind(PatientCreatedTask task) {
        titleView.setText(task.getTitle());
        if (task.getFrequencyInfo()!=null) {
            timeView.setText(DateUtil.getDateString(ToDoUtils.getTimeFromSeconds(task.getFrequencyInfo().getDueTimeInSeconds()), DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES));
            // Recurrence text is shown only for tasks whose status is not active; active tasks get
            // a blank repetition line.
            if (task.isStatusActive()) {
                repetitionView.setText("");
            } else {
                repetitionView.setText(ToDoUtils.getRecurrenceText(itemView.getContext(), task));
            }
        } else {
            timeView.setText("");
            repetitionView.setText("");
        }
        // A task with no next due instant is labelled as done instead of showing a date.
        if (task.getNextDueInstant()!=null) {
            dateView.setText(itemView.getContext().getString(R.string.wp_todo_patientcreatedtask_nextduedate,
                    DateUtil.getDateString(task.getNextDueInstant(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR)));
        } else {
            dateView.setText(R.string.wp_todo_patientcreatedtask_done);
        }
        descriptionView.setText(task.getDescription());
    }

    @Override
    public void onClick(View v) {
        // Delete and edit are told apart by view id, and a tap on the row body counts as edit.
        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being removed
        // or rebound, so the receiver must range-check the index.
        if (v.getId() == R.id.pctDelete) {
            if (listener != null) {
                listener.onDelete(getAdapterPosition());
                return;
            }
        } else if (v.getId() == R.id.pctEdit || v.getId() == itemId) {
            if (listener!=null) {
                listener.onEdit(getAdapterPosition());
            }
        }
    }
}
