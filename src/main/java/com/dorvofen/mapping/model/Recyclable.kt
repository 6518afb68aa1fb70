/*
 * Contract for objects reporting recycled state with a recycle callback.
 */
package com.dorvofen.mapping.model

interface Recyclable {
    val isRecycled: Boolean

    fun onRecycle()
}
