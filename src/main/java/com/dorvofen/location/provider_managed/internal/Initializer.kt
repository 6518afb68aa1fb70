/*
 * Single-method interface that yields a T or throws InitializationException on failure.
 */
package com.dorvofen.location.provider_managed.internal

internal fun interface Initializer<T> {
    @Throws(InitializationException::class)
    fun initialize(): T
}
