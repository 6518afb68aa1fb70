/*
 * Sums up, in one row, every task added across a list of TasksChangeEvents. The title is fixed,
 * the icon is the general task icon, and the detail text puts one formatted line per added task.
 */
package com.brivitra.patientengagement.todo.changes;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.TasksChangeEvent;

import java.util.List;

/**
 * A view for items which represent added tasks from {@link com.brivitra.patientengagement.todo.models.TasksChangeEvent}s.
 */
public class TasksAddedChangeView extends ChangeItemView<List<TasksChangeEvent>> {

    @Override
    public String getTitle(Context context, List<TasksChangeEvent> data) {
        return context.getResources().getString(R.string.wp_todo_change_task_added_title);
    }

    @Override
    public String getDetailText(Context context, List<TasksChangeEvent> data) {
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < data.size(); i++) {
            // The null check in the loop condition skips events without a task list rather than
            // failing on them.
            for (int j = 0; data.get(i).getTasks() != null && j < data.get(i).getTasks().size(); j++) {
                // The newline goes in only between entries, so tasks A and B give "lineA\nlineB"
                // with no leading or trailing break.
                if (strBuilder.length() > 0) {
                    strBuilder.append("\n");
                }
                strBuilder.append(context.getResources().getString(R.string.wp_todo_change_task_added_detail, data.get(i).getTasks().get(j).getTitle()));
            }
        }
        // With no tasks at all this is an empty string, which bind treats as blank and hides.
        return strBuilder.toString();
    }

    @Override
    public Drawable getIcon(Context context, List<TasksChangeEvent> data) {
        return context.getDrawable(R.drawable.wp_icon_general_task);
    }

    /**
     * Constructor
     *
     * @param context The Activity context
     */
    public TasksAddedChangeView(Context context) {
        super(context);
    }
}
