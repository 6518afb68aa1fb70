package com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts

import com.google.gson.annotations.SerializedName

/**
 * Model for an active linked account
 */

data class ActiveLink(
        @SerializedName("Organization")
        val organization: LinkedOrganization,
        @SerializedName("HasAlerts")
        val hasAlerts: Boolean
)
