package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.google.gson.annotations.SerializedName;

/**
 * Model class for inpatient user event details
 */
public class InpatientUserEventDetails {
    /**
     * Holds the comments text as sent by the server, and it may be null.
     */
    @SerializedName(value = "Comments")
    private String _comments;

    public String getComments(){
        return _comments;
    }

}
