package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

public enum CovidPDFDocumentStatus {
    @SerializedName("0")
    DocumentNotGenerated(0),

    @SerializedName("1")
    GeneratingDocument(1),

    @SerializedName("2")
    DocumentGenerated(2);

    private int _value;

    private CovidPDFDocumentStatus(int value) {
        _value = value;
    }

    /**
     * Given a value, find the corresponding enum.
     * @param value The value of the enum to be found.
     * @return Returns the enum corresponding to the provided value.
     */
    public static CovidPDFDocumentStatus fromValue(int value) {
        CovidPDFDocumentStatus[] statuses = values();
        for (CovidPDFDocumentStatus status : statuses) {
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
