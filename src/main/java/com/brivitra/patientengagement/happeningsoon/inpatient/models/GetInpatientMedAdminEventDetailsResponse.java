/*
 * Gson wrapper for a response whose "EventDetails" member holds medication administration event
 * details, read through one getter.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.google.gson.annotations.SerializedName;

public class GetInpatientMedAdminEventDetailsResponse {

    @SerializedName("EventDetails")
    private InpatientMedAdminEventDetails _eventDetails;

    public InpatientMedAdminEventDetails getEventDetails(){
        return _eventDetails;
    }
}
