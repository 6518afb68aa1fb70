/*
 * Wraps news feed data and errors; either may be null.
 */
package edu.alrizo.alrizo.data.response.graphql

import edu.alrizo.alrizo.data.response.ResponseError

data class NewsFeedResponse(
    var data: NewsFeedData? = null,
    var errors: MutableList<ResponseError>? = null
)
