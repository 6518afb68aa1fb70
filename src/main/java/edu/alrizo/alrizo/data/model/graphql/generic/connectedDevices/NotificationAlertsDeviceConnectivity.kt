/*
 * Holds two title-and-message string pairs as one Parcelable value; @Parcelize generates its
 * parceling code from the constructor properties.
 */
package edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class NotificationAlertsDeviceConnectivity(
    val areYouSureNotificationAlertMessage: String,
    val areYouSureNotificationAlertTitle: String,
    val smartDeviceNotificationAlertMessage: String,
    val smartDeviceNotificationAlertTitle: String
) : Parcelable
