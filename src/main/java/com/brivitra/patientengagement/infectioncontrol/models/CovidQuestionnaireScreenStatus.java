package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

public enum CovidQuestionnaireScreenStatus {
    @SerializedName("0")
    NotScreened(0),

    @SerializedName("1")
    ScreenedLowRisk(1),

    @SerializedName("2")
    ScreenedMediumRisk(2),

    @SerializedName("3")
    ScreenedHighRisk(3),

    @SerializedName("4")
    ScreenedPositiveTest(4),

    @SerializedName("5")
    ScreenedNoScore(5);

    private int _value;

    private CovidQuestionnaireScreenStatus(int value) {
        _value = value;
    }

    /**
     * Given a value, find the corresponding enum.
     * @param value The value of the enum to be found.
     * @return Returns the enum corresponding to the provided value.
     */
    public static CovidQuestionnaireScreenStatus fromValue(int value) {
        CovidQuestionnaireScreenStatus[] statuses = values();
        for (CovidQuestionnaireScreenStatus status : statuses) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return null;
    }

    public int getValue() {
        return _value;
    }
}
