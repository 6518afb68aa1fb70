package epic.mychart.android.library.prelogin.phonebook

import android.app.Application
import androidx.compose.runtime.internal.StabilityInferred
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * The model for the database containing the cached phonebook
 */
@StabilityInferred(parameters = 1)
@Database(entities = [PhonebookEntry::class, Phonebook::class], version = 1)
abstract class PhonebookDatabase : RoomDatabase() {
    internal abstract fun getPhonebookEntryDao(): PhonebookGroupRepository
    abstract fun getPhonebookDao(): PhonebookRepository2

    companion object {
        /**
         * Cached for the process lifetime so every caller shares one Room connection pool.
         */
        @Volatile
        private var instance: PhonebookDatabase? = null

        /**
         * Gets the database for the phonebook. If the database does not exist yet, creates and saves it
         */
        fun getDatabase(application: Application): PhonebookDatabase {
            // The unsynchronized first check is a fast path; the second check inside the lock
            // stops two threads from each building a database. Only one instance is ever saved.
            return instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    application,
                    PhonebookDatabase::class.java,
                    "MyChart-Phonebook-Database"
                ).fallbackToDestructiveMigration().build().also { instance = it }
            }
        }
    }
}
