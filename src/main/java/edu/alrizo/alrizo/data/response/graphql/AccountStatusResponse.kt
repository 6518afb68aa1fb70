/*
 * Envelope pairing optional account status data with an optional list of errors.
 */
package edu.alrizo.alrizo.data.response.graphql

import edu.alrizo.alrizo.data.response.ResponseError

data class AccountStatusResponse(
    var data: AccountStatusData? = null,
    var errors: List<ResponseError>? = null
)
