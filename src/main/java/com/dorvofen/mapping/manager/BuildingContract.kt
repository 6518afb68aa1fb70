/*
 * Defines the building table's SQL schema and column names and maps between its rows and
 * BuildingOptions: toContentValues turns a BuildingOptions into values for writing, and fromCursor
 * rebuilds one from a queried row, so both must keep using the same BuildingEntry names as
 * SQL_CREATE_TABLE.
 */
package com.dorvofen.mapping.manager

import android.content.ContentValues
import android.database.Cursor
import android.provider.BaseColumns
import com.google.android.gms.maps.model.LatLng
import com.dorvofen.mapping.model.BuildingOptions

object BuildingContract {

    val TABLE_NAME = "building"

    /**
     * The local _id is the autoincrementing key, while id holds the building's own identifier;
     * UNIQUE makes SQLite reject a second row whose id is already stored.
     */
    val SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
            BuildingEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            BuildingEntry.COLUMN_NAME + " TEXT," +
            BuildingEntry.COLUMN_ID + " INTEGER UNIQUE," +
            BuildingEntry.COLUMN_ADDRESS + " TEXT," +
            BuildingEntry.COLUMN_INITIAL_FLOOR + " INTEGER," +
            BuildingEntry.COLUMN_VENUE_GUID + " TEXT," +
            BuildingEntry.COLUMN_LATITUDE + " REAL," +
            BuildingEntry.COLUMN_LONGITUDE + " REAL);"

    val SQL_DROP_TABLE = "DROP TABLE IF EXISTS $TABLE_NAME;"

    /**
     * Orders rows by building id descending, so a row with id 9 comes before one with id 3.
     */
    val DEFAULT_SORT: String = BuildingEntry.COLUMN_ID + " desc"

    object BuildingEntry : BaseColumns {
        val _ID = "_id"
        val COLUMN_ID = "id"
        val COLUMN_NAME = "name"
        val COLUMN_ADDRESS = "streeAddress"
        val COLUMN_VENUE_GUID = "venueGuid"
        val COLUMN_INITIAL_FLOOR = "initialFloor"
        val COLUMN_LATITUDE = "latitude"
        val COLUMN_LONGITUDE = "longitude"
    }

    /**
     * The cursor must already sit on a row and include every listed column; latitude and longitude
     * are combined into one LatLng for location.
     */
    fun fromCursor(cursor : Cursor) : BuildingOptions {
        val buildingOptions = BuildingOptions()

        buildingOptions.name(cursor.getString(cursor.getColumnIndex(BuildingEntry.COLUMN_NAME)))
        buildingOptions.id(cursor.getLong(cursor.getColumnIndex(BuildingEntry.COLUMN_ID)))
        buildingOptions.streetAddress(cursor.getString(cursor.getColumnIndex(BuildingEntry.COLUMN_ADDRESS)))
        buildingOptions.venueGuid(cursor.getString(cursor.getColumnIndex(BuildingEntry.COLUMN_VENUE_GUID)))
        buildingOptions.initialFloorId(cursor.getLong(cursor.getColumnIndex(BuildingEntry.COLUMN_INITIAL_FLOOR)))
        buildingOptions.location(LatLng(cursor.getDouble(cursor.getColumnIndex(BuildingEntry.COLUMN_LATITUDE)), cursor.getDouble(cursor.getColumnIndex(BuildingEntry.COLUMN_LONGITUDE))))

        return buildingOptions
    }

    /**
     * _ID is left out so SQLite assigns it on insert; the seven other columns are filled from the
     * matching BuildingOptions fields.
     */
    fun toContentValues(buildingOptions: BuildingOptions) : ContentValues {
        val values = ContentValues()

        values.put(BuildingEntry.COLUMN_ADDRESS, buildingOptions.streetAddress)
        values.put(BuildingEntry.COLUMN_ID, buildingOptions.id)
        values.put(BuildingEntry.COLUMN_INITIAL_FLOOR, buildingOptions.initialFloorId)
        values.put(BuildingEntry.COLUMN_LATITUDE, buildingOptions.location.latitude)
        values.put(BuildingEntry.COLUMN_LONGITUDE, buildingOptions.location.longitude)
        values.put(BuildingEntry.COLUMN_VENUE_GUID, buildingOptions.venueGuid)
        values.put(BuildingEntry.COLUMN_NAME, buildingOptions.name)
        return values
    }
}
