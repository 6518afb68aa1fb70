/*
 * Renders one task-type progress row: a bar, a title, a completed-over-total fraction or a
 * no-tasks message, a watermark, an optional due-today badge and a checkmark that fades in at full
 * completion. The adapter calls bind for the bar, fraction and checkmark, then calls bindTitle,
 * setWatermarkResource and setDueTodayCount separately. Each bind path sets both text colors and
 * the checkmark alpha, so a reused holder keeps nothing from an earlier row.
 */
package com.brivitra.patientengagement.todo.progress;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.ui.ProgressBar;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.TaskTypeProgress;

import java.text.NumberFormat;

public class ProgressCellViewHolder extends ProgressViewHolder {
    private ProgressBar progressBar;
    private LinearLayout dueTodayContainer;
    private TextView dueTodayText;
    private TextView titleText;
    private ImageView watermarkImage;
    private TextView fractionText;
    private ImageView checkmarkImage;

    /**
     * Fill and track colors for the bar; the unfilled part uses light gray, set in the
     * constructor.
     */
    private static final int fillColor = Color.rgb(83, 204, 110);
    private static final int backgroundColor = Color.rgb(222, 245, 226);



    /**
     * Looks up and caches every child view and colors the bar once, so binding only updates
     * values.
     */
    public ProgressCellViewHolder(View view) {
      super(view);
      view.setBackgroundColor(view.getContext().getResources().getColor(R.color.wp_coloritembackground_light));
      dueTodayContainer = (LinearLayout)view.findViewById(R.id.wp_todo_progress_cell_due_today);
      dueTodayText =  (TextView)view.findViewById(R.id.wp_progress_cell_due_today_text);
      fractionText = (TextView)view.findViewById(R.id.wp_todo_progress_fraction_text);
      titleText = (TextView)view.findViewById(R.id.wp_todo_progress_title_category);
      watermarkImage = (ImageView)view.findViewById(R.id.wp_todo_progress_category_watermark_image);
      progressBar = (ProgressBar) view.findViewById(R.id.wp_todo_progress_cell_progress_bar);
      progressBar.setEmptyBarColor(Color.LTGRAY);
      progressBar.setBackgroundBarColor(backgroundColor);
      progressBar.setCompletionBarColor(fillColor);
      checkmarkImage = (ImageView)view.findViewById(R.id.wp_todo_progress_bar_checkmark);
    }

    @Override
    public void bind(Object item) {
        TaskTypeProgress progress = (TaskTypeProgress)item;
        bindProgress(progress);
    }

    public void bindTitle(TaskTypeProgress progress) {
        titleText.setText(categoryTitle(progress));
    }

    public void setWatermarkResource(int resource) {
      watermarkImage.setImageResource(resource);
    }

    /**
     * Picks the localized title for the task type; any type not listed falls back to the general
     * title.
     */
    private String categoryTitle(TaskTypeProgress progress) {
        String title;
        Context context = titleText.getContext();
        switch (progress.getTaskType()) {
            case OVERALL:
                title = context.getResources().getString(R.string.wp_todo_progress_title_category_overall);
                break;
            case GENERIC:
                title = context.getResources().getString(R.string.wp_todo_progress_title_category_general);
                break;
            case MAR:
                title = context.getResources().getString(R.string.wp_todo_progress_title_category_medications);
                break;
            case FLOWSHEET:
                title = context.getResources().getString(R.string.wp_todo_progress_title_category_flowsheets);
                break;
            case EDUCATION:
                title = context.getResources().getString(R.string.wp_todo_progress_title_category_education);
                break;
            case QUESTIONNAIRE:
                title = context.getResources().getString(R.string.wp_todo_progress_title_category_questionnaires);
                break;
            case APPOINTMENT:
                title = context.getResources().getString(R.string.wp_todo_progress_title_category_appointments);
                break;
            default:
                title = context.getResources().getString(R.string.wp_todo_progress_title_category_general);
        }
        return title;
    }

    /**
     * Builds the spoken label by passing the completed and total counts as strings into the
     * formatted resource; for example, 3 of 5 fills its placeholders with "3" and "5".
     */
    private String accessibilityLabel(TaskTypeProgress progress) {
        Context context = dueTodayText.getContext();
        int total =  progress.getTotalTasks();
        int complete =  progress.getCompleteTasks();
        return context.getString(
                R.string.wp_todo_progress_completion_accessibility_label,
                String.valueOf(complete),
                String.valueOf(total));

    }
    /**
     * Passes the completed count first and the total second.
     */
    private String formatFraction(TaskTypeProgress progress) {
        int total =  progress.getTotalTasks();
        int complete =  progress.getCompleteTasks();
        return StringUtils.getFractionString(complete, total);
    }
    public void bindProgress(TaskTypeProgress progress) {
        // The bar gets the raw ratio, while animateCheckmark clamps its own copy of it.
        progressBar.setCompletionPercentage(progress.getCompletionRatio());
        // With no tasks the fraction is replaced by a "no tasks" message and greyed; the content
        // description is cleared so the message itself is read, since holders are reused.
        if (progress.getTotalTasks() == 0) {
            fractionText.setText(R.string.wp_todo_progress_subtitle_no_tasks);
            fractionText.setContentDescription(null);
            fractionText.setTextColor(Color.LTGRAY);
            titleText.setTextColor(Color.LTGRAY);
        } else {
            fractionText.setText(formatFraction(progress));
            fractionText.setContentDescription(accessibilityLabel(progress));
            titleText.setTextColor(Color.BLACK);
            fractionText.setTextColor(Color.BLACK);
        }
        animateCheckmark(progress.getCompletionRatio());
    }
    /**
     * Shows a localized count when it is positive, and otherwise collapses the badge.
     */
    public void setDueTodayCount(int due) {
        int layoutWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
        if (due > 0) {
            // NumberFormat uses the default locale, so 1200 becomes 1,200 in a US English locale
            // before it goes into the string resource.
            String dueTodayText = this.dueTodayText.getContext().getString(
                    R.string.wp_todo_progress_tasks_due_today,
                    NumberFormat.getInstance().format(due)
            );

            this.dueTodayText.setText(dueTodayText);
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(layoutWidth, layoutWidth);
            dueTodayContainer.setVisibility(View.VISIBLE);
            dueTodayContainer.setLayoutParams(layout);
        } else {
            // Zero width and height make the hidden badge take no room; INVISIBLE alone would keep
            // its space in the layout.
            layoutWidth = 0;
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(layoutWidth, layoutWidth);
            dueTodayContainer.setLayoutParams(layout);
            dueTodayContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clamps the ratio to the range 0 to 1 and treats NaN as 0. For example, 1.3 becomes 1 and
     * fades the checkmark in, while 0.4 hides it at once.
     */
    private void animateCheckmark(float progress) {
        AnimatorSet set = new AnimatorSet();
        if (Float.isNaN(progress) || progress < 0) {
            progress = 0;
        } else if (progress > 1) {
            progress = 1;
        }
        if (progress == 1) {
            // Fades from the current alpha, so rebinding a row that is already complete animates
            // from 1 to 1 and shows no flicker.
            ObjectAnimator alpha  = ObjectAnimator.ofFloat(checkmarkImage, "alpha", checkmarkImage.getAlpha(), 1);
            alpha.setDuration(200);
            set.play(alpha);
            set.start();
            Log.e("AnimationStarted", String.valueOf(progress));
        } else {
            checkmarkImage.setAlpha(0);
        }
    }
}
