/*
 * Event kinds that Gson maps from the numeric string in each annotation; for example "2" becomes
 * MEDICATION_ADMINISTRATION.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.google.gson.annotations.SerializedName;

public enum  InpatientEventType {
    @SerializedName("1")
    USER_EVENT,
    @SerializedName("2")
    MEDICATION_ADMINISTRATION,
    @SerializedName("3")
    NURSING_TASK,
    @SerializedName("4")
    SURGERY,
    @SerializedName("5")
    APPOINTMENT,
    @SerializedName("6")
    HOV_APPOINTMENT
}
