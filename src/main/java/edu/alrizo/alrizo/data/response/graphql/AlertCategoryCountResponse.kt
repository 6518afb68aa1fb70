/*
 * Response envelope whose data and errors may each be absent and default to null.
 */
package edu.alrizo.alrizo.data.response.graphql

import edu.alrizo.alrizo.data.response.ResponseError

data class AlertCategoryCountResponse(
    var data: AlertCategoryCountData? = null,
    var errors: List<ResponseError>? = null
)
