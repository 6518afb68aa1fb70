/*
 * Gson model whose only field maps the JSON key Success, read through isSuccess.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

public class CovidReconInfo {

    @SerializedName("Success")
    private boolean _success;

    public boolean isSuccess() {
        return _success;
    }
}
