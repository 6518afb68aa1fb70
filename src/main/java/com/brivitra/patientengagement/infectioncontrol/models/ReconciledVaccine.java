package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

// This class represents a reconciled vaccine
public class ReconciledVaccine implements java.io.Serializable {

    /**
     *
     * @param URI URI of the vaccination record to be reconciled
     * @param action intended reconciliation action to be performed
     */
    public ReconciledVaccine(String URI, PatientReconAction action) {
        _URI = URI;
        _action = action;
    }

    /**
     * Only the key names "URI" and "Action" reach the JSON, so renaming the Java fields leaves the
     * payload unchanged.
     */
    @SerializedName("URI")
    private String _URI;

    @SerializedName("Action")
    private PatientReconAction _action;

}
