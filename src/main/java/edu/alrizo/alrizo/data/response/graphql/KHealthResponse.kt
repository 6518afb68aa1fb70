/*
 * KHealth reply envelope with nullable data and errors, each defaulting to null.
 */
package edu.alrizo.alrizo.data.response.graphql

import edu.alrizo.alrizo.data.response.ResponseError

data class KHealthResponse(
    var data: KHealthData? = null,
    var errors: List<ResponseError>? = null
)
