package com.brivitra.patientengagement.authentication.models

import com.google.gson.annotations.SerializedName

/**
 * Response from the "exempt user from secondary validation" web service.
 */
data class ExemptUserFromSecondaryValidationResponse(
    @SerializedName("Success")
    val success: Boolean
)
