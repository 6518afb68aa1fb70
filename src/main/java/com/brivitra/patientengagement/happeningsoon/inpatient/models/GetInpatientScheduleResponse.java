/*
 * Gson wrapper for a response whose "Schedule" member holds the inpatient schedule.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.google.gson.annotations.SerializedName;

public class GetInpatientScheduleResponse {

    @SerializedName("Schedule")
    private InpatientSchedule _schedule;

    public InpatientSchedule getSchedule(){
        return _schedule;
    }
}
