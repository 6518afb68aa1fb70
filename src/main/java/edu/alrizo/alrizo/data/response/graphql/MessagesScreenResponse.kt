/*
 * Messages-screen reply envelope: nullable GetMessagesScreenData payload and error list, null by
 * default.
 */
package edu.alrizo.alrizo.data.response.graphql

import edu.alrizo.alrizo.data.response.ResponseError

data class MessagesScreenResponse(
    var data: GetMessagesScreenData? = null,
    var errors: List<ResponseError>? = null
)
