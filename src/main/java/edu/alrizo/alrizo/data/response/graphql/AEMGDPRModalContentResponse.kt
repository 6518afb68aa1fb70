/*
 * Response envelope with nullable data and errors, both defaulting to null when not supplied.
 */
package edu.alrizo.alrizo.data.response.graphql

import edu.alrizo.alrizo.data.response.ResponseError

data class AEMGDPRModalContentResponse(
    var data: AEMGDPRModalContentData? = null,
    var errors: List<ResponseError>? = null
)
