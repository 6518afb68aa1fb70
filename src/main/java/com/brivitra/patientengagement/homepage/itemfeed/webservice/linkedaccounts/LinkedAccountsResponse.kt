package com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts

import com.google.gson.annotations.SerializedName

/**
 * Model for the response listing active and failed linked accounts
 */

data class LinkedAccountsResponse(
        @SerializedName("ActiveLinks")
        val activeLinks: List<ActiveLink>?,
        @SerializedName("FailedLinks")
        val failedLinks: List<FailedLink>?
)
