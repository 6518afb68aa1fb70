/*
 * Draws a list row that links today's tasks to the overdue or future list, and reports taps on it
 * to the task action listener by adapter position. The overdue and future counts are fixed when
 * the holder is built. They decide, on every later bind, whether the row is hidden and what the
 * overdue label says. A count of zero for the link's type hides the row.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ListEntry;
import com.brivitra.patientengagement.todo.utilities.ToDoThemeUtils;

public class LinkTaskViewHolder extends TaskViewHolder implements View.OnClickListener {

    private TaskCellViewHolder.OnTaskActionListener listener;
    private View rootView;
    private TextView titleView;
    private ImageView iconView;
    /**
     * Set only by the constructor, so a holder keeps the counts it was built with for every bind.
     */
    private int overdueCount, futureCount;

    @Override
    public void bind(Object linkObject, ListEntry footer) {
        // Anything other than a LinkTask bound here throws ClassCastException.
        bindLink((LinkTask)linkObject, footer);
    }

    /**
     * A link with no tasks behind it is hidden, and its view is shown again when the holder is
     * bound to a link that has tasks.
     */
    public void bindLink(LinkTask linkTask, ListEntry footer) {
        if (linkTask.getType() == LinkTask.LinkType.TODAY_TO_FUTURE && futureCount == 0 ||
            linkTask.getType() == LinkTask.LinkType.TODAY_TO_OVERDUE && overdueCount == 0) {
            rootView.setVisibility(View.GONE);
            return;
        }
        rootView.setVisibility(View.VISIBLE);

        String text = "";
        Drawable image = null;
        switch (linkTask.getType()) {
            case TODAY_TO_FUTURE:
                text = itemView.getContext().getString(R.string.wp_todo_future_task_list_link);
                image = itemView.getContext().getDrawable(R.drawable.future_task_icon);
                break;
            case TODAY_TO_OVERDUE:
                if (overdueCount == 0) {
                    text = itemView.getContext().getString(R.string.wp_todo_overdue_task_list_link)
                            .toUpperCase(LocaleUtil.getFormatterLocale());
                } else {
                    // The count goes in as a format argument, so with overdueCount 3 the label
                    // carries "3". The text is upper-cased in the formatter locale, unlike the
                    // future label.
                    text = itemView.getContext().getString(R.string.wp_todo_overdue_task_list_link_with_actionable_tasks, Integer.toString(overdueCount))
                            .toUpperCase(LocaleUtil.getFormatterLocale());
                }

                image = itemView.getContext().getDrawable(R.drawable.overdue_task_icon);
                break;
        }
        titleView.setText(text);
        titleView.setTextColor(ToDoThemeUtils.getTitleColor(itemView.getContext(), ToDoThemeUtils.getTimeOfDay()));
        if (image != null) {
            iconView.setVisibility(View.VISIBLE);
            // The drawable gets the same time-of-day title color as the text, so the icon and
            // label match.
            UiUtil.colorifyDrawable(image, ToDoThemeUtils.getTitleColor(itemView.getContext(), ToDoThemeUtils.getTimeOfDay()));
            iconView.setImageDrawable(image);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }


    public LinkTaskViewHolder(View itemView, TaskCellViewHolder.OnTaskActionListener listener, int overdueCount, int futureCount) {
        super(itemView);
        this.listener = listener;
        this.futureCount = futureCount;
        this.overdueCount = overdueCount;

        rootView = itemView;
        rootView.setOnClickListener(this);
        titleView = itemView.findViewById(R.id.linkTitle);
        iconView = itemView.findViewById(R.id.linkImage);
    }

    @Override
    public void onClick(View view) {
        // NO_POSITION means the holder has no current adapter position, for example while it is
        // being removed. The click is then dropped rather than reported for a wrong row.
        int position = super.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) { return; }
        listener.onTaskClicked(position);
    }
}
