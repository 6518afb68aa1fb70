/*
 * Converts points of interest between PointOptions objects and rows of the SQLite poi table. The
 * PoiEntry column names feed both the CREATE TABLE text and the two converters, so renaming a
 * constant changes the schema and the mapping together. toContentValues builds the values written
 * for one point. fromCursor rebuilds a PointOptions from the current row of a query over this
 * table.
 */
package com.dorvofen.mapping.manager

import android.content.ContentValues
import android.database.Cursor
import android.provider.BaseColumns
import com.google.android.gms.maps.model.LatLng
import com.dorvofen.mapping.model.PointOptions

internal object PoiContract {
    object PoiEntry : BaseColumns {
        /**
         * _ID is the local auto-increment key, separate from the point's own identifier, which is
         * stored in the id column.
         */
        val _ID = "_id"
        val COLUMN_PORTAL_ID = "portalId"
        val COLUMN_LATITUDE = "latitude"
        val COLUMN_LONGITUDE = "longitude"
        val COLUMN_CUSTOM_ICON_URL = "customIconImageUrl"
        val COLUMN_ID = "id"
        val COLUMN_POI_TYPE = "poiType"
        val COLUMN_IS_ACCESSIBLE = "isAccessible"
        val COLUMN_FLOOR_ID = "floorId"
        val COLUMN_LEVEL = "level"
        val COLUMN_DESCRIPTION = "description"
        val COLUMN_NAME = "name"
        val COLUMN_ZOOM_LEVEL = "zoomLevel"
        val COLUMN_BUILDING_ID = "buildingId"
        val COLUMN_MAX_ZOOM_LEVEL = "maxZoomLevel"
    }

    val TABLE_NAME = "poi"

    /**
     * The id column is UNIQUE, so inserting a second row with an existing id violates that
     * constraint. When SQLite foreign key enforcement is on, deleting or renumbering a floor or
     * building row deletes or updates the matching points through the cascade clauses. The poiType
     * reference has no cascade actions.
     */
    val SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME +
            "(" +
            PoiEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            PoiEntry.COLUMN_PORTAL_ID + " INTEGER," +
            PoiEntry.COLUMN_LATITUDE + " REAL," +
            PoiEntry.COLUMN_LONGITUDE + " REAL," +
            PoiEntry.COLUMN_CUSTOM_ICON_URL + " TEXT," +
            PoiEntry.COLUMN_ID + " INTEGER UNIQUE," +
            PoiEntry.COLUMN_POI_TYPE + " INTEGER REFERENCES " + PoiTypeContract.TABLE_NAME + "(" + FloorContract.FloorEntry.COLUMN_ID + ")," +
            PoiEntry.COLUMN_IS_ACCESSIBLE + " INTEGER DEFAULT 0," +
            PoiEntry.COLUMN_FLOOR_ID + " INTEGER REFERENCES " + FloorContract.TABLE_NAME + "(" + FloorContract.FloorEntry.COLUMN_ID + ") ON UPDATE CASCADE ON DELETE CASCADE," +
            PoiEntry.COLUMN_LEVEL + " INTEGER," +
            PoiEntry.COLUMN_DESCRIPTION + " TEXT," +
            PoiEntry.COLUMN_NAME + " TEXT," +
            PoiEntry.COLUMN_ZOOM_LEVEL + " INTEGER," +
            PoiEntry.COLUMN_BUILDING_ID + " INTEGER REFERENCES " + BuildingContract.TABLE_NAME + "(" + BuildingContract.BuildingEntry.COLUMN_ID + ") ON DELETE CASCADE ON UPDATE CASCADE," +
            PoiEntry.COLUMN_MAX_ZOOM_LEVEL + " INTEGER);"

    /**
     * IF EXISTS makes this a no-op when the table is absent.
     */
    val SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME

    /**
     * Orders rows by name, descending.
     */
    val DEFAULT_SORT = PoiEntry.COLUMN_NAME + " desc"

    /**
     * Expects a cursor already moved to a row whose columns include every PoiEntry name.
     * getColumnIndex returns -1 for a missing column.
     */
    fun fromCursor(cursor: Cursor): PointOptions {
        val point = PointOptions()
        point.id(cursor.getLong(cursor.getColumnIndex(PoiEntry.COLUMN_ID)))
        val lat = cursor.getDouble(cursor.getColumnIndex(PoiEntry.COLUMN_LATITUDE))
        val lng = cursor.getDouble(cursor.getColumnIndex(PoiEntry.COLUMN_LONGITUDE))
        // Latitude and longitude are stored separately and rejoined here into one LatLng,
        // reversing the split in toContentValues.
        point.location(LatLng(lat, lng))
        point.customIconImageUrl(cursor.getString(cursor.getColumnIndex(PoiEntry.COLUMN_CUSTOM_ICON_URL)))
        point.portalId(cursor.getString(cursor.getColumnIndex(PoiEntry.COLUMN_PORTAL_ID)))
        point.poiType(cursor.getLong(cursor.getColumnIndex(PoiEntry.COLUMN_POI_TYPE)))
        // Only a stored 1 counts as accessible. A 0, or any other integer, becomes false.
        val isAccessible = cursor.getInt(cursor.getColumnIndex(PoiEntry.COLUMN_IS_ACCESSIBLE)) == 1
        point.isAccessible(isAccessible)
        point.floorId(cursor.getLong(cursor.getColumnIndex(PoiEntry.COLUMN_FLOOR_ID)))
        point.level(cursor.getLong(cursor.getColumnIndex(PoiEntry.COLUMN_LEVEL)))
        point.description(cursor.getString(cursor.getColumnIndex(PoiEntry.COLUMN_DESCRIPTION)))
        point.name(cursor.getString(cursor.getColumnIndex(PoiEntry.COLUMN_NAME)))
        point.zoomLevel(cursor.getLong(cursor.getColumnIndex(PoiEntry.COLUMN_ZOOM_LEVEL)))
        point.buildingId(cursor.getLong(cursor.getColumnIndex(PoiEntry.COLUMN_BUILDING_ID)))
        point.maxZoomLevel(cursor.getLong(cursor.getColumnIndex(PoiEntry.COLUMN_MAX_ZOOM_LEVEL)))

        return point
    }

    /**
     * Fills one ContentValues keyed by column name with every column except _id, which SQLite
     * assigns on insert.
     */
    fun toContentValues(point: PointOptions): ContentValues {
        val pointValues = ContentValues()
        pointValues.put(PoiEntry.COLUMN_PORTAL_ID, point.getPortalId())
        // The location is split across two REAL columns.
        pointValues.put(PoiEntry.COLUMN_LATITUDE, point.location.latitude)
        pointValues.put(PoiEntry.COLUMN_LONGITUDE, point.location.longitude)
        pointValues.put(PoiEntry.COLUMN_CUSTOM_ICON_URL, point.getIconUrl())
        pointValues.put(PoiEntry.COLUMN_ID, point.getId())
        pointValues.put(PoiEntry.COLUMN_POI_TYPE, point.getPoiType())
        // The boolean is stored as 1 or 0, matching the == 1 test in fromCursor.
        val isAccessible = if (point.isAccessible()) 1 else 0
        pointValues.put(PoiEntry.COLUMN_IS_ACCESSIBLE, isAccessible)
        pointValues.put(PoiEntry.COLUMN_FLOOR_ID, point.getFloorId())
        pointValues.put(PoiEntry.COLUMN_LEVEL, point.getLevel())
        pointValues.put(PoiEntry.COLUMN_DESCRIPTION, point.getDescription())
        pointValues.put(PoiEntry.COLUMN_NAME, point.getName())
        pointValues.put(PoiEntry.COLUMN_ZOOM_LEVEL, point.getZoomLevel())
        pointValues.put(PoiEntry.COLUMN_BUILDING_ID, point.getBuildingId())
        pointValues.put(PoiEntry.COLUMN_MAX_ZOOM_LEVEL, point.getMaxZoomLevel())
        return pointValues
    }
}
