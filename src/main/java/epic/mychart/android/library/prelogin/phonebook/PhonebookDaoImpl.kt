/*
 * Implements the Phonebook table's data access on Room. Each suspend method hands a Callable to
 * CoroutinesRoom.execute, which runs it away from the caller's thread. The three writes use the
 * adapter and statement fields built once per instance: update by id, insert returning the row id,
 * and delete by id. Each wraps its work in its own begin, mark-successful and end transaction
 * block. The two reads build a one-argument RoomSQLiteQuery per call and read only the first
 * column of the first row.
 */
package epic.mychart.android.library.prelogin.phonebook

import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.createCancellationSignal
import androidx.room.util.query
import java.util.concurrent.Callable

@Suppress("SameParameterValue")
class PhonebookDaoImpl(private val database: RoomDatabase) : PhonebookRepository2 {
    /**
     * Supplies the row id that updateContact returns; reused for every insert on this instance.
     */
    private val insertionAdapter = PhonebookInsertionAdapter(database)
    private val updateAdapter = PhonebookUpdateAdapter(database)
    /**
     * Every acquire of this shared statement must be paired with a release so the compiled
     * statement can be reused.
     */
    private val deleteStatement = PhonebookDeleteStatement(database)

    /**
     * Rewrites url and lastUpdated on the row whose id equals phonebook.id; if no row has that id,
     * nothing changes and no error is raised.
     */
    override suspend fun saveContact(phonebook: Phonebook) {
        return CoroutinesRoom.execute(
            database,
            true,
            Callable {
                // The change commits only if handle returns normally; if it throws, endTransaction
                // runs without the success mark and the work is rolled back.
                database.beginTransaction()
                try {
                    updateAdapter.handle(phonebook)
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
            }
        )
    }

    /**
     * Inserts a new row and returns the id reported by insertAndReturnId; a conflicting row makes
     * the INSERT OR ABORT statement throw, which rolls the transaction back.
     */
    override suspend fun updateContact(phonebook: Phonebook): Long {
        return CoroutinesRoom.execute(
            database,
            true,
            Callable {
                database.beginTransaction()
                try {
                    val _result = insertionAdapter.insertAndReturnId(phonebook)
                    database.setTransactionSuccessful()
                    // Returning from inside try still lets the finally block end the transaction,
                    // after it has been marked successful.
                    return@Callable _result
                } finally {
                    database.endTransaction()
                }
            }
        )
    }

    /**
     * Deletes the row with the given id; an id with no row deletes nothing and is not an error.
     */
    override suspend fun fetchContact(entityId: Int) {
        return CoroutinesRoom.execute(
            database,
            true,
            Callable {
                // The outer finally releases the statement even if the delete or the transaction
                // throws.
                val _stmt = deleteStatement.acquire()
                var _argIndex = 1
                // SQLite parameters are 1-based, so the single placeholder is index 1.
                _stmt.bindLong(_argIndex, entityId.toLong())
                try {
                    database.beginTransaction()
                    try {
                        _stmt.executeUpdateDelete()
                        database.setTransactionSuccessful()
                    } finally {
                        database.endTransaction()
                    }
                } finally {
                    deleteStatement.release(_stmt)
                }
            }
        )
    }

    /**
     * Returns lastUpdated for the id, or null both when no row matches and when the column is
     * NULL, so a caller cannot tell these cases apart.
     */
    override suspend fun removeContact(phonebookId: Int): String? {
        val _sql = "SELECT lastUpdated FROM Phonebook WHERE id = ? COLLATE NOCASE"
        // The query object is used once, and the Callable's finally releases it.
        val _stmt = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex = 1
        _stmt.bindLong(_argIndex, phonebookId.toLong())
        // Lets cancelling the coroutine cancel the running read.
        val _cancellationSignal = createCancellationSignal()
        return CoroutinesRoom.execute(
            database,
            false,
            _cancellationSignal,
            Callable {
                val _cursor = query(database, _stmt, false, null)
                try {
                    // Only the first row is read; any further rows are ignored.
                    return@Callable if (_cursor.moveToFirst()) {
                        if (_cursor.isNull(0)) {
                            null
                        } else {
                            _cursor.getString(0)
                        }
                    } else {
                        null
                    }
                } finally {
                    _cursor.close()
                    _stmt.release()
                }
            }
        )
    }

    override suspend fun searchContacts(urlQuery: String): Int? {
        val _sql = "SELECT id FROM Phonebook WHERE url = ? COLLATE NOCASE"
        val _stmt = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex = 1
        _stmt.bindString(_argIndex, urlQuery)
        val _cancellationSignal = createCancellationSignal()
        return CoroutinesRoom.execute(
            database,
            false,
            _cancellationSignal,
            Callable {
                val _cursor = query(database, _stmt, false, null)
                try {
                    return@Callable if (_cursor.moveToFirst()) {
                        if (_cursor.isNull(0)) {
                            null
                        } else {
                            _cursor.getInt(0)
                        }
                    } else {
                        null
                    }
                } finally {
                    _cursor.close()
                    _stmt.release()
                }
            }
        )
    }

    companion object {
        /**
         * Returns an empty list because every bound value here is an Int or a String, so no
         * converter classes are needed.
         */
        fun requiredConverters(): List<Class<*>> = emptyList()
    }
}
