package com.brivitra.patientengagement.authentication.models

import com.google.gson.annotations.SerializedName

/**
 * A class for holding a public key credential parameters item
 */
data class PublicKeyCredParams (
    @SerializedName("Type")
    var type: String? = null,

    @SerializedName("Alg")
    var alg: Int? = null
)
