/*
 * Holds the details of an inpatient task event as read from JSON by Gson. It turns the fields into
 * display values: a frequency phrase, a completion line and a status icon. Completion text and
 * icon depend first on _isComplete and then on _status. For the completion time, the ISO string is
 * preferred over the plain Date.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.happeningsoon.R;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Model class for inpatient task event details
 */
public class InpatientTaskEventDetails {
    @SerializedName(value="Status")
    private Status _status;
    @SerializedName(value="IsComplete")
    private Boolean _isComplete;
    @SerializedName(value="Comments")
    private String _comments;
    @SerializedName(value="Frequency")
    private String _frequency;
    @SerializedName(value="CompletedByProvider")
    private InpatientEventDetailsProvider _completedByProvider;
    @SerializedName(value="CompletedInstant")
    private Date _completedAt;
    @SerializedName(value="CompletedInstantISO")
    private String _completedInstantISO;

    public Status getStatus(){
        return _status;
    }

    public Boolean getIsComplete(){
        return _isComplete;
    }

    public String getComments(){
        return _comments;
    }

    public InpatientEventDetailsProvider getCompletedByProvider(){
        return _completedByProvider;
    }

    public String getFrequencyText(Context context){
        if(!StringUtils.isNullOrWhiteSpace(_frequency)){
            // The frequency is lowercased before it is inserted into the localized phrase, so
            // "Daily" becomes "daily".
            return context.getString(R.string.wp_happening_soon_task_details_frequency, _frequency.toLowerCase());
        }

        return "";
    }

    public String getCompletionText(Context context){

        // Only completed tasks get text. CANCELED and SKIPPED are checked before the time, so they
        // show their label even if a completion time exists.
        if(_isComplete){
            if(_status == Status.CANCELED){
                return context.getString(R.string.wp_happening_soon_task_details_canceled);
            } else if(_status == Status.SKIPPED){
                return context.getString(R.string.wp_happening_soon_task_details_skipped);
            } else if(_completedAt != null) {
                Date completedDate = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(_completedInstantISO);
                //Use the nonISO date if this one is null.
                if(completedDate == null) {
                    completedDate = _completedAt;
                }
                return context.getString(R.string.wp_happening_soon_task_details_completed,
                        DateUtil.getDateString(completedDate, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES));
            }
        }

        // The result is empty for incomplete tasks, and for complete tasks with another status but
        // no completion time.
        return "";
    }

    public int getStatusIconResource(){
        // A complete task shows the complete icon only for COMPLETED; any other status shows the
        // incomplete icon. A task that is not complete gets -1.
        if(_isComplete) {
            if (_status == InpatientTaskEventDetails.Status.COMPLETED) {
                return R.drawable.complete_task_or_med;
            } else {
                return R.drawable.incomplete_task_or_med;
            }
        }

        return -1;
    }

    /**
     * Gson maps the JSON strings "0" to "5" to these statuses.
     */
    public enum Status {
        @SerializedName(value = "0")
        INCOMPLETE,
        @SerializedName(value = "1")
        COMPLETED,
        @SerializedName(value = "2")
        CANCELED,
        @SerializedName(value = "3")
        REMOVED,
        @SerializedName(value = "4")
        FORWARDED,
        @SerializedName(value = "5")
        SKIPPED
    }
}
