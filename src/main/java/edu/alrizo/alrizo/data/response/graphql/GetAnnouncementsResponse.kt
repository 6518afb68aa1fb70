/*
 * Pairs an optional GetAnnouncementsData payload with an optional ResponseError list, both null by
 * default.
 */
package edu.alrizo.alrizo.data.response.graphql

import edu.alrizo.alrizo.data.response.ResponseError

data class GetAnnouncementsResponse(var data: GetAnnouncementsData? = null, var errors: List<ResponseError>? = null)
