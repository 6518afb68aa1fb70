/*
 * Wraps the PDF info of a vaccine PDF response, read from the same VaccinePdfInfo key and type
 * that CovidStatus uses.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetCovidPDFResponse implements Serializable {

    @SerializedName("VaccinePdfInfo")
    private CovidPdfInfo _covidPdfInfo;


    public CovidPdfInfo getCovidPdfInfo() {
        return _covidPdfInfo;
    }

}
