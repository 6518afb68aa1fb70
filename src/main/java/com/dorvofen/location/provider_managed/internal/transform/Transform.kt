/*
 * Rewrites a Beacon; implementations may mutate and return the same instance.
 */
package com.dorvofen.location.provider_managed.internal.transform

interface Transform {
    fun apply(beacon: Beacon) : Beacon
}
