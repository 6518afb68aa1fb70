/*
 * Envelope whose data, when present, leads through navigationByChannel to navigations.
 */
package edu.alrizo.alrizo.data.response.graphql

import edu.alrizo.alrizo.data.response.ResponseError

data class FeatureNavigationResponse(
    var data: FeatureNavigationData? = null,
    var errors: List<ResponseError>? = null
)
