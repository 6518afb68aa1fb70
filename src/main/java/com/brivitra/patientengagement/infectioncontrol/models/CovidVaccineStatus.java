/*
 * Lists vaccination progress states. Each constant is tied by @SerializedName to the wire value
 * Gson reads, and holds the same number for fromValue.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

public enum CovidVaccineStatus {

    @SerializedName("0")
    NotStarted(0),

    @SerializedName("1")
    InProgress(1),

    @SerializedName("2")
    Completed(2),

    @SerializedName("3")
    Unknown(3),

    @SerializedName("4")
    Hidden(4);

    private int _value;

    CovidVaccineStatus(int value) {
        _value = value;
    }

    /**
     * Returns null, not Unknown, for any value outside 0 to 4.
     */
    public static CovidVaccineStatus fromValue(int value){
        for(CovidVaccineStatus status : CovidVaccineStatus.values()) {
            if(status.getValue() == value)
                return status;
        }
        return null;
    }

    public int getValue() {
        return _value;
    }

    /**
     * True only for InProgress and Completed; NotStarted, Unknown and Hidden all give false.
     */
    public boolean isStarted() {
        return this == InProgress || this == Completed;
    }
}
