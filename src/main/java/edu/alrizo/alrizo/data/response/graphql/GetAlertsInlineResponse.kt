/*
 * Pairs an optional GetAlertsInlineData payload with an optional ResponseError list, both null by
 * default.
 */
package edu.alrizo.alrizo.data.response.graphql

import edu.alrizo.alrizo.data.response.ResponseError

data class GetAlertsInlineResponse(var data: GetAlertsInlineData? = null, var errors: List<ResponseError>? = null)
