/*
 * Holds nullable display strings for the no-alert state and the tooltip as a Parcelable;
 * toolTipDuration alone is non-null and must always be passed.
 */
package edu.alrizo.alrizo.data.model.graphql

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class AlertsMetadata(
    val patientId: String?,
    val proxyId: String?,
    val noAlertDescription: String?,
    val noAlertDisplayTitle: String?,
    val noAlertIcon: String?,
    val overlayAlertTitle: String?,
    val placeholder: String?,
    val toolTip: String?,
    val toolTipDuration: Int
): Parcelable
