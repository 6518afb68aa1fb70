/*
 * Holds the to-do summary that Gson fills from the server's JSON through the @SerializedName keys:
 * per-category task counts and display strings, plus overall done and total counts. The getters
 * return those values unchanged. getCompletionPercentage is the only derived value, and
 * getViewHolderLayoutId names the layout that renders the item.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

/**
 * FeedItem for the to-do summary
 */
public class ToDoSummaryFeedItem extends FeedItem {
    /**
     * The JSON key is AppointmentTaskText while the field name adds Pat; the field can be renamed
     * freely, but the key string must match the payload or the value stays null.
     */
    @SerializedName("AppointmentTaskText")
    private String _appointmentPatTaskText;
    @SerializedName("CompletedText")
    private String _completedText;
    @SerializedName("DoneTasks")
    private int _doneTasks;
    @SerializedName("EduTaskText")
    private String _eduTaskText;
    @SerializedName("FlowsheetTaskText")
    private String _flowsheetTaskText;
    @SerializedName("GenPatTaskText")
    private String _genPatTaskText;
    @SerializedName("MedTaskText")
    private String _medTaskText;
    @SerializedName("NumAppointmentTasks")
    private int _numAppointmentTasks;
    @SerializedName("NumEduTasks")
    private int _numEduTasks;
    @SerializedName("NumFlowsheetTasks")
    private int _numFlowsheetTasks;
    @SerializedName("NumGenPatTasks")
    private int _numGenPatTasks;
    @SerializedName("NumMedTasks")
    private int _numMedTasks;
    @SerializedName("NumQuestTasks")
    private int _numQuestTasks;
    @SerializedName("QuestTaskText")
    private String _questTaskText;
    @SerializedName("TitleDisplayText")
    private String _titleDisplayText;
    /**
     * Taken as sent; nothing here checks it against the Num* per-category counts.
     */
    @SerializedName("TotalTasks")
    private int _totalTasks;

    public String getAppointmentTaskText() {
        return _appointmentPatTaskText;
    }

    public String getCompletedText() {
        return _completedText;
    }

    /**
     * Returns the percentage of tasks completed, a float between 0 and 100. Returns 0 if there are no tasks and none are completed, and returns NaN
     * if there are no tasks but some are completed.
     */
    public float getCompletionPercentage() {
        // Both zero means there is nothing to do, reported as 0 instead of dividing 0 by 0.
        if (_totalTasks == 0 && _doneTasks == 0) {
            return 0;
        }
        if (_totalTasks == 0) {
            return Float.NaN;
        }
        // Casting both to float avoids integer division: 3 done of 4 gives 0.75 times 100 = 75.0,
        // and 1 of 3 gives about 33.33 instead of 0.
        return ((float) _doneTasks / (float) _totalTasks) * 100;
    }

    public int getDoneTasks() {
        return _doneTasks;
    }

    public String getEduTaskText() {
        return _eduTaskText;
    }

    public String getFlowsheetTaskText() {
        return _flowsheetTaskText;
    }

    public String getGenPatTaskText() {
        return _genPatTaskText;
    }

    public String getMedTaskText() {
        return _medTaskText;
    }

    public int getNumAppointmentTasks() {
        return _numAppointmentTasks;
    }

    public int getNumEduTasks() {
        return _numEduTasks;
    }

    public int getNumFlowsheetTasks() {
        return _numFlowsheetTasks;
    }

    public int getNumGenPatTasks() {
        return _numGenPatTasks;
    }

    public int getNumMedTasks() {
        return _numMedTasks;
    }

    public int getNumQuestTasks() {
        return _numQuestTasks;
    }

    public String getQuestTaskText() {
        return _questTaskText;
    }

    public String getTitleDisplayText() {
        return _titleDisplayText;
    }

    public int getTotalTasks() {
        return _totalTasks;
    }

    /**
     * Supplies the layout resource used to render this item's view holder.
     */
    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_todo_summary;
    }
}
