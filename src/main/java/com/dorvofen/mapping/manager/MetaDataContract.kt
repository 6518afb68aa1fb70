/*
 * Defines the schema for a metadata table that stores string key/value pairs per point of
 * interest, and turns a PointOptions' metadata map into rows for it. Each row points at the poi
 * table's id column, with cascade declared for delete and update.
 */
package com.dorvofen.mapping.manager

import android.content.ContentValues
import android.provider.BaseColumns
import com.dorvofen.mapping.model.PointOptions

/**
 * MetaDataContract is a basic contract for metadata table sql related constants
 */
internal object MetaDataContract {

    val TABLE_NAME = "metadata"

    // Contract Class for the table
    internal object MetaDataEntry : BaseColumns {
        val COLUMN_POI_ID = "poiId"
        val COLUMN_METADATA_KEY = "key"
        val COLUMN_METADATA_VALUE = "value"
    }

    /**
     * The primary key covers poiId, key and value together, so one poi may hold the same key twice
     * with different values, and only an identical triple is rejected.
     */
    val SQL_CREATE_TABLE =
        "CREATE TABLE " + TABLE_NAME + " ( " +
                MetaDataEntry.COLUMN_POI_ID + " INTEGER REFERENCES " + PoiContract.TABLE_NAME + " ( " + PoiContract.PoiEntry.COLUMN_ID + " )  ON DELETE CASCADE ON UPDATE CASCADE, " +
                MetaDataEntry.COLUMN_METADATA_KEY + " TEXT, " +
                MetaDataEntry.COLUMN_METADATA_VALUE + " TEXT,  PRIMARY KEY ( " +
                MetaDataEntry.COLUMN_POI_ID + " , " +
                MetaDataEntry.COLUMN_METADATA_KEY + " , " +
                MetaDataEntry.COLUMN_METADATA_VALUE + " )  ) ;"

    val SQL_DROP_TABLE = "DROP TABLE IF EXISTS $TABLE_NAME"


    /**
     * Builds one ContentValues per map key, each carrying poi.id; for example, a map with two
     * entries gives two rows with the same poiId.
     */
    fun toContentValues(poi: PointOptions): ArrayList<ContentValues> {
        val values = ArrayList<ContentValues>()
        // A null or empty map gives an empty list rather than null, so callers can loop over it
        // without checks.
        if (poi.metaData != null && !poi.metaData.isEmpty()) {
            for (key in poi.metaData.keys) {
                val value = ContentValues()
                value.put(MetaDataEntry.COLUMN_POI_ID, poi.id)
                value.put(MetaDataEntry.COLUMN_METADATA_KEY, key)
                value.put(MetaDataEntry.COLUMN_METADATA_VALUE, poi.metaData[key])
                values.add(value)
            }
        }
        return values
    }
}
