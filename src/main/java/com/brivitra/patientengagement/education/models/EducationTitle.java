package com.brivitra.patientengagement.education.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;

/**
 * A shared title. This contains the data to display to users, including the title's position in the order
 * of shared titles for display.
 */
public class EducationTitle {
    /** The unencrypted identifier of this title. */
    @NonNull
    @SerializedName("ElementId")
    private String elementId = "";

    /** The name to display to the user */
    @NonNull
    @SerializedName("DisplayName")
    private String displayName = "";

    @SerializedName("IsTitleComplete")
    private boolean isTitleComplete;

    @SerializedName("TitleAssignedAt")
    @Nullable
    private Date titleAssignedAt;

    @SerializedName("TitleCompletedAt")
    @Nullable
    private Date titleCompletedAt;

    /**
     * A value of -1 means no position has been assigned yet.
     */
    private int position = -1;

    public String getDisplayName() {
        return displayName;
    }

    public String getElementId() {
        return elementId;
    }

    public void setPosition(int position) { this.position = position; }

    public int getPosition() { return position; }

    public Date getTitleAssignedAt() {
        return titleAssignedAt;
    }

    public Date getTitleCompletedAt() {
        return titleCompletedAt;
    }

    /**
     * Uses the completion time only when the title is complete and has one. Otherwise it falls
     * back to the assigned time, which may be null.
     */
    public Date getCompletionDate() {
        if(isTitleComplete() && getTitleCompletedAt() != null){
            return getTitleCompletedAt();
        }
        return getTitleAssignedAt();
    }

    public boolean isTitleComplete() {
        return isTitleComplete;
    }

    /**
     * Completing a title stamps the current device time. Un-completing it clears the timestamp so
     * the two fields stay consistent.
     */
    public void setTitleComplete(boolean complete){
        this.isTitleComplete = complete;
        if(this.isTitleComplete) titleCompletedAt = Calendar.getInstance().getTime();
        else titleCompletedAt = null;
    }
}
