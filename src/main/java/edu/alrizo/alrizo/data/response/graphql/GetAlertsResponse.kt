/*
 * Pairs an optional GetAlertsData payload with an optional ResponseError list, both null by
 * default.
 */
package edu.alrizo.alrizo.data.response.graphql

import edu.alrizo.alrizo.data.response.ResponseError

data class GetAlertsResponse(var data: GetAlertsData? = null, var errors: List<ResponseError>? = null)
