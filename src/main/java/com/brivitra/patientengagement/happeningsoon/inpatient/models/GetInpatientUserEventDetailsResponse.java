/*
 * Gson wrapper for a response whose "EventDetails" member holds user event details, read through
 * one getter.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.google.gson.annotations.SerializedName;

public class GetInpatientUserEventDetailsResponse {

    @SerializedName("EventDetails")
    private InpatientUserEventDetails _eventDetails;

    public InpatientUserEventDetails getEventDetails(){
        return _eventDetails;
    }
}
