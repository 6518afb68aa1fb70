/*
 * Lists registry query states, each with an integer code. Gson reads the JSON strings "0" to "4"
 * into these constants, and fromValue maps an integer code back.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

/**
 * The different registry query statuses
 */
public enum RegistryQueryStatus{

    @SerializedName("0")
    NotStarted(0),

    @SerializedName("1")
    InProgress(1),

    @SerializedName("2")
    CompleteNewData(2),

    @SerializedName("3")
    CompleteNoData(3),

    @SerializedName("4")
    Disabled(4);

    private int _value;
    RegistryQueryStatus(int value) {
        _value = value;
    }

    /**
     * Scans values() in order. Any code outside 0 to 4, e.g. 7, returns null, so callers must
     * handle null.
     */
    public static RegistryQueryStatus fromValue(int value){
        RegistryQueryStatus[] statuses = RegistryQueryStatus.values();
        for(RegistryQueryStatus status : statuses){
            if(status.getValue() == value){
                return status;
            }
        }
        return null;
    }
    public int getValue(){
        return _value;
    }
}
