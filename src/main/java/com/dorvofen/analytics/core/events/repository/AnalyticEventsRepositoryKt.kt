/*
 * Holds the schema version sent with events and the flush threshold.
 */
package com.dorvofen.analytics.core.events.repository

internal const val API_VERSION: String = "3.0"
internal const val CACHED_EVENTS_LIMIT = 25
