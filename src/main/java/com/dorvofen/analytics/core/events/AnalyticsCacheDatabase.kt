/*
 * Declares the Room database that caches analytic event records in one table, with two type
 * converters for column types Room cannot store directly.
 */
package com.dorvofen.analytics.core.events

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.dorvofen.analytics.core.events.dao.AnalyticEventCacheDao
import com.dorvofen.analytics.core.events.dto.AnalyticEventDto
import com.dorvofen.analytics.core.events.dto.roomtypeconverter.AnalyticEventDtoExtraTypeConverter
import com.dorvofen.analytics.core.events.dto.roomtypeconverter.StringListTypeConverter

/**
 * If the entity schema changes, this version needs raising along with a migration, or Room rejects
 * the existing database.
 */
@Database(version = 1, entities = [AnalyticEventDto::class])
@TypeConverters(AnalyticEventDtoExtraTypeConverter::class, StringListTypeConverter::class)
abstract class AnalyticsCacheDatabase : RoomDatabase() {
    /**
     * Room generates this DAO accessor's implementation.
     */
    abstract fun analyticEventDtoDao(): AnalyticEventCacheDao
}
