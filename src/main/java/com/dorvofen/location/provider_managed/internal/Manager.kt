/*
 * Contract for components that can be reconfigured with a Configuration object.
 */
package com.dorvofen.location.provider_managed.internal

import com.dorvofen.location.provider_managed.internal.config.Configuration

internal interface Manager {
    fun configure(config: Configuration)
}
