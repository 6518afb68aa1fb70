/*
 * Signals that an Initializer could not build its result, with a message.
 */
package com.dorvofen.location.provider_managed.internal

internal class InitializationException(message: String) : Exception(message)
