/*
 * Gson wrapper for a response whose "EventDetails" member holds task event details, read through
 * one getter.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.google.gson.annotations.SerializedName;

public class GetInpatientTaskEventDetailsResponse {

    @SerializedName("EventDetails")
    private InpatientTaskEventDetails _eventDetails;

    public InpatientTaskEventDetails getEventDetails(){
        return _eventDetails;
    }
}
