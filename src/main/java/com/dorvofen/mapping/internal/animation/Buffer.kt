/*
 * Holds pending movements, and consume returns null when none is available.
 */
package com.dorvofen.mapping.internal.animation

internal interface Buffer {
    fun add(item: Movement)
    fun consume(): Movement?
}
