/*
 * Wraps shortcut data and an error list; both default to null.
 */
package edu.alrizo.alrizo.data.response.graphql

import edu.alrizo.alrizo.data.response.ResponseError

data class ShortcutResponse(
    var data: ShortcutData? = null,
    var errors: MutableList<ResponseError>? = null
)
