/*
 * Wraps a user-details reply; data and errors default to null, so either may be missing.
 */
package edu.alrizo.alrizo.data.response.graphql

import edu.alrizo.alrizo.data.model.graphql.GetUserDetails
import edu.alrizo.alrizo.data.response.ResponseError

data class GetUserDetailsResponse (
    var data: GetUserDetails? = null,
    var errors: List<ResponseError>? = null
)
