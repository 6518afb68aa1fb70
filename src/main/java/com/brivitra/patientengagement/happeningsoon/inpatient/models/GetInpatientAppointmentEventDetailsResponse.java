/*
 * Gson wrapper for a response whose "EventDetails" member holds appointment event details, read
 * through one getter.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.google.gson.annotations.SerializedName;

public class GetInpatientAppointmentEventDetailsResponse {

    @SerializedName("EventDetails")
    private InpatientAppointmentEventDetails _eventDetails;

     public InpatientAppointmentEventDetails getEventDetails(){
        return _eventDetails;
    }
}
