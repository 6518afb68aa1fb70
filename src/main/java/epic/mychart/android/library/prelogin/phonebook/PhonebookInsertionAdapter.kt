/*
 * Turns a Phonebook into the insert statement, binding id, url and lastUpdated to placeholders 1
 * to 3 in column order, with a null lastUpdated bound as SQL NULL.
 */
package epic.mychart.android.library.prelogin.phonebook

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement

class PhonebookInsertionAdapter(database: RoomDatabase) :
    EntityInsertionAdapter<Phonebook>(database) {
    override fun createQuery(): String {
        // nullif stores an id of 0 as NULL, so the database rather than the caller picks the id;
        // OR ABORT makes a conflicting insert fail.
        return "INSERT OR ABORT INTO `Phonebook` (`id`,`url`,`lastUpdated`) VALUES (nullif(?, 0),?,?)"
    }

    override fun bind(statement: SupportSQLiteStatement, entity: Phonebook) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindString(2, entity.url)
        val lastUpdated = entity.lastUpdated
        if (lastUpdated == null) {
            statement.bindNull(3)
        } else {
            statement.bindString(3, lastUpdated)
        }
    }
}
