/*
 * Carries the raw id, attestation data, client data JSON and creation device as nullable strings,
 * serialized by Gson under PascalCase keys.
 */
package com.brivitra.patientengagement.authentication.models

import com.google.gson.annotations.SerializedName

data class CreatePasskeyRequest(
    @SerializedName("RawId")
    var rawId: String? = null,

    @SerializedName("AttestationData")
    var attestationData: String? = null,

    @SerializedName("ClientDataJSON")
    var clientDataJSON: String? = null,

    @SerializedName("CreatedOnDevice")
    var createdOnDevice: String? = null
)
