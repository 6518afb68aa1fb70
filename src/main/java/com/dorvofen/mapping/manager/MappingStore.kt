/*
 * Opens the mapping SQLite database and creates every contract table in it; on upgrade, all tables
 * are dropped and rebuilt.
 */
package com.dorvofen.mapping.manager

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

internal class MappingStore(context: Context) : SQLiteOpenHelper(
    context, DATABASE_NAME, null, DATABASE_VERSION){

    /**
     * Any rise in DATABASE_VERSION discards all cached map data rather than migrating it.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        dropAllTables(db)
        onCreate(db)
    }

    /**
     * The building table is created before floor because floor's buildingId references it.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(BuildingContract.SQL_CREATE_TABLE)
        db?.execSQL(FloorContract.SQL_CREATE_TABLE)
        db?.execSQL(PointContract.SQL_CREATE_TABLE)
        db?.execSQL(PoiTypeContract.SQL_CREATE_TABLE)
        db?.execSQL(PoiContract.SQL_CREATE_TABLE)
        db?.execSQL(SegmentContract.SQL_CREATE_TABLE)
        db?.execSQL(PathContract.SQL_CREATE_TABLE)
        db?.execSQL(MetaDataContract.SQL_CREATE_TABLE)
    }

    private fun dropAllTables(db: SQLiteDatabase?) {
        db?.execSQL(PointContract.SQL_DROP_TABLE)
        db?.execSQL(FloorContract.SQL_DROP_TABLE)
        db?.execSQL(BuildingContract.SQL_DROP_TABLE)
        db?.execSQL(PoiTypeContract.SQL_DROP_TABLE)
        db?.execSQL(PoiContract.SQL_DROP_TABLE)
        db?.execSQL(SegmentContract.SQL_DROP_TABLE)
        db?.execSQL(PathContract.SQL_DROP_TABLE)
        db?.execSQL(MetaDataContract.SQL_DROP_TABLE)
    }

    companion object {
        /**
         * Raising this number makes onUpgrade run on existing databases, which wipes and recreates
         * the schema.
         */
        val DATABASE_VERSION = 2
        val DATABASE_NAME = "mapping.db"
    }
}
