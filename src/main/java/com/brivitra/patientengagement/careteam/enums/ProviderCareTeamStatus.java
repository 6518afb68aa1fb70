/*
 * Maps a provider's care-team status between its integer code and an enum constant; Gson reads and
 * writes each constant as that code in string form.
 */
package com.brivitra.patientengagement.careteam.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Enum expressing a provider's status in a care team.
 */

public enum ProviderCareTeamStatus {
    @SerializedName("0")
    NoStatus(0),
    @SerializedName("1")
    Hidden(1);

    private int _value;

    ProviderCareTeamStatus(int val) {
        this._value = val;
    }

    /**
     * Scans every constant and returns null for a code with no match, so callers must check the
     * result.
     */
    public static ProviderCareTeamStatus fromValue(int value) {
        for (ProviderCareTeamStatus bc : ProviderCareTeamStatus.values()) {
            if (bc.getValue() == value) {
                return bc;
            }
        }

        return null;
    }

    public int getValue(){
        return this._value;
    }
}
