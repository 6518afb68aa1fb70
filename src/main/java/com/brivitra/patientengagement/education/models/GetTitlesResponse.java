package com.brivitra.patientengagement.education.models;

import com.google.gson.annotations.SerializedName;

/** Represents the full response from the get shared titles web service call */
public class GetTitlesResponse {

    /**
     * Null when the response omits the field. Callers must check.
     */
    @SerializedName("PatientEducationList")
    private EducationTitlesList _educationTitlesList;

    public EducationTitlesList getEducationTitlesList() { return _educationTitlesList; }
}
