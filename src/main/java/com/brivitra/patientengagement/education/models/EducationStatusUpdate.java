package com.brivitra.patientengagement.education.models;

import com.google.gson.annotations.SerializedName;

/**
 * Represents an update to a title's status.
 */
public class EducationStatusUpdate {

    @SerializedName("TitleKey")
    private String _titleKey;

    // An EducationStatusEnum that is to be applied to the TitleKey
    @SerializedName("Status")
    private String _status;

    public EducationStatusUpdate(String titleKey, String status){
        _titleKey = titleKey;
        _status = status;
    }
}
