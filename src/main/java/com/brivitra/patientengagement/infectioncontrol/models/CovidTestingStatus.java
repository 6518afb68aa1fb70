/*
 * Lists test outcomes. Each constant is tied by @SerializedName to the wire value Gson reads, and
 * keeps the same number for lookup through fromValue.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

public enum CovidTestingStatus {

    @SerializedName("0")
    Unknown(0),

    @SerializedName("1")
    Detected(1),

    @SerializedName("2")
    NotDetected(2),

    @SerializedName("3")
    Pending(3);

    private int _value;

    CovidTestingStatus(int value) {
        _value = value;
    }

    /**
     * Scans values() in order and returns null, not Unknown, for any number outside 0 to 3.
     */
    public static CovidTestingStatus fromValue(int value){
        for(CovidTestingStatus status : CovidTestingStatus.values()) {
            if(status.getValue() == value)
                return status;
        }
        return null;
    }

    public int getValue() {
        return _value;
    }

    /**
     * Only Detected and NotDetected count as resulted; Unknown and Pending do not.
     */
    public boolean isResulted() {
        return this == Detected || this == NotDetected;
    }
}
