package com.tealium.core.consent

import org.json.JSONArray

/**
 * Returns an array of [ConsentCategory] [value]s from the given Set.
 */
internal fun Set<ConsentCategory>.toJsonArray(): JSONArray {
    // Array order follows the Set's iteration order.
    return JSONArray(this.map { it.value })
}
