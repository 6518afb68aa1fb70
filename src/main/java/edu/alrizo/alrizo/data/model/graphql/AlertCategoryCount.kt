/*
 * Holds a nullable id and integer count together as a Parcelable value.
 */
package edu.alrizo.alrizo.data.model.graphql

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class AlertCategoryCount(
    val patientId: String?,
    val proxyId: String?,
    val id: String?,
    val count: Int?
): Parcelable
