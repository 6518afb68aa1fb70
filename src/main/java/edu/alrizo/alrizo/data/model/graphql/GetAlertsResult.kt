/*
 * Holds a nullable alert list and nullable metadata; Parcelize generates the Parcelable code so
 * instances can travel in Android bundles.
 */
package edu.alrizo.alrizo.data.model.graphql

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class GetAlertsResult(
    val alerts: List<Alert>?,
    val metadata: AlertsMetadata?
) : Parcelable
