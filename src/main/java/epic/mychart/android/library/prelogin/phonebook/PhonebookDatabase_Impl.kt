/*
 * Room-backed implementation of the phonebook database, holding a `Phonebook` table keyed by url
 * and a `PhonebookEntry` table whose rows belong to a phonebook through a cascading foreign key.
 * `createOpenHelper` supplies the callback that creates the schema and enables foreign keys on
 * each open. On later opens, that callback also compares the on-disk tables against the expected
 * column, key and index layout. The two DAOs are built on first request and share this database
 * instance.
 */
package epic.mychart.android.library.prelogin.phonebook

import androidx.compose.runtime.internal.StabilityInferred
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

@StabilityInferred(parameters = 0)
class PhonebookDatabase_Impl : PhonebookDatabase() {
    /**
     * The default `lazy` is synchronized, so concurrent first calls still yield one DAO per
     * database instance.
     */
    private val phonebookEntryDaoLazy: Lazy<PhonebookEntryDao> = lazy { PhonebookEntryDao(this@PhonebookDatabase_Impl) }

    private val phonebookDaoLazy: Lazy<PhonebookDaoImpl> = lazy { PhonebookDaoImpl(this@PhonebookDatabase_Impl) }

    internal override fun getPhonebookEntryDao(): PhonebookGroupRepository = phonebookEntryDaoLazy.value

    override fun getPhonebookDao(): PhonebookRepository2 = phonebookDaoLazy.value

    /**
     * `assertNotMainThread` rejects calls from the main thread before any rows are touched.
     */
    override fun clearAllTables() {
        super.assertNotMainThread()
        val _db = super.openHelper.writableDatabase
        try {
            super.beginTransaction()
            // Deferring foreign key checks to commit lets both deletes run in either order without
            // a constraint error, since `PhonebookEntry` references `Phonebook`.
            _db.execSQL("PRAGMA defer_foreign_keys = TRUE")
            _db.execSQL("DELETE FROM `PhonebookEntry`")
            _db.execSQL("DELETE FROM `Phonebook`")
            super.setTransactionSuccessful()
        } finally {
            super.endTransaction()
            // Runs in `finally`, so the checkpoint happens even when the deletes fail.
            _db.query("PRAGMA wal_checkpoint(FULL)").close()
            // SQLite refuses `VACUUM` inside a transaction, so it is skipped while an enclosing
            // transaction is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM")
            }
        }
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        // No FTS shadow tables or views exist, so only the two real tables are tracked for change
        // notifications.
        val _shadowTablesMap: MutableMap<String, String> = HashMap(0)
        val _viewTables: MutableMap<String, Set<String>> = HashMap(0)
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "PhonebookEntry", "Phonebook")
    }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // The delegate version 1 matches `version = 1` in the `@Database` annotation.
        val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(1) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                // The composite key allows one row per organization per phonebook. Deleting a
                // `Phonebook` row, or changing its id, removes or rewrites its entries.
                db.execSQL("CREATE TABLE IF NOT EXISTS `PhonebookEntry` (`phonebookId` INTEGER NOT NULL, `orgId` TEXT NOT NULL, `webServerXml` TEXT NOT NULL, PRIMARY KEY(`orgId`, `phonebookId`), FOREIGN KEY(`phonebookId`) REFERENCES `Phonebook`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_PhonebookEntry_phonebookId` ON `PhonebookEntry` (`phonebookId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_PhonebookEntry_orgId` ON `PhonebookEntry` (`orgId`)")
                db.execSQL("CREATE TABLE IF NOT EXISTS `Phonebook` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT NOT NULL, `lastUpdated` TEXT)")
                // Enforces at most one `Phonebook` row per url, matching `Index("url", unique =
                // true)` on the entity.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_Phonebook_url` ON `Phonebook` (`url`)")
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // Records the schema identity hash that the open helper compares with the hash
                // passed at construction on later opens.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a1b5d16615349367f61bf1ab7bbcea55')")
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("DROP TABLE IF EXISTS `PhonebookEntry`")
                db.execSQL("DROP TABLE IF EXISTS `Phonebook`")
                // Reached on destructive migration, which `PhonebookDatabase` enables through
                // `fallbackToDestructiveMigration`, so registered callbacks learn the data was
                // wiped.
                val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
                if (_callbacks != null) {
                    for (_callback in _callbacks) {
                        _callback.onDestructiveMigration(db)
                    }
                }
            }

            override fun onCreate(db: SupportSQLiteDatabase) {
                val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
                if (_callbacks != null) {
                    for (_callback in _callbacks) {
                        _callback.onCreate(db)
                    }
                }
            }

            override fun onOpen(db: SupportSQLiteDatabase) {
                mDatabase = db
                db.execSQL("PRAGMA foreign_keys = ON")
                internalInitInvalidationTracker(db)
                val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
                if (_callbacks != null) {
                    for (_callback in _callbacks) {
                        _callback.onOpen(db)
                    }
                }
            }

            override fun onPreMigrate(db: SupportSQLiteDatabase) {
                dropFtsSyncTriggers(db)
            }

            override fun onPostMigrate(db: SupportSQLiteDatabase) {
            }

            // Builds the expected layout of each table and compares it with what `read` finds on
            // disk. The first mismatch returns a failure whose message shows both layouts.
            override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                val _columnsPhonebookEntry: MutableMap<String, TableInfo.Column> = HashMap(3)
                // The fourth argument is the position in the primary key: `orgId` is 1 and
                // `phonebookId` is 2, matching `PRIMARY KEY(orgId, phonebookId)`, while 0 marks a
                // column outside the key.
                _columnsPhonebookEntry.put("phonebookId", TableInfo.Column("phonebookId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsPhonebookEntry.put("orgId", TableInfo.Column("orgId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsPhonebookEntry.put("webServerXml", TableInfo.Column("webServerXml", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysPhonebookEntry: MutableSet<TableInfo.ForeignKey> = HashSet(1)
                _foreignKeysPhonebookEntry.add(TableInfo.ForeignKey("Phonebook", "CASCADE", "CASCADE", listOf("phonebookId"), listOf("id")))
                val _indicesPhonebookEntry: MutableSet<TableInfo.Index> = HashSet(2)
                _indicesPhonebookEntry.add(TableInfo.Index("index_PhonebookEntry_phonebookId", false, listOf("phonebookId"), listOf("ASC")))
                _indicesPhonebookEntry.add(TableInfo.Index("index_PhonebookEntry_orgId", false, listOf("orgId"), listOf("ASC")))
                val _infoPhonebookEntry: TableInfo = TableInfo("PhonebookEntry", _columnsPhonebookEntry, _foreignKeysPhonebookEntry, _indicesPhonebookEntry)
                val _existingPhonebookEntry: TableInfo = read(db, "PhonebookEntry")
                if (!_infoPhonebookEntry.equals(_existingPhonebookEntry)) {
                    return RoomOpenHelper.ValidationResult(false, "PhonebookEntry(epic.mychart.android.library.prelogin.phonebook.PhonebookEntry).\n" + " Expected:\n" + _infoPhonebookEntry + "\n" + " Found:\n" + _existingPhonebookEntry)
                }
                val _columnsPhonebook: MutableMap<String, TableInfo.Column> = HashMap(3)
                _columnsPhonebook.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsPhonebook.put("url", TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                // `notNull` is false here because `lastUpdated` is the only nullable column,
                // matching the `String?` property.
                _columnsPhonebook.put("lastUpdated", TableInfo.Column("lastUpdated", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysPhonebook: MutableSet<TableInfo.ForeignKey> = HashSet(0)
                val _indicesPhonebook: MutableSet<TableInfo.Index> = HashSet(1)
                _indicesPhonebook.add(TableInfo.Index("index_Phonebook_url", true, listOf("url"), listOf("ASC")))
                val _infoPhonebook: TableInfo = TableInfo("Phonebook", _columnsPhonebook, _foreignKeysPhonebook, _indicesPhonebook)
                val _existingPhonebook: TableInfo = read(db, "Phonebook")
                if (!_infoPhonebook.equals(_existingPhonebook)) {
                    return RoomOpenHelper.ValidationResult(false, "Phonebook(epic.mychart.android.library.prelogin.phonebook.Phonebook).\n" + " Expected:\n" + _infoPhonebook + "\n" + " Found:\n" + _existingPhonebook)
                }
                return RoomOpenHelper.ValidationResult(true, null)
            }
        }, "a1b5d16615349367f61bf1ab7bbcea55", "bc28c76573f00328923a3db82b99ae9d")
        // The helper takes the database name from the configuration and routes create, open,
        // migrate and validate events through `_openCallback`.
        val _sqliteConfig: SupportSQLiteOpenHelper.Configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build()
        val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(_sqliteConfig)
        return _helper
    }

    /**
     * No automatic migrations or migration specs are declared, so both lookups return empty
     * collections.
     */
    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        val _autoMigrations: MutableList<Migration> = ArrayList()
        return _autoMigrations
    }

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet: MutableSet<Class<out AutoMigrationSpec>> = HashSet()
        return _autoMigrationSpecsSet
    }

    /**
     * Maps each DAO interface to the converter classes its implementation declares it needs, so
     * Room can check that they were supplied.
     */
    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap: MutableMap<Class<*>, List<Class<*>>> = HashMap()
        _typeConvertersMap.put(PhonebookGroupRepository::class.java, PhonebookEntryDao.getRequiredConverters())
        _typeConvertersMap.put(PhonebookRepository2::class.java, PhonebookDaoImpl.requiredConverters())
        return _typeConvertersMap
    }
}
