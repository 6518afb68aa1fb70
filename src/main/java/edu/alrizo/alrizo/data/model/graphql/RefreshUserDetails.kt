/*
 * Holds the patient id, proxy id and status strings, any of which may be null.
 */
package edu.alrizo.alrizo.data.model.graphql

data class RefreshUserDetails(
    val patientId: String?,
    val proxyId: String?,
    val status: String?
)
