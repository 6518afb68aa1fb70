/*
 * Carries one event's name, parameters and optional namespace.
 */
package com.dorvofen.analytics.core.events.dto

import androidx.room.TypeConverters
import com.dorvofen.analytics.core.events.dto.roomtypeconverter.AnalyticEventDtoExtraTypeConverter
import com.squareup.moshi.Json

/**
 * Room stores parameters via AnalyticEventDtoExtraTypeConverter; JSON calls them eventParameters.
 */
data class EventDataDto(

    var eventName: String?,
    @Json(name="eventParameters")
    @TypeConverters(AnalyticEventDtoExtraTypeConverter::class)
    var parameters: Map<String,Any?>?,
    var namespace: String? = null
)
