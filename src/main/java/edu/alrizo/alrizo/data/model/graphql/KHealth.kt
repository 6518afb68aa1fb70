/*
 * Immutable Parcelable record of nullable text fields plus a nullable badge flag, so it can travel
 * between Android components.
 */
package edu.alrizo.alrizo.data.model.graphql

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class KHealth(
         val displayTitle: String?,
         val pathText: String?,
         val path: String?,
         val shortDescription: String?,
         val featureName: String?,
         val enableBadge: Boolean?
) : Parcelable
