/*
 * Defines the SQLite schema for the floor table and converts between its rows and FloorOptions.
 * MappingStore runs SQL_CREATE_TABLE and SQL_DROP_TABLE when it creates or upgrades the database.
 * fromCursor reads one row by column name into a FloorOptions, and toContentValues does the
 * reverse for inserts. Both conversion methods use the FloorEntry column names, so a renamed
 * column must be changed in the schema string and in both methods together.
 */
package com.dorvofen.mapping.manager

import android.content.ContentValues
import android.database.Cursor
import android.provider.BaseColumns
import com.dorvofen.mapping.model.FloorOptions

internal object FloorContract {

    internal val TABLE_NAME: String = "floor"

    /**
     * The statement is built by concatenation, so each column clause must end with a comma except
     * the last. The id column is UNIQUE, so a second row with the same id fails to insert.
     * buildingId references the building table's id column, not its _ID.
     */
    internal val SQL_CREATE_TABLE: String =
        "CREATE TABLE " + TABLE_NAME + "(" +
                FloorEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                FloorEntry.COLUMN_FLOOR_NAME + " TEXT," +
                FloorEntry.COLUMN_ID + " INTEGER UNIQUE," +
                FloorEntry.COLUMN_BUILDING_ID + " INTEGER REFERENCES " + BuildingContract.TABLE_NAME + "(" +
                BuildingContract.BuildingEntry.COLUMN_ID + ")," +
                FloorEntry.COLUMN_EXTERNAL_ID + " INTEGER," +
                FloorEntry.COLUMN_LEVEL + " INTEGER," +
                FloorEntry.COLUMN_MAX_ZOOM + " INTEGER," +
                FloorEntry.COLUMN_OFFSET_X + " INTEGER," +
                FloorEntry.COLUMN_OFFSET_Y + " INTEGER," +
                FloorEntry.COLUMN_WIDTH + " REAL," +
                FloorEntry.COLUMN_HEIGHT + " REAL," +
                FloorEntry.COLUMN_URL + " TEXT" + ");"

    /**
     * IF EXISTS lets the drop run on a database where this table was never created.
     */
    internal val SQL_DROP_TABLE: String = "DROP TABLE IF EXISTS $TABLE_NAME;"

    /**
     * Orders floors by level, lowest first: levels -1, 2, 0 come back as -1, 0, 2.
     */
    val DEFAULT_SORT: String = "${FloorEntry.COLUMN_LEVEL} asc"

    object FloorEntry: BaseColumns {

        val _ID: String = BaseColumns._ID

        val COLUMN_FLOOR_NAME: String = "name"

        val COLUMN_ID: String = "id"

        val COLUMN_BUILDING_ID: String = "buildingId"

        val COLUMN_EXTERNAL_ID: String = "externalId"

        val COLUMN_LEVEL: String = "level"

        val COLUMN_MAX_ZOOM: String = "maxZoom"

        val COLUMN_OFFSET_X: String = "offsetX"

        val COLUMN_OFFSET_Y: String = "offsetY"

        val COLUMN_WIDTH: String = "width"

        val COLUMN_HEIGHT: String = "height"

        val COLUMN_URL: String = "originalMapUrl"
    }

    /**
     * Creates a new [FloorOptions] from a [Cursor] with data from the database.
     *
     * @param cursor [Cursor] referencing floor data from the cache.
     */
    fun fromCursor(cursor: Cursor) = FloorOptions().apply {
        // Each column is looked up by name, so the cursor's column order does not matter, but
        // every column read here must be in the query's projection; _ID is not read.
        name(cursor.getString(cursor.getColumnIndex(FloorEntry.COLUMN_FLOOR_NAME)))
        id(cursor.getLong(cursor.getColumnIndex(FloorEntry.COLUMN_ID)))
        buildingId(cursor.getLong(cursor.getColumnIndex(FloorEntry.COLUMN_BUILDING_ID)))
        externalId(cursor.getLong(cursor.getColumnIndex(FloorEntry.COLUMN_EXTERNAL_ID)))
        level(cursor.getLong(cursor.getColumnIndex(FloorEntry.COLUMN_LEVEL)))
        maxZoomLevel(cursor.getLong(cursor.getColumnIndex(FloorEntry.COLUMN_MAX_ZOOM)))
        offsetX(cursor.getLong(cursor.getColumnIndex(FloorEntry.COLUMN_OFFSET_X)))
        offsetY(cursor.getLong(cursor.getColumnIndex(FloorEntry.COLUMN_OFFSET_Y)))
        width(cursor.getDouble(cursor.getColumnIndex(FloorEntry.COLUMN_WIDTH)))
        height(cursor.getDouble(cursor.getColumnIndex(FloorEntry.COLUMN_HEIGHT)))
        originalMapUrl(cursor.getString(cursor.getColumnIndex(FloorEntry.COLUMN_URL)))
    }

    /**
     * Produces [ContentValues] for inserting database values.
     *
     * @param floorOptions [FloorOptions] to draw data from.
     *
     * @return [ContentValues] for inserting into the database.
     */
    fun toContentValues(floorOptions: FloorOptions) = ContentValues().apply {
        // _ID is left out so SQLite assigns it through AUTOINCREMENT; the id column carries the
        // floor's own id.
        put(FloorEntry.COLUMN_FLOOR_NAME, floorOptions.name)
        put(FloorEntry.COLUMN_ID, floorOptions.id)
        put(FloorEntry.COLUMN_BUILDING_ID, floorOptions.buildingId)
        put(FloorEntry.COLUMN_EXTERNAL_ID, floorOptions.externalId)
        put(FloorEntry.COLUMN_LEVEL, floorOptions.level)
        put(FloorEntry.COLUMN_MAX_ZOOM, floorOptions.maxZoomLevel)
        put(FloorEntry.COLUMN_OFFSET_X, floorOptions.offsetX)
        put(FloorEntry.COLUMN_OFFSET_Y, floorOptions.offsetY)
        put(FloorEntry.COLUMN_WIDTH, floorOptions.width)
        put(FloorEntry.COLUMN_HEIGHT, floorOptions.height)
        put(FloorEntry.COLUMN_URL, floorOptions.originalMapUrl)
    }
}
