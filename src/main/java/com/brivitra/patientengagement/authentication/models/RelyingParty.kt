package com.brivitra.patientengagement.authentication.models

import com.google.gson.annotations.SerializedName

/**
 * Used to deserialize RelyingParty from Json
 */
data class RelyingParty(@SerializedName("Id") var id: String? = null,
                                      @SerializedName("Name") var name: String? = null)
