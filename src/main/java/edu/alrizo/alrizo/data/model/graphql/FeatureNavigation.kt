/*
 * Groups the bottom and top FeatureItem lists, and either list may be null.
 */
package edu.alrizo.alrizo.data.model.graphql

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class FeatureNavigation(
    val bottomNavigation: List<FeatureItem>?,
    val topNavigation: List<FeatureItem>?
): Parcelable
