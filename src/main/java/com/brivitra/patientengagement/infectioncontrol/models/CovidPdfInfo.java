package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Defaults to an empty id and DocumentNotGenerated, so an object built without these JSON fields
 * reports that no document exists.
 */
public class CovidPdfInfo implements Serializable{
    @SerializedName("DocumentID")
    private String _documentID = "";

    @SerializedName("DocumentStatus")
    private CovidPDFDocumentStatus _documentStatus = CovidPDFDocumentStatus.DocumentNotGenerated;

    /**
     * Gets the document id.
     * @return The document id.
     */
    public String getDocumentId() {
        return _documentID;
    }

    /**
     * Gets the document status.
     * @return The document status as a {@link CovidPDFDocumentStatus} enum
     */
    public CovidPDFDocumentStatus getDocumentStatus() {
        return _documentStatus;
    }
}
