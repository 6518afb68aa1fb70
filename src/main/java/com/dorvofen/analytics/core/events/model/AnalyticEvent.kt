/*
 * Carries one analytics event, with optional name, parameters and extras maps.
 */
package com.dorvofen.analytics.core.events.model

data class AnalyticEvent(
    val name: String?,
    val type: String,
    val action: String,
    val parameters: Map<String, Any?>? = null,
    val extras: Map<String, Any>? = null
)
