/*
 * Holds module names for an installed-modules event; Room persists the list through
 * StringListTypeConverter.
 */
package com.dorvofen.analytics.core.events.dto

import androidx.room.TypeConverters
import com.dorvofen.analytics.core.events.dto.roomtypeconverter.StringListTypeConverter

data class ModuleRegistrationDto(
    @TypeConverters(
        StringListTypeConverter::class
    ) var modules: List<String>
)
