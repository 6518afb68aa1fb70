package com.brivitra.patientengagement.education.models;

import com.google.gson.annotations.SerializedName;

/** Represents the response from the get book web service call. Includes the full list of elements. */
public class GetBookResponse  {

    /**
     * Null when the response omits the field. Callers must check.
     */
    @SerializedName("PatientEducationList")
    private EducationElementList _educationElementList;

    public EducationElementList getEducationElementList() { return _educationElementList; }
}
