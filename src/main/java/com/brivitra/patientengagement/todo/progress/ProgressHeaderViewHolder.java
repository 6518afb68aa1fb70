/*
 * Binds the header cell of the progress list: a segmented range control and an arc showing overall
 * completion. The arc is updated only from data whose task type is OVERALL. The control's segments
 * are added in the order of the ProgressRange values, so selectRange and the handler passed to
 * setRangeListener both use those values as segment indexes.
 */
package com.brivitra.patientengagement.todo.progress;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brivitra.patientengagement.core.ui.ArcProgress;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskTypeProgress;
import com.brivitra.patientengagement.todo.shared.SegmentedControl;
import com.brivitra.patientengagement.todo.utilities.ToDoThemeUtils;

import java.util.ArrayList;

/**
 * View Holder class for the To Do Progress Screen RecyclerView's Header Cell.
 *
 */
public class ProgressHeaderViewHolder extends ProgressViewHolder {
    private SegmentedControl rangeControl;
    private ArcProgress arcProgress;
    private TaskTypeProgress progress;

    /**
     * Expects a TaskTypeProgress; any other object fails the cast.
     */
    @Override
    public void bind(Object data) {
        bindProgress((TaskTypeProgress) data);
    }

    /**
     * Data for other task types is ignored, leaving the arc and the stored progress unchanged.
     */
    public void bindProgress(TaskTypeProgress progress) {
        if (progress.getTaskType() == Task.TaskType.OVERALL) {
            this.progress = progress;
            updateArc(progress);
        }
    }

    /**
     * true attaches touch listeners so the segments respond to taps; false clears them so taps are
     * ignored.
     */
    public void setLoading(boolean active) {
        if (active) {
            rangeControl.attachTouchListeners();
        } else {
            rangeControl.clearTouchListeners();
        }
    }

    /**
     * The segment index equals the range's value, so LAST_MONTH selects segment 1.
     */
    public void selectRange(ProgressDetailFragment.ProgressRange range) {
        rangeControl.setSelection(range.getValue());
    }

    public void setRangeListener(SegmentedControl.SelectionHandler handler) {
        rangeControl.setHandler(handler);
    }

    private void setupRangeControl(Context context) {
        rangeControl.setTintColor(ToDoThemeUtils.getTitleColor(itemView.getContext(), ToDoThemeUtils.getTimeOfDay()));
        rangeControl.setOffColor(ToDoThemeUtils.getBackgroundColor(itemView.getContext(), ToDoThemeUtils.getTimeOfDay()));
        // Order matters: indexes 0, 1 and 2 must line up with LAST_WEEK, LAST_MONTH and
        // LAST_THREE_MONTHS.
        ArrayList<String> segments = new ArrayList<>();
        segments.add(context.getString(R.string.wp_todo_progress_range_last_week));
        segments.add(context.getString(R.string.wp_todo_progress_range_last_month));
        segments.add(context.getString(R.string.wp_todo_progress_range_last_three_months));
        rangeControl.setSegments(segments);
    }

    public ProgressHeaderViewHolder(View itemView, Context context, ViewGroup parent) {
        super(itemView);
        rangeControl = itemView.findViewById(R.id.wp_header_segmented_control_id);
        setupRangeControl(context);

        arcProgress = itemView.findViewById(R.id.wp_todo_progress_header_arc);
        // Arc colors follow the theme for the current time of day; the bottom label is fixed text.
        arcProgress.setTextColor(ToDoThemeUtils.getTitleColor(itemView.getContext(), ToDoThemeUtils.getTimeOfDay()));
        arcProgress.setFinishedStrokeColor(ToDoThemeUtils.getTitleColor(itemView.getContext(), ToDoThemeUtils.getTimeOfDay()));
        arcProgress.setUnfinishedStrokeColor(ToDoThemeUtils.getTitleColorTranslucent(itemView.getContext(), ToDoThemeUtils.getTimeOfDay()));
        arcProgress.setBottomText(itemView.getContext().getString(R.string.wp_todo_complete));
    }

    private void updateArc(TaskTypeProgress progress) {
        if (progress.getTaskType() == Task.TaskType.OVERALL) {
            this.progress = progress;
            // Converts the completion ratio to a rounded percentage, so 0.734 gives 73.4 and then
            // 73, which is used for both the arc and its accessibility description.
            int current = Math.round(progress.getCompletionRatio() * 100.0F);
            arcProgress.setProgress(current);
            String percentText = itemView.getContext().getString(R.string.wp_todo_progressArc_accessibilityText, String.valueOf(current));
            arcProgress.setContentDescription(percentText);
        } else {
            this.progress = new TaskTypeProgress(Task.TaskType.OVERALL);
            arcProgress.setProgress(this.progress.getCompletionRatio());
        }
    }
}
