/*
 * Shrinks a sequential list to its last element alone, and leaves an empty list unchanged.
 */
package com.brivitra.patientengagement.core.extensions

import java.util.AbstractSequentialList

internal fun <T> AbstractSequentialList<T>.removeAllButLast() {
    lastOrNull()?.let { lastItem ->
        clear()
        add(lastItem)
    }
}
