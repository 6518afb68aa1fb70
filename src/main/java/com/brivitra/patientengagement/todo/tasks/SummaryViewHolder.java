package com.brivitra.patientengagement.todo.tasks;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.ui.ArcProgress;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ListEntry;
import com.brivitra.patientengagement.todo.utilities.ToDoThemeUtils;

/**
 * TaskViewHolder showing the task progress summary
 */
public class SummaryViewHolder extends TaskViewHolder {

    private LinearLayout thumbContainer;
    private ImageView thumbsUp;
    private TextView headerText;
    private TextView detailsText;
    private TextView noTasksText;
    private ArcProgress progressArc;
    private LinearLayout progressContainer;


    /**
     * Looks up every child view once so that binds reuse the references. The title and arc colors
     * are set only here, so they keep the time of day at which this holder was created.
     */
    public SummaryViewHolder(View itemView) {
        super(itemView);

        thumbContainer = (LinearLayout) itemView.findViewById(R.id.thumbContainer);
        headerText = (TextView) itemView.findViewById(R.id.wp_header_text);
        detailsText = (TextView) itemView.findViewById(R.id.wp_details_text);
        noTasksText = (TextView) itemView.findViewById(R.id.wp_no_tasks_text);
        thumbsUp = (ImageView) itemView.findViewById(R.id.wp_thumbs_up);
        progressContainer = (LinearLayout) itemView.findViewById(R.id.progressContainer);

        TextView progressTitle = (TextView) itemView.findViewById(R.id.progressTitle);
        progressTitle.setTextColor(ToDoThemeUtils.getTitleColor(itemView.getContext(), ToDoThemeUtils.getTimeOfDay()));

        progressArc = (ArcProgress) itemView.findViewById(R.id.progressArc);
        progressArc.setTextColor(ToDoThemeUtils.getTitleColor(itemView.getContext(), ToDoThemeUtils.getTimeOfDay()));
        progressArc.setFinishedStrokeColor(ToDoThemeUtils.getTitleColor(itemView.getContext(), ToDoThemeUtils.getTimeOfDay()));
        progressArc.setUnfinishedStrokeColor(ToDoThemeUtils.getTitleColorTranslucent(itemView.getContext(), ToDoThemeUtils.getTimeOfDay()));
        progressArc.setBottomText(itemView.getContext().getString(R.string.wp_todo_complete));

    }

    /**
     * The object must be a TaskProgress, because the cast throws ClassCastException for any other
     * type.
     */
    @Override
    public void bind(Object object, ListEntry listEntry) {
        bindProgress((TaskProgress) object, listEntry);
    }

    public void bindProgress(TaskProgress object, ListEntry listEntry) {
        int totalTasks = object.getTotalCount();
        int completedTasks = object.getCompletedCount();
        int remainingTasks = object.getRemainingCount();

        // A total of zero or below goes to the no-tasks layout, whatever the completed and
        // remaining counts say.
        if(totalTasks > 0) {
            noTasksText.setVisibility(View.GONE);
            // When everything is done, the arc group is hidden and the thumbs-up group and both
            // texts are shown instead.
            if (completedTasks == totalTasks) {
                progressContainer.setVisibility(View.GONE);
                thumbContainer.setVisibility(View.VISIBLE);
                thumbsUp.setVisibility(View.VISIBLE);
                headerText.setVisibility(View.VISIBLE);
                detailsText.setVisibility(View.VISIBLE);

                // With all tasks completed, the remaining count picks the wording. Zero gives the
                // nice-work texts and any other value gives the thanks texts; for example, total
                // 3, completed 3, remaining 0 shows nice work.
                if (remainingTasks == 0) {
                    headerText.setText(R.string.wp_todo_nice_work);
                    detailsText.setText(R.string.wp_todo_tasks_completed);
                }
                else {
                    headerText.setText(R.string.wp_todo_thanks);
                    detailsText.setText(R.string.wp_todo_no_more_tasks);
                }
            }
            else {
                progressContainer.setVisibility(View.VISIBLE);
                // The percent comes from listEntry, not from the counts. For example, 66.6 rounds
                // to 67, so the arc shows 67 and the accessibility text is built with the string
                // "67".
                float progress = Math.round(listEntry.getProgressPercent());
                progressArc.setProgress(progress);
                thumbContainer.setVisibility(View.GONE);
                String progressString = String.valueOf((int) progress);
                String contentDescription = itemView.getContext().getString(R.string.wp_todo_progressArc_accessibilityText, progressString);
                progressArc.setContentDescription(contentDescription);
            }
        }
        else {
            progressContainer.setVisibility(View.GONE);
            thumbContainer.setVisibility(View.GONE);
            noTasksText.setVisibility(View.VISIBLE);
            noTasksText.setText(R.string.wp_todo_no_tasks_today);
        }

        // These colors are applied after every branch, so a reused holder always picks up the time
        // of day current at bind time.
        headerText.setTextColor(ToDoThemeUtils.getTitleColor(itemView.getContext(), ToDoThemeUtils.getTimeOfDay()));
        detailsText.setTextColor(ToDoThemeUtils.getTitleColor(itemView.getContext(), ToDoThemeUtils.getTimeOfDay()));
        noTasksText.setTextColor(ToDoThemeUtils.getTitleColor(itemView.getContext(), ToDoThemeUtils.getTimeOfDay()));

        UiUtil.colorifyDrawable(thumbsUp.getDrawable(), ToDoThemeUtils.getTitleColor(itemView.getContext(), ToDoThemeUtils.getTimeOfDay()));

    }

}
