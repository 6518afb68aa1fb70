/*
 * Shows up to six task-category rows on a to-do summary card, and a row is visible only when its
 * task count is above zero. The child views are looked up lazily on the first bindItem call, and
 * that lookup starts every row hidden. bindItem reads each category's count and optional label
 * text from the feed item and builds a label for it. It then passes each count, label, container
 * and text view to updateTaskRow, which shows or hides that row. The layout's child views must
 * already exist under this view before the first bind.
 */
package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ToDoSummaryFeedItem;

/**
 * View which represents rows in the todo summary card
 */
public class FeedToDoTaskControl extends LinearLayout {
    private LinearLayout todoSummaryTaskLayout, todoProgress;
    /**
     * One container per category, each wrapping the text view of the same prefix; hiding a
     * container with GONE also removes its space from the card.
     */
    private LinearLayout medContainer, eduContainer, genPatContainer, questContainer, flowsheetContainer, apptContainer;
    private MyChartTextView genPatText, medText, questText, eduText, flowsheetText, apptText;


    public FeedToDoTaskControl(Context context) {
        super(context);
    }

    /**
     * Resolves child views by id within this view, so it only works after the layout has been
     * inflated into it; bindItem calls it once, on the first bind.
     */
    private void initViews() {
        todoSummaryTaskLayout = findViewById(R.id.wp_todo_summary_task_layout);
        todoProgress = findViewById(R.id.wp_todo_progress);
        genPatContainer = findViewById(R.id.wp_task_genpat_container);
        medContainer = findViewById(R.id.wp_task_med_container);
        questContainer = findViewById(R.id.wp_task_quest_container);
        eduContainer = findViewById(R.id.wp_task_edu_container);
        flowsheetContainer = findViewById(R.id.wp_task_flowsheet_container);
        apptContainer = findViewById(R.id.wp_task_appt_container);
        genPatText = findViewById(R.id.wp_task_genpat_text);
        medText = findViewById(R.id.wp_task_med_text);
        questText = findViewById(R.id.wp_task_quest_text);
        eduText = findViewById(R.id.wp_task_edu_text);
        flowsheetText = findViewById(R.id.wp_task_flowsheet_text);
        apptText = findViewById(R.id.wp_task_appt_text);
        // Every row starts hidden, so a category is shown only after updateTaskRow sees a positive
        // count for it.
        genPatContainer.setVisibility(GONE);
        medContainer.setVisibility(GONE);
        questContainer.setVisibility(GONE);
        eduContainer.setVisibility(GONE);
        flowsheetContainer.setVisibility(GONE);
        apptContainer.setVisibility(GONE);
    }

    public FeedToDoTaskControl(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedToDoTaskControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Binds todo task text data to the views
     */
    public void bindItem(ToDoSummaryFeedItem todoSummaryFeedItem) {
        // A null genPatContainer marks that the views have not been looked up yet; after initViews
        // it holds the found view.
        if (genPatContainer == null) {
            initViews();
        }
        // A null item changes nothing, so rows keep whatever the previous bind left in them.
        if (todoSummaryFeedItem != null) {
            int numGenPatTasks = todoSummaryFeedItem.getNumGenPatTasks();
            int numMedTasks = todoSummaryFeedItem.getNumMedTasks();
            int numQuestTasks = todoSummaryFeedItem.getNumQuestTasks();
            int numEduTasks = todoSummaryFeedItem.getNumEduTasks();
            int numFlowsheetTasks = todoSummaryFeedItem.getNumFlowsheetTasks();
            int numApptTasks = todoSummaryFeedItem.getNumAppointmentTasks();
            // A label text that is not null or blank wins as is; otherwise the count picks the
            // plural form and is also the format argument, so a count of 3 picks the resource's
            // form for 3 and inserts 3.
            String genPatTaskLabel = !StringUtils.isNullOrWhiteSpace(todoSummaryFeedItem.getGenPatTaskText()) ?
                    todoSummaryFeedItem.getGenPatTaskText() : getContext().getResources()
                    .getQuantityString(R.plurals.wp_home_feed_todo_genpattask_label,
                            numGenPatTasks, numGenPatTasks);
            String medTaskLabel = !StringUtils.isNullOrWhiteSpace(todoSummaryFeedItem.getMedTaskText()) ?
                    todoSummaryFeedItem.getMedTaskText() : getContext().getResources()
                    .getQuantityString(R.plurals.wp_home_feed_todo_medicationtask_label,
                            numMedTasks, numMedTasks);
            String questTaskLabel = !StringUtils.isNullOrWhiteSpace(todoSummaryFeedItem.getQuestTaskText()) ?
                    todoSummaryFeedItem.getQuestTaskText() : getContext().getResources()
                    .getQuantityString(R.plurals.wp_home_feed_todo_questionnairetask_label,
                            numQuestTasks, numQuestTasks);
            String eduTaskLabel = !StringUtils.isNullOrWhiteSpace(todoSummaryFeedItem.getEduTaskText()) ?
                    todoSummaryFeedItem.getEduTaskText() : getContext().getResources()
                    .getQuantityString(R.plurals.wp_home_feed_todo_educationtask_label,
                            numEduTasks, numEduTasks);
            String flowsheetTaskLabel = !StringUtils.isNullOrWhiteSpace(todoSummaryFeedItem.getFlowsheetTaskText()) ?
                    todoSummaryFeedItem.getFlowsheetTaskText() : getContext().getResources()
                    .getQuantityString(R.plurals.wp_home_feed_todo_flowsheettask_label,
                            numFlowsheetTasks, numFlowsheetTasks);
            String apptTaskLabel = !StringUtils.isNullOrWhiteSpace(todoSummaryFeedItem.getAppointmentTaskText()) ?
                    todoSummaryFeedItem.getAppointmentTaskText() : getContext().getResources()
                    .getQuantityString(R.plurals.wp_home_feed_todo_appointmenttask_label,
                            numApptTasks, numApptTasks);

            // Rows are updated independently, so any mix of categories can be visible at once; a
            // row whose count is zero is hidden even if a label was built for it.
            updateTaskRow(numGenPatTasks, genPatTaskLabel, genPatContainer, genPatText);
            updateTaskRow(numMedTasks, medTaskLabel, medContainer, medText);
            updateTaskRow(numQuestTasks, questTaskLabel, questContainer, questText);
            updateTaskRow(numEduTasks, eduTaskLabel, eduContainer, eduText);
            updateTaskRow(numFlowsheetTasks, flowsheetTaskLabel, flowsheetContainer, flowsheetText);
            updateTaskRow(numApptTasks, apptTaskLabel, apptContainer, apptText);
        }
    }

    /**
     * Counts of zero or below hide the row and leave its text view untouched; only positive counts
     * set the label and show the row.
     */
    private void updateTaskRow(int numTasks, String taskLabel, LinearLayout container, MyChartTextView textView) {
        if (numTasks > 0) {
            container.setVisibility(VISIBLE);
            textView.setText(taskLabel);
        } else {
            container.setVisibility(GONE);
        }
    }
}
