/*
 * Cache key for navigation: equal patient and proxy ids match the same entry.
 */
package edu.alrizo.alrizo.utility.navigation

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class FeatureNavigationKey(
    var patientId: String?,
    var proxyId: String? = null
): Parcelable
