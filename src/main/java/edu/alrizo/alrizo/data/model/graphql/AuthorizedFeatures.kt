/*
 * Carries a nullable list of feature names and a nullable status string as a Parcelable value.
 */
package edu.alrizo.alrizo.data.model.graphql

import kotlinx.parcelize.Parcelize
import android.os.Parcelable

@Parcelize
data class AuthorizedFeatures(
    val features: List<String>?,
    val status: String?
) : Parcelable
