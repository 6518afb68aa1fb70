package com.dorvofen.mapping.manager

import android.content.ContentValues
import android.database.Cursor
import android.provider.BaseColumns

/**
 * Contract between custom maps and the segments saved in the database.
*/
internal object SegmentContract {

    /**
     * Table name shared by the create, drop and query statements for segments.
     */
    val TABLE_NAME = "segment"

    //Segment table columns
    object SegmentEntry: BaseColumns {
        val _ID = BaseColumns._ID
        val COLUMN_ID = "id"
        val COLUMN_START = "startPointId"
        val COLUMN_END = "endPointId"
        val COLUMN_FLOOR_ID = "floorId"
        val COLUMN_DISTANCE= "distance"
        val COLUMN_IS_ACTIVE= "isActive"
        /**
         * Stored alongside the segment id; both are plain integers with no constraint.
         */
        val COLUMN_EXTERNAL_ID= "externalId"
    }

    //Create table SQL
    val SQL_CREATE_TABLE: String
            = "CREATE TABLE " + TABLE_NAME + "("+
            SegmentEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            SegmentEntry.COLUMN_ID + " INTEGER, " + //Segment id is not unique
            SegmentEntry.COLUMN_START + " INTEGER, " +
            SegmentEntry.COLUMN_END + " INTEGER, " +
            SegmentEntry.COLUMN_DISTANCE + " REAL, " +
            SegmentEntry.COLUMN_FLOOR_ID + " INTEGER REFERENCES " + FloorContract.TABLE_NAME + "(" + FloorContract.FloorEntry.COLUMN_ID + ") ON DELETE CASCADE ON UPDATE CASCADE, " +
            SegmentEntry.COLUMN_IS_ACTIVE + " INTEGER DEFAULT 0, " +
            SegmentEntry.COLUMN_EXTERNAL_ID + " INTEGER" +
            ");"

    //Delete table SQL
    val SQL_DROP_TABLE: String = "DROP TABLE IF EXISTS $TABLE_NAME;"

    //Sort segment by floor ID by default
    val DEFAULT_SORT: String = "${SegmentEntry.COLUMN_FLOOR_ID} desc"

    /**
    Creates a simple segment object from a SQLite **Cursor**.
     *
     * @param cursor a SQLite Cursor containing a single segment row.
     * @see NetworkSegment
     */
    @JvmName("fromCursor")
    internal fun fromCursor(cursor: Cursor): NetworkSegment? {
        // getLong returns 0 for a NULL column, so a segment with no start or end point reads back
        // with 0.
        val id = cursor.getLong(cursor.getColumnIndex(SegmentEntry.COLUMN_ID))
        val start = cursor.getLong(cursor.getColumnIndex(SegmentEntry.COLUMN_START))
        val end = cursor.getLong(cursor.getColumnIndex(SegmentEntry.COLUMN_END))
        // Distance is stored as REAL but read as Float, so values lose precision beyond single
        // precision on the round trip.
        val distance = cursor.getFloat(cursor.getColumnIndex(SegmentEntry.COLUMN_DISTANCE))
        val floorId = cursor.getLong(cursor.getColumnIndex(SegmentEntry.COLUMN_FLOOR_ID))
        val isActive = cursor.getInt(cursor.getColumnIndex(SegmentEntry.COLUMN_IS_ACTIVE))
        val externalId = cursor.getLong(cursor.getColumnIndex(SegmentEntry.COLUMN_EXTERNAL_ID))

        val segment = NetworkSegment(start, end, distance)
        segment.id = id
        segment.floorId = floorId
        // Only 1 counts as active; the column defaults to 0 when an insert leaves it out.
        segment.isActive = isActive == 1
        segment.externalId = externalId
        return segment
    }

    /**
     * Create **ContentValues** from a **NetworkSegment** object.
     *
     * @param segment the NetworkSegment to turn into text values.
     * @see ContentValues
     */
    @JvmName("toContentValues")
    fun toContentValues(segment: NetworkSegment): ContentValues {
        val values = ContentValues()
        values.put(SegmentEntry.COLUMN_ID, segment.id)
        values.put(SegmentEntry.COLUMN_START, segment.startPointId)
        values.put(SegmentEntry.COLUMN_END, segment.endPointId)
        values.put(SegmentEntry.COLUMN_FLOOR_ID, segment.floorId)
        values.put(SegmentEntry.COLUMN_DISTANCE, segment.distance)
        values.put(SegmentEntry.COLUMN_IS_ACTIVE, if (segment.isActive) 1 else 0)
        values.put(SegmentEntry.COLUMN_EXTERNAL_ID, segment.externalId)
        return values
    }
}
