/*
 * Pairs an optional GetGDORPatientConsentDada payload with an optional ResponseError list, both
 * null by default.
 */
package edu.alrizo.alrizo.data.response.graphql

import edu.alrizo.alrizo.data.response.ResponseError

data class GDPRPatientConsentResponse(var data: GetGDORPatientConsentDada? = null, var errors: List<ResponseError>? = null)
