package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

/**
 * Outcome of a screening without a risk score. The value 0 doubles as the fallback used by
 * CovidPreviousScreening.
 */
public enum CovidQuestionnaireScreenStatusNoScore {

    @SerializedName("0")
    ScreenedError(0),

    @SerializedName("1")
    ScreenedNoSymptomsOrExposure(1),

    @SerializedName("2")
    ScreenedSymptoms(2),

    @SerializedName("3")
    ScreenedExposure(3),

    @SerializedName("4")
    ScreenedSymptomsAndExposure(4),

    @SerializedName("5")
    ScreenedNoRiskQuestions(5);

    private int _value;

    private CovidQuestionnaireScreenStatusNoScore(int value) {
        _value = value;
    }

    /**
     * Given a value, find the corresponding enum.
     * @param value The value of the enum to be found.
     * @return Returns the enum corresponding to the provided value.
     */
    public static CovidQuestionnaireScreenStatusNoScore fromValue(int value) {
        CovidQuestionnaireScreenStatusNoScore[] statuses = values();
        for (CovidQuestionnaireScreenStatusNoScore status : statuses) {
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
