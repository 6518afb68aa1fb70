/*
 * Holds a required success flag and an authExpired flag whose constructor default is false.
 */
package com.brivitra.patientengagement.authentication.models

import com.google.gson.annotations.SerializedName

data class CreatePasskeyResponse(
    @SerializedName("Success")
    val success: Boolean,

    @SerializedName("AuthExpired")
    val authExpired: Boolean = false
)
