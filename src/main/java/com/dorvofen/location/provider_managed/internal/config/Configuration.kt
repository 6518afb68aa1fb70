/*
 * Contract for a configuration, which identifies itself through the string from name().
 */
package com.dorvofen.location.provider_managed.internal.config

internal interface Configuration {

    fun name(): String
}
