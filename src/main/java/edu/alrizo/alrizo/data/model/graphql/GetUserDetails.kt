/*
 * Wraps a single required refreshUserDetails value with no default and, unlike GetAlertsResult, is
 * not Parcelable.
 */
package edu.alrizo.alrizo.data.model.graphql

data class GetUserDetails(
    val refreshUserDetails: RefreshUserDetails
)
