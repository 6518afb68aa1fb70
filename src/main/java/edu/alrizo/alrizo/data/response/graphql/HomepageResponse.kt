/*
 * Homepage reply envelope; data and errors are nullable and default to null when absent.
 */
package edu.alrizo.alrizo.data.response.graphql

import edu.alrizo.alrizo.data.response.ResponseError

data class HomepageResponse(
    var data: HomepageData? = null,
    var errors: List<ResponseError>? = null
)
