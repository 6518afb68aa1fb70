/*
 * Named source whose start and stop calls report their outcome through a Response.
 */
package com.dorvofen.location.provider_managed.model

interface Provider {
    val name: String
    fun start(response: Response)
    fun stop(response: Response)
}
