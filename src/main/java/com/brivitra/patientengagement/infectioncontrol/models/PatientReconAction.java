/*
 * Lists the reconciliation actions with their wire values; the values are not consecutive, so
 * conversions must use getValue or fromValue and not ordinal().
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

public enum PatientReconAction {
    @SerializedName("0")
    None(0),

    @SerializedName("46")
    Add(46),

    @SerializedName("47")
    Remove(47);

    private int _value;

    PatientReconAction(int value) {
        _value = value;
    }

    /**
     * Returns null for any number other than 0, 46 or 47.
     */
    public static PatientReconAction fromValue(int value){
        for(PatientReconAction reconAction : PatientReconAction.values()) {
            if(reconAction.getValue() == value)
                return reconAction;
        }
        return null;
    }

    public int getValue() {
        return _value;
    }

}
