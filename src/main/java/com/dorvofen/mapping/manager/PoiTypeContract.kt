/*
 * Converts POI types between PoiType objects and rows of the SQLite poiType table, which the poi
 * table's poiType column references. Only the id and description fields are stored.
 */
package com.dorvofen.mapping.manager

import android.content.ContentValues
import android.database.Cursor
import android.provider.BaseColumns
import com.dorvofen.mapping.model.PoiType
import com.dorvofen.mapping.model.PoiTypeOptions

internal object PoiTypeContract {
    object PoiTypeEntry : BaseColumns {
        val _ID = "_id"
        val COLUMN_ID = "id"
        val COLUMN_DESCRIPTION = "description"
    }

    val TABLE_NAME = "poiType"

    /**
     * The type's own id is kept UNIQUE, separate from the auto-assigned _id.
     */
    val SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME +
            "(" +
            PoiTypeEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            PoiTypeEntry.COLUMN_ID + " INTEGER UNIQUE," +
            PoiTypeEntry.COLUMN_DESCRIPTION + " TEXT);"

    val SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME

    /**
     * Reads id and description from the cursor's current row, so the cursor must be positioned on
     * a row that includes both columns.
     */
    internal fun fromCursor(cursor: Cursor): PoiTypeOptions {
        val poiType = PoiTypeOptions()
        poiType.id(cursor.getLong(cursor.getColumnIndex(PoiTypeEntry.COLUMN_ID)))
        poiType.description(cursor.getString(cursor.getColumnIndex(PoiTypeEntry.COLUMN_DESCRIPTION)))
        return poiType
    }

    /**
     * Writes the same two columns that fromCursor reads and leaves _id to SQLite.
     */
    fun toContentValues(poiType: PoiType): ContentValues {
        val values = ContentValues()
        values.put(PoiTypeEntry.COLUMN_ID, poiType.getId())
        values.put(PoiTypeEntry.COLUMN_DESCRIPTION, poiType.getDescription())
        return values
    }
}
