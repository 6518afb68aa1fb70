/*
 * Reads and writes PhonebookEntry rows through Room as the PhonebookGroupRepository. Writes go
 * through PhonebookEntryInsertionAdapter inside an explicit transaction. Reads run a parameterised
 * query keyed by phonebookId. Both are suspend functions that hand their work to
 * CoroutinesRoom.execute.
 */
package epic.mychart.android.library.prelogin.phonebook

import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.createCancellationSignal
import androidx.room.util.query
import androidx.room.util.getColumnIndexOrThrow
import java.util.concurrent.Callable

/**
 * Class that implements the methods for Room operations for PhonebookEntry entity,
 * implementing the PhonebookGroupRepository interface.
 */
internal class PhonebookEntryDao(__db: RoomDatabase): PhonebookGroupRepository {

    private val database: RoomDatabase = __db

    // Helper that inserts a PhonebookEntry into the database
    private val insertionAdapter = PhonebookEntryInsertionAdapter(database)

    /**
     * Inserts the entry within a transaction.
     */
    override suspend fun saveGroup(entry: PhonebookEntry) {
        CoroutinesRoom.execute(database, true, object : Callable<Unit> {
            override fun call() {
                // setTransactionSuccessful is reached only when insert does not throw, so a
                // failing insert leaves endTransaction to roll the write back.
                database.beginTransaction()
                try {
                    insertionAdapter.insert(entry)
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
            }
        })
    }

    /**
     * Because phonebookId is the primary key, the list holds at most one entry. It is empty when
     * no row matches: with only id 2 stored, fetchGroup(3) returns an empty list.
     */
    override suspend fun fetchGroup(phonebookId: Int): List<PhonebookEntry> {
        val _sql = "SELECT * FROM PhonebookEntry WHERE phonebookId = ?"
        val _statement = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex = 1
        _statement.bindLong(_argIndex, phonebookId.toLong())
        val _cancellationSignal = createCancellationSignal()

        // The cancellation signal lets a cancelled coroutine abort the running query, and the
        // false argument opens no transaction for this read.
        return CoroutinesRoom.execute(database, false, _cancellationSignal, object : Callable<List<PhonebookEntry>> {
            override fun call(): List<PhonebookEntry> {
                val _cursor = query(database, _statement, false, null)
                try {
                    // These lookups throw if a column is missing from the result, instead of
                    // reading from a wrong index.
                    val _cursorIndexOfPhonebookId = getColumnIndexOrThrow(_cursor, "phonebookId")
                    val _cursorIndexOfOrgId = getColumnIndexOrThrow(_cursor, "orgId")
                    val _cursorIndexOfWebServerXml = getColumnIndexOrThrow(_cursor, "webServerXml")
                    val _result = ArrayList<PhonebookEntry>(_cursor.count)
                    while (_cursor.moveToNext()) {
                        val _item = PhonebookEntry(_cursor.getInt(_cursorIndexOfPhonebookId), _cursor.getString(_cursorIndexOfOrgId), _cursor.getString(_cursorIndexOfWebServerXml))
                        _result.add(_item)
                    }
                    return _result
                } finally {
                    // The statement came from Room's shared pool, so it is released here along
                    // with the cursor, whether reading succeeds or throws.
                    _cursor.close()
                    _statement.release()
                }
            }
        })
    }

    companion object {
        @JvmField
        val ENTRY_LIMIT = 8
        val emptyList: List<PhonebookEntry>
            get() = emptyList<PhonebookEntry>()

        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
