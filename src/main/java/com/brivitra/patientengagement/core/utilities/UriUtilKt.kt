@file:JvmName("UriUtilKt")

package com.brivitra.patientengagement.core.utilities

import android.net.Uri

/**
 * Returns the value of the first query parameter whose name matches [name] ignoring case,
 * or `null` if no such parameter exists or an error occurs.
 *
 * This function is **case-insensitive** when comparing the parameter name.
 * For example, `getQueryParameterIgnoreCase("foo")` will match `?FOO=123`.
 *
 * @param name the query parameter name to search for (case-insensitive).
 * @return the first matching parameter's value, or `null` if not found or on error.
 */
fun Uri.getQueryParameterIgnoreCase(name: String): String? {
    // first() throws NoSuchElementException when no name matches; that case and any parsing
    // failure, such as on an opaque URI, both become null.
    return try {
        // When several names differ only by case, the first one in the set's iteration order wins.
        queryParameterNames
            .first { it.equals(name, ignoreCase = true) }
            .let { getQueryParameter(it) }
    } catch (e: Exception) {
        null
    }
}
