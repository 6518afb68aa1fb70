/*
 * Turns a Phonebook into an update that rewrites every column of the row whose id equals
 * entity.id. The id is bound twice: once as the new value and once at placeholder 4 for the WHERE
 * match.
 */
package epic.mychart.android.library.prelogin.phonebook

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement

class PhonebookUpdateAdapter(database: RoomDatabase) :
    EntityDeletionOrUpdateAdapter<Phonebook>(database) {
    override fun createQuery(): String {
        // With OR REPLACE, a uniqueness conflict with another row deletes that other row instead
        // of failing the update.
        return "UPDATE OR REPLACE `Phonebook` SET `id` = ?,`url` = ?,`lastUpdated` = ? WHERE `id` = ?"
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
        statement.bindLong(4, entity.id.toLong())
    }

}
