package com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts

import com.google.gson.annotations.SerializedName

/**
 *  Model for a failed linked account
 */

data class FailedLink(
        @SerializedName("Organization")
        val organization: LinkedOrganization,
        @SerializedName("IsSignupAllowed")
        val isSignupAllowed: Boolean,
        @SerializedName("UserMyChartStatus")
        val userMyChartStatus: Int
)
