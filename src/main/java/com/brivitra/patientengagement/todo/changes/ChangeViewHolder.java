package com.brivitra.patientengagement.todo.changes;

import android.view.View;
import android.widget.LinearLayout;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.MessageSentChange;
import com.brivitra.patientengagement.todo.models.TasksChangeEvent;
import com.brivitra.patientengagement.todo.models.ToDoChange;

import java.util.List;

/**
 * View that represents a single action entry in a ToDoChangesActivity RecyclerView.
 */
public class ChangeViewHolder extends ToDoChangeViewHolder {
    /**
     * Holds the rows built for the bound change; it is emptied and refilled on every bind.
     */
    private LinearLayout container;// The container for the action view
    private View unreadView; // The view for indicating if the action has been read
    private PatientContext patientContext;

    @Override
    public void bind(Object data){
        ToDoChange change = (ToDoChange)data;
        bindChange(change);
    }

    public void bindChange(ToDoChange todoChange) {
        // RecyclerView reuses holders, so rows from the change bound before would pile up here
        // without this clear.
        container.removeAllViews();

        List<TasksChangeEvent> taskChanges = todoChange.getActionsOfType(TasksChangeEvent.class);
        List<MessageSentChange> messageSentChanges = todoChange.getActionsOfType(MessageSentChange.class);

        // All task events share a single TasksAddedChangeView, and no task row is added when there
        // are none. For example, two events holding two tasks and one task give one row with three
        // detail lines.
        if (taskChanges.size() > 0) {
            ChangeItemView itemView = new TasksAddedChangeView(container.getContext());
            itemView.bind(taskChanges);
            container.addView(itemView.getView());
        }

        // Each message event gets its own row, placed after the task row, so three messages give
        // three more rows.
        for (MessageSentChange change : messageSentChanges) {
            ChangeItemView itemView = new MessageSentChangeView(container.getContext());
            itemView.bind(change);
            container.addView(itemView.getView());
        }

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            // With no theme the marker keeps whatever background it already has.
            unreadView.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.UNREAD_INDICATOR_COLOR));
        }

        // INVISIBLE rather than GONE keeps the marker's space in the layout, so read and unread
        // rows line up the same.
        unreadView.setVisibility(todoChange.isViewedByUser() ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void setClickListener(View.OnClickListener onClickListener) {
        // The listener goes on the inner container, not on the holder's itemView, and is set
        // through the instrumentation helper.
        InstrumentationCallbacks.setOnClickListenerCalled(this.container, onClickListener);
    }

    /**
     * Constructs a ChangeViewHolder.
     *
     * @param view           The container for the view passed to super.
     * @param patientContext The organizationContext the action is represented for.
     */
    public ChangeViewHolder(View view, PatientContext patientContext) {
        super(view);
        container = (LinearLayout) view.findViewById(R.id.wp_todo_change_container);
        unreadView = view.findViewById(R.id.wp_unread_view);
        this.patientContext = patientContext;
    }
}
