/*
 * Gson wrapper for a response whose "EventDetails" member holds surgery event details, read
 * through one getter.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.google.gson.annotations.SerializedName;

public class GetInpatientSurgeryEventDetailsResponse {

    @SerializedName("EventDetails")
    private InpatientSurgeryEventDetails _eventDetails;

    public InpatientSurgeryEventDetails getEventDetails(){
        return _eventDetails;
    }
}
