/*
 * Shows one Task as a row on the change detail screen. The title is the task's own title, and
 * there is no detail text, so bind hides the details line. The icon is picked by task type.
 */
package com.brivitra.patientengagement.todo.changes;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.Task;

/**
 * A view for items which represent {@link com.brivitra.patientengagement.todo.models.Task}s.
 */
public class TaskChangeView extends ChangeItemView<Task> {

    @Override
    public String getTitle(Context context, Task data) {
        return data.getTitle();
    }

    @Override
    public String getDetailText(Context context, Task data) {
        return null;
    }

    @Override
    public Drawable getIcon(Context context, Task data) {
        // Five listed task types have their own icons; any other type gets the general task icon.
        switch (data.getTaskType()) {
            case MAR:
                return context.getDrawable(R.drawable.wp_icon_med_task);
            case FLOWSHEET:
                return context.getDrawable(R.drawable.wp_icon_flowsheet_task);
            case EDUCATION:
                return context.getDrawable(R.drawable.wp_icon_education_task);
            case QUESTIONNAIRE:
                return context.getDrawable(R.drawable.wp_icon_questionnaire);
            case APPOINTMENT:
                return context.getDrawable(R.drawable.wp_icon_appointment_task);
            default:
                return context.getDrawable(R.drawable.wp_icon_general_task);
        }
    }

    /**
     * Constructor
     *
     * @param context The activity context
     */
    public TaskChangeView(Context context) {
        super(context);
    }
}
