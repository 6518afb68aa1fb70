/*
 * Holds the delete-by-id SQL for Phonebook rows, which PhonebookDaoImpl acquires and releases for
 * each use.
 */
package epic.mychart.android.library.prelogin.phonebook

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class PhonebookDeleteStatement(database: RoomDatabase) : SharedSQLiteStatement(database) {
    override fun createQuery(): String {
        return "DELETE FROM Phonebook WHERE id = ? COLLATE NOCASE"
    }

}
