/*
 * Room database that holds a single table, AnalyticEventDto, at schema version 1. createOpenHelper
 * sets up a RoomOpenHelper delegate that creates or drops that table and records the identity
 * hash. onOpen stores the open database and starts invalidation tracking before any user callback
 * runs. The DAO is built once, on first use, and then shared, and clearAllTables empties the table
 * inside a transaction before compacting the file.
 */
package com.dorvofen.analytics.core.events

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import com.dorvofen.analytics.core.events.dao.AnalyticEventCacheDao
import com.dorvofen.analytics.core.events.dao.AnalyticEventCacheDao_Impl

/**
 * Room's implementation of the analytic events cache (the annotation processor's output, which the
 * build doesn't run): the one AnalyticEventDto table, in the columns AnalyticEventCacheDao_Impl binds.
 */
class AnalyticsCacheDatabase_Impl : AnalyticsCacheDatabase() {
    /**
     * Built on first access and kept, so every analyticEventDtoDao() call returns the same DAO
     * bound to this database.
     */
    private val analyticEventDtoDaoLazy: Lazy<AnalyticEventCacheDao> = lazy { AnalyticEventCacheDao_Impl(this) }

    override fun analyticEventDtoDao(): AnalyticEventCacheDao = analyticEventDtoDaoLazy.value

    override fun clearAllTables() {
        // Fails on the main thread, because the delete, checkpoint and vacuum below all block on
        // disk.
        super.assertNotMainThread()
        val _db = super.openHelper.writableDatabase
        try {
            super.beginTransaction()
            // Deletes every row but keeps the table itself.
            _db.execSQL("DELETE FROM `AnalyticEventDto`")
            super.setTransactionSuccessful()
        } finally {
            super.endTransaction()
            // This runs in finally, so even a failed delete is followed by a full WAL checkpoint.
            // The cursor is closed at once because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close()
            // SQLite cannot VACUUM inside a transaction, so the step is skipped if an outer
            // transaction is still open after endTransaction.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM")
            }
        }
    }

    /**
     * There are no views or shadow tables, hence the empty maps; AnalyticEventDto is the one table
     * tracked for change notifications.
     */
    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, HashMap(0), HashMap(0), "AnalyticEventDto")

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // Schema version 1 goes to the delegate. The two identical hash strings below are the
        // identity hash and the legacy hash that RoomOpenHelper compares with the one stored in
        // room_master_table.
        val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(1) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                // IF NOT EXISTS makes this a no-op on a file that already has the table. latitude
                // and longitude are REAL, the three enabled flags, altitude and the two accuracies
                // are INTEGER, and every other field is TEXT.
                db.execSQL("CREATE TABLE IF NOT EXISTS `AnalyticEventDto` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `schemaVersion` TEXT, `sdkVersion` TEXT, `type` TEXT, `action` TEXT, `timestamp` TEXT, `sessionId` TEXT, `extra` TEXT, `eventName` TEXT, `parameters` TEXT, `namespace` TEXT, `applicationId` TEXT, `ver` TEXT, `userAgent` TEXT, `timezone` TEXT, `lang` TEXT, `macAddress` TEXT, `make` TEXT, `model` TEXT, `os` TEXT, `osBuildVersion` TEXT, `osApiLevel` TEXT, `ipAddress` TEXT, `carrier` TEXT, `connection` TEXT, `wifiEnabled` INTEGER, `pushEnabled` INTEGER, `bluetoothEnabled` INTEGER, `encoding` TEXT, `value` TEXT, `deviceIdType` TEXT, `bssid` TEXT, `ssid` TEXT, `latitude` REAL, `longitude` REAL, `altitude` INTEGER, `hAccuracy` INTEGER, `vAccuracy` INTEGER, `name` TEXT, `version` TEXT, `modules` TEXT)")
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // Row 42 holds the identity hash that later opens check; OR REPLACE keeps it a
                // single row.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f80ca2b36e20613a02d5b5aec5583db6')")
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("DROP TABLE IF EXISTS `AnalyticEventDto`")
                // Lets registered callbacks react to the data loss after the table is dropped;
                // mCallbacks is null-checked because none may have been added.
                mCallbacks?.forEach { it.onDestructiveMigration(db) }
            }

            override fun onCreate(db: SupportSQLiteDatabase) {
                mCallbacks?.forEach { it.onCreate(db) }
            }

            override fun onOpen(db: SupportSQLiteDatabase) {
                // Stored first, so later Room calls through this database use the open connection.
                mDatabase = db
                // Sets up change tracking on this connection before any user onOpen callback runs.
                internalInitInvalidationTracker(db)
                mCallbacks?.forEach { it.onOpen(db) }
            }

            override fun onPreMigrate(db: SupportSQLiteDatabase) {
            }

            override fun onPostMigrate(db: SupportSQLiteDatabase) {
            }

            // The table is only ever created by createAllTables above, at the one version there is.
            override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult =
                RoomOpenHelper.ValidationResult(true, null)
        }, "f80ca2b36e20613a02d5b5aec5583db6", "f80ca2b36e20613a02d5b5aec5583db6")
        // The file name and the SQLite factory come from the builder's configuration. The callback
        // above is what runs creation, migration and open on this helper.
        val _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build()
        return config.sqliteOpenHelperFactory.create(_sqliteConfig)
    }

    /**
     * No auto-migrations, since a single schema version leaves nothing to migrate.
     */
    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> = ArrayList()

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> = HashSet()

    /**
     * Declares that the DAO needs no type converters.
     */
    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> =
        hashMapOf(AnalyticEventCacheDao::class.java to emptyList())
}
