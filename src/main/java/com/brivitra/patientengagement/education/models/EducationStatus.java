/*
 * Holds one status entry read by Gson: a status value and when it was entered. Only the status is
 * exposed, and EducationElement.getStatus treats the last entry of its list as current.
 */
package com.brivitra.patientengagement.education.models;

import com.brivitra.patientengagement.education.enums.EducationStatusEnum;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * An EducationStatus (EducationStatusEnum) object represents one status for a titles.
 */
public class EducationStatus {

    @SerializedName("Status")
    private EducationStatusEnum _status;

    @SerializedName("EnteredAt")
    private Date _enteredAt;

    public EducationStatus(EducationStatusEnum status, Date enteredAt){
        _status = status;
        _enteredAt = enteredAt;
    }

    public EducationStatusEnum getStatus(){
        return _status;
    }
}
