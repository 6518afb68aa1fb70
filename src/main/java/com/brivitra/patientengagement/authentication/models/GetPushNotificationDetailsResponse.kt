package com.brivitra.patientengagement.authentication.models

import com.google.gson.annotations.SerializedName

/**
 * A class for holding a get push notification details response
 */
data class GetPushNotificationDetailsResponse(
    @SerializedName("PushNotification")
    var pushDetails: PushNotificationDetails? = null
)
