/*
 * Holds one alert as a Parcelable value in which every field except clicked may be null; category,
 * count and clicked stay mutable, and clicked defaults to false.
 */
package edu.alrizo.alrizo.data.model.graphql

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Alert(
    val patientId: String?,
    val proxyId: String?,
    val alertType: String?,
    val externalId: String?,
    val icon: String?,
    val message: String?,
    val pageTitle: String?,
    val path: String?,
    val pathLabel: String?,
    val priority: Float?,
    var category: String?,
    var count: Float?,
    var clicked: Boolean = false
): Parcelable
