/*
 * Defines the schema for a path table of start/end id pairs, each with a parent id, and builds the
 * ContentValues for inserting one such row.
 */
package com.dorvofen.mapping.manager

import android.content.ContentValues
import android.provider.BaseColumns

/**
 * PathContract is a basic contract for path table sql related constants
 */
internal object PathContract {

    val TABLE_NAME = "path"

    // Contract Class for the table
    internal object PathEntry : BaseColumns {
        val _ID = "_id"
        val COLUMN_START_ID = "startId"
        val COLUMN_END_ID = "endId"
        val COLUMN_PARENT = "parent"
    }

    /**
     * UNIQUE (startId, endId) makes a second insert of the same pair fail unless a conflict
     * strategy is used, while a reversed pair such as (2, 1) after (1, 2) counts as a different
     * row.
     */
    val SQL_CREATE_TABLE = (
            "CREATE TABLE " + TABLE_NAME + "("
                    + PathEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + PathEntry.COLUMN_START_ID + " INTEGER,"
                    + PathEntry.COLUMN_END_ID + " INTEGER,"
                    + PathEntry.COLUMN_PARENT + " INTEGER"
                    + ",CONSTRAINT unq UNIQUE (" + PathEntry.COLUMN_START_ID + ", " + PathEntry.COLUMN_END_ID + ")"
                    + ")")

    val SQL_DROP_TABLE = "DROP TABLE IF EXISTS $TABLE_NAME"

    /**
     * _id is left out, so AUTOINCREMENT assigns it on insert.
     */
    fun toContentValues(startId: Long, endId: Long, parent: Long): ContentValues {
        val values = ContentValues()
        values.put(PathEntry.COLUMN_START_ID, startId)
        values.put(PathEntry.COLUMN_END_ID, endId)
        values.put(PathEntry.COLUMN_PARENT, parent)

        return values
    }
}
