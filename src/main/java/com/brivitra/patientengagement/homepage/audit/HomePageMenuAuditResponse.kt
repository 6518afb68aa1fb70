package com.brivitra.patientengagement.homepage.audit

import com.google.gson.annotations.SerializedName

/**
 * The audit log response schema.
 */
internal data class HomePageMenuAuditResponse(
    @SerializedName("Success")
    var success: Boolean
)
