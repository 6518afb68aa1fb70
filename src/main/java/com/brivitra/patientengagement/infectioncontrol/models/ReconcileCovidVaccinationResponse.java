/*
 * Gson-mapped reply to a vaccination reconciliation, carrying the updated COVID status under
 * NewCovidStatus and the reconciliation outcome under ReconStatus.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

public class ReconcileCovidVaccinationResponse {
    @SerializedName("NewCovidStatus")
    private CovidStatus _newCovidStatus;

    @SerializedName("ReconStatus")
    private CovidReconInfo _covidReconInfo;

    public CovidReconInfo getCovidReconInfo() {
        return _covidReconInfo;
    }

    public CovidStatus getNewCovidStatus() {
        return _newCovidStatus;
    }
}
