package com.brivitra.patientengagement.core.utilities.documents.models

import com.google.gson.annotations.SerializedName

/**
 * BlobScanResponse
 *
 * Data class for deserializing details retreived from a Scan of Blob Storage
 */
data class BlobScanResponse(
    @SerializedName("Data")
    val data: ByteArray,
    @SerializedName("FileExtension")
    val fileExtension: String,
    @SerializedName("BlobResourceTicket")
    val blobResourceTicket: String
)
