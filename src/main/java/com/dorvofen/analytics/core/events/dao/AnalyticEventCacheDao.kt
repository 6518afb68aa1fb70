/*
 * Room access to the local cache of events waiting to be sent, covering counting, inserting,
 * reading, deleting and an atomic drain of every row.
 */
package com.dorvofen.analytics.core.events.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.dorvofen.analytics.core.events.dto.AnalyticEventDto

@Dao
abstract class AnalyticEventCacheDao {

    @Query("SELECT COUNT(id) FROM AnalyticEventDto")
    abstract suspend fun getCacheSize(): Int

    /**
     * REPLACE overwrites any row that already has the same id; the returned Long is the row id
     * Room assigned.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insert(event: AnalyticEventDto): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertAll(events: List<AnalyticEventDto>)

    @Query("SELECT * FROM AnalyticEventDto")
    abstract suspend fun getAll(): List<AnalyticEventDto>

    @Delete
    abstract suspend fun delete(eventDtoList: List<AnalyticEventDto>)

    /**
     * Read and delete run in one transaction, so an empty cache returns an empty list and a failed
     * delete leaves every row in place.
     */
    @Transaction
    open suspend fun getAndDeleteAll(): List<AnalyticEventDto> {
        return getAll().also { delete(it) }
    }
}
