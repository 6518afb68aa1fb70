/*
 * Maps saved map points between the SQLite "point" table and PointOptions objects. The object
 * holds the table and column names, the create and drop statements, and a default sort order.
 * fromCursor reads one row into a NetworkPoint, then hands it to NetworkTranslator.toPointOptions.
 * toContentValues goes the other way, writing PointOptions fields under the same column names.
 * Both directions must stay in step with SQL_CREATE_TABLE. Flags are stored as INTEGER 0 or 1.
 * Building and floor ids are declared as cascading references to the building and floor tables.
 */
package com.dorvofen.mapping.manager

import android.content.ContentValues
import android.database.Cursor
import android.provider.BaseColumns

import com.dorvofen.mapping.model.PointOptions

/**
 * Contract between custom maps and the points saved in the database.
*/
internal object PointContract {

    /**
     * Shared by the create and drop statements, so both always target the same table.
     */
    val TABLE_NAME = "point"

    //Point table columns
    object PointEntry: BaseColumns {
        /**
         * Local autoincrement row key, separate from COLUMN_ID. toContentValues never writes it,
         * so SQLite assigns it on insert.
         */
        val _ID = BaseColumns._ID
        val COLUMN_LATITUDE = "latitude"
        val COLUMN_LONGITUDE = "longitude"
        val COLUMN_PORTAL_ID = "portalId"
        val COLUMN_IMAGE_URL = "imageUrl"
        val COLUMN_ANNOTATION = "annotation"
        /**
         * Holds the point's own id, declared INTEGER UNIQUE. A second row with the same id
         * violates that constraint, unlike the local _ID.
         */
        val COLUMN_ID = "id"
        val COLUMN_FLOOR_ID = "floorId"
        val COLUMN_LEVEL = "level"
        val COLUMN_DESCRIPTION = "description"
        val COLUMN_NAME = "name"
        val COLUMN_ZOOM_LEVEL = "zoomLevel"
        val COLUMN_BUILDING_ID = "buildingId"
        /**
         * This column and the isActive and isAccessible columns hold booleans as INTEGER 0 or 1.
         */
        val COLUMN_IS_EXIT = "isExit"
        val COLUMN_CUSTOM_ICON_IMAGE_URL = "customIconImageUrl"
        val COLUMN_IS_ACTIVE = "isActive"
        val COLUMN_IS_ACCESSIBLE = "isAccessible"
        val COLUMN_CATEGORY = "category"
        val COLUMN_POI_TYPE = "poiType"
        val COLUMN_MAX_ZOOM_LEVEL = "maxZoomLevel"
    }

    //Create table SQL
    val SQL_CREATE_TABLE: String
            = "CREATE TABLE " + TABLE_NAME + "("+
            PointEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            PointEntry.COLUMN_BUILDING_ID + " INTEGER REFERENCES " + BuildingContract.TABLE_NAME + "(" + BuildingContract.BuildingEntry.COLUMN_ID + ") ON DELETE CASCADE ON UPDATE CASCADE," +
            PointEntry.COLUMN_LATITUDE + " REAL," +
            PointEntry.COLUMN_LONGITUDE + " REAL," +
            PointEntry.COLUMN_PORTAL_ID + " TEXT," +
            PointEntry.COLUMN_IMAGE_URL + " TEXT," +
            PointEntry.COLUMN_ANNOTATION + " TEXT," +
            PointEntry.COLUMN_ID + " INTEGER UNIQUE," +
            PointEntry.COLUMN_FLOOR_ID + " INTEGER REFERENCES " + FloorContract.TABLE_NAME + "(" + FloorContract.FloorEntry.COLUMN_ID + ") ON UPDATE CASCADE ON DELETE CASCADE," +
            PointEntry.COLUMN_LEVEL + " INTEGER," +
            PointEntry.COLUMN_DESCRIPTION + " TEXT," +
            PointEntry.COLUMN_NAME + " TEXT," +
            PointEntry.COLUMN_ZOOM_LEVEL + " INTEGER," +
            PointEntry.COLUMN_IS_EXIT + " INTEGER," +
            PointEntry.COLUMN_CUSTOM_ICON_IMAGE_URL + " TEXT," +
            PointEntry.COLUMN_IS_ACTIVE + " INTEGER," +
            PointEntry.COLUMN_IS_ACCESSIBLE + " INTEGER," +
            PointEntry.COLUMN_CATEGORY + " TEXT," +
            PointEntry.COLUMN_POI_TYPE + " INTEGER," +
            PointEntry.COLUMN_MAX_ZOOM_LEVEL + " INTEGER" +
            ");"

    //Delete table SQL
    val SQL_DROP_TABLE: String = "DROP TABLE IF EXISTS $TABLE_NAME;"

    //Sort point by name by default
    val DEFAULT_SORT: String = "${PointEntry.COLUMN_NAME} desc"

    /**
    Creates a simple point options object from a SQLite **Cursor**.
     *
     * @param cursor a SQLite Cursor containing a single point row.
     * @see PointOptions
     */
    @JvmName("fromCursor")
    internal fun fromCursor(cursor: Cursor): PointOptions {
        // Reads from the cursor's current position, so the caller must already have moved it onto
        // a row. getColumnIndex returns -1 for a column the query did not project, so the query
        // must include every column read here.
        val point = NetworkPoint()
        point.location = NetworkLocation(
                cursor.getDouble(cursor.getColumnIndex(PointEntry.COLUMN_LATITUDE)),
                cursor.getDouble(cursor.getColumnIndex(PointEntry.COLUMN_LONGITUDE)))
        point.portalId = cursor.getString(cursor.getColumnIndex(PointEntry.COLUMN_PORTAL_ID))
        point.imageUrl = cursor.getString(cursor.getColumnIndex(PointEntry.COLUMN_IMAGE_URL))
        point.annotation = cursor.getString(cursor.getColumnIndex(PointEntry.COLUMN_ANNOTATION))
        point.id = cursor.getLong(cursor.getColumnIndex(PointEntry.COLUMN_ID))
        point.floorId = cursor.getLong(cursor.getColumnIndex(PointEntry.COLUMN_FLOOR_ID))
        point.level = cursor.getLong(cursor.getColumnIndex(PointEntry.COLUMN_LEVEL))
        point.description = cursor.getString(cursor.getColumnIndex(PointEntry.COLUMN_DESCRIPTION))
        point.name = cursor.getString(cursor.getColumnIndex(PointEntry.COLUMN_NAME))
        point.zoomLevel = cursor.getLong(cursor.getColumnIndex(PointEntry.COLUMN_ZOOM_LEVEL))
        point.buildingId = cursor.getLong(cursor.getColumnIndex(PointEntry.COLUMN_BUILDING_ID))
        //Is exit is saved as 0 or 1, must return a boolean
        val exitValue: Long = cursor.getLong(cursor.getColumnIndex(PointEntry.COLUMN_IS_EXIT))
        // Only exactly 1 maps to true. A stored 0, 2 or any other value gives false.
        point.isExit = exitValue == 1L
        point.customIconImageUrl = cursor.getString(cursor.getColumnIndex(PointEntry.COLUMN_CUSTOM_ICON_IMAGE_URL))
        // Same 0/1 decoding as isExit. For example, a stored 1 gives true.
        point.isActive = cursor.getLong(cursor.getColumnIndex(PointEntry.COLUMN_IS_ACTIVE)) == 1L
        point.isAccessible = cursor.getLong(cursor.getColumnIndex(PointEntry.COLUMN_IS_ACCESSIBLE)) == 1L
        point.category = cursor.getString(cursor.getColumnIndex(PointEntry.COLUMN_CATEGORY))
        point.poiType = cursor.getLong(cursor.getColumnIndex(PointEntry.COLUMN_POI_TYPE))
        // The last of the 19 columns read, so every column except _ID ends up on the NetworkPoint.
        point.maxZoomLevel = cursor.getLong(cursor.getColumnIndex(PointEntry.COLUMN_MAX_ZOOM_LEVEL))

        // NetworkPoint is only an intermediate here. How it becomes a PointOptions is decided by
        // NetworkTranslator.toPointOptions.
        return NetworkTranslator.toPointOptions(point)
    }

    /**
     * Create **ContentValues** from a **PointOptions** object.
     *
     * @param point the PointOptions to turn into text values.
     * @see ContentValues
     */
    @JvmName("toContentValues")
    internal fun toContentValues(point: PointOptions): ContentValues {
        // The keys must match the names fromCursor reads; otherwise a saved point would not read
        // back the same.
        val values = ContentValues()
        // location is dereferenced directly, so its latitude and longitude are always written as
        // REAL values.
        values.put(PointEntry.COLUMN_LATITUDE, point.location.latitude)
        values.put(PointEntry.COLUMN_LONGITUDE, point.location.longitude)
        values.put(PointEntry.COLUMN_PORTAL_ID, point.portalId)
        values.put(PointEntry.COLUMN_IMAGE_URL, point.imageUrl)
        values.put(PointEntry.COLUMN_ANNOTATION, point.annotation)
        // Stored in the UNIQUE id column, so inserting the same point twice conflicts on this
        // value.
        values.put(PointEntry.COLUMN_ID, point.id)
        values.put(PointEntry.COLUMN_FLOOR_ID, point.floorId)
        values.put(PointEntry.COLUMN_LEVEL, point.level)
        values.put(PointEntry.COLUMN_DESCRIPTION, point.description)
        values.put(PointEntry.COLUMN_NAME, point.name)
        values.put(PointEntry.COLUMN_ZOOM_LEVEL, point.zoomLevel)
        values.put(PointEntry.COLUMN_BUILDING_ID, point.buildingId)
        //Is exit is saved as 0 or 1 value, must pass as integer
        values.put(PointEntry.COLUMN_IS_EXIT, if (point.isExit) 1 else 0)
        values.put(PointEntry.COLUMN_CUSTOM_ICON_IMAGE_URL, point.customIconImageUrl)
        // true becomes 1 and false becomes 0, matching the == 1L check in fromCursor, so the flag
        // survives a write and a read.
        values.put(PointEntry.COLUMN_IS_ACTIVE, if (point.isActive) 1 else 0)
        values.put(PointEntry.COLUMN_IS_ACCESSIBLE, if (point.isAccessible) 1 else 0)
        values.put(PointEntry.COLUMN_CATEGORY, point.category)
        values.put(PointEntry.COLUMN_POI_TYPE, point.poiType)
        values.put(PointEntry.COLUMN_MAX_ZOOM_LEVEL, point.maxZoomLevel)

        // Holds 19 entries, one per column except _ID, ready for an insert or update on
        // TABLE_NAME.
        return values
    }


}
