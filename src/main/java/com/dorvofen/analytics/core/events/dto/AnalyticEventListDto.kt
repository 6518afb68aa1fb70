/*
 * Groups a schema version string with a list of analytic event DTOs.
 */
package com.dorvofen.analytics.core.events.dto

data class AnalyticEventListDto(
    val schemaVersion: String,
    val aggregateEvents: List<AnalyticEventDto>
)
