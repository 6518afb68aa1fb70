package com.brivitra.patientengagement.core.utilities.documents.models

import com.google.gson.annotations.SerializedName

/**
 * Attachment
 *
 * Used for Documents retreived from both Blob and non-Blob sources
 */
data class Attachment (
    /**
     * The extension of the data returned.
     */
    @SerializedName("FileExtension")
    val fileExtension: String?,

    /**
     * The label of this document.
     */
    @SerializedName("Label")
    val label: String?,

    /**
     * The binary data of the document.
     */
    @SerializedName("Data")
    val data: ByteArray?,

    /**
     * The ID for this content
     */
    @SerializedName("DcsId")
    val dcsID: String?,

    /**
     * The ticket for accessing this document from Blob Storage.
     */
    @SerializedName("BlobResourceTicket")
    val blobResourceTicket: String?,
)
