/*
 * Supplies the insert statement and its bindings for PhonebookEntry, which
 * PhonebookEntryDao.saveGroup uses to write rows.
 */
package epic.mychart.android.library.prelogin.phonebook

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement

/**
 * Class that helps insert a PhonebookEntry into the database.
 */
internal class PhonebookEntryInsertionAdapter(
    database: RoomDatabase
) : EntityInsertionAdapter<PhonebookEntry>(database) {
    override fun createQuery(): String {
        // OR REPLACE makes saving an existing phonebookId overwrite that row instead of failing on
        // the primary key.
        return "INSERT OR REPLACE INTO `PhonebookEntry` (`phonebookId`,`orgId`,`webServerXml`) VALUES (?,?,?)"
    }

    override fun bind(statement: SupportSQLiteStatement, entity: PhonebookEntry) {
        // Bind positions 1 to 3 follow the column order listed in createQuery.
        statement.bindLong(1, entity.phonebookId.toLong())
        statement.bindString(2, entity.orgId)
        statement.bindString(3, entity.webServerXml)
    }
}
