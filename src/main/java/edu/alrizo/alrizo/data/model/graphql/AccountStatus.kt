/*
 * Parcelable account record holding status text, authorized features, patient and proxies, any of
 * which may be null.
 */
package edu.alrizo.alrizo.data.model.graphql

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class AccountStatus(
    val authorizedFeatures: AuthorizedFeatures?,
    val patient: Patient?,
    val proxies: List<Proxy>?,
    val status: String?
): Parcelable
