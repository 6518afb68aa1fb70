package epic.mychart.android.library.prelogin.phonebook

import android.app.Application
import androidx.room.withTransaction
import java.util.Locale

/**
 * Facilitates data retrieval and operations on the local phonebook cache.
 *
 * @param application The Application instance
 */
class PhonebookRepository(application: Application) {
    /**
     * The database comes from PhonebookDatabase.getDatabase, which is given the application rather
     * than a shorter-lived context.
     */
    private val database = PhonebookDatabase.getDatabase(application)

    /**
     * Handles call logic related to storing and updating phonebooks
     *
     * @param url          The url of the phonebook
     * @param fieldValues  The values to store in the phonebook
     * @param lastUpdated  The time the phonebook was last updated.
     * @param deletePhonebook  true if the old phonebook contents are to be deleted.
     *                     false if it's just an append
     */
    suspend fun savePhonebook(url: String, fieldValues: Map<String, String>,
                              lastUpdated: String?, deletePhonebook: Boolean) {
        // The whole save runs in one transaction, so a failure in any step (including the error()
        // below) rolls back the delete, the header row and every entry written so far.
        database.withTransaction {
            val id = if (deletePhonebook) {
                // Remove any existing phonebook first, then look up or create the entry for the url
                deletePhonebook(url)
                findOrCreateId(url)
            } else {
                // Appending needs an existing row; a missing url throws, which aborts the
                // transaction.
                database.getPhonebookDao().searchContacts(url) ?: error("Phonebook does not exist but caller requested an update operation")
            }

            // Goes through the UPDATE OR REPLACE adapter, so it only rewrites the row whose id
            // matches and never inserts one.
            database.getPhonebookDao().saveContact(Phonebook(id, url, lastUpdated))

            // An empty map still refreshes lastUpdated but adds no entries.
            for ((entity, value) in fieldValues) {
                database.getPhonebookEntryDao().saveGroup(PhonebookEntry(id, entity, value))
            }
        }
    }

    /**
     * Deletes the phonebook with the given url, if one exists.
     *
     * @param url       The url of the phonebook to delete
     */
    suspend fun deletePhonebook(url: String) {
        database.withTransaction {
            // fetchContact runs the DELETE statement by id; nothing happens when the url has no
            // row.
            database.getPhonebookDao().searchContacts(url)?.let { id ->
                database.getPhonebookDao().fetchContact(id)
            }
        }
    }

    /**
     * Retrieves phonebook contents matching the specified URL
     *
     * @param url          The url of the phonebook to retrieve
     * @return A list of the values stored in the phonebook
     */
    suspend fun getFieldValues(url: String): List<String> {
        return database.withTransaction {
            // An unknown url gives an empty list rather than an error.
            val id = database.getPhonebookDao().searchContacts(url) ?: return@withTransaction emptyList()
            database.getPhonebookEntryDao().fetchGroup(id).map { it.webServerXml }
        }
    }

    /**
     * Gets the last updated time for the specified phonebook.
     *
     * @param url  The url for the desired phonebook
     * @return The last updated string, or null if none was found.
     */
    suspend fun getLastUpdated(url: String): String? {
        return database.withTransaction {
            val id = database.getPhonebookDao().searchContacts(url) ?: return@withTransaction null
            // removeContact runs the SELECT of lastUpdated, so this reads the value and deletes
            // nothing.
            database.getPhonebookDao().removeContact(id)
        }
    }

    /**
     * Get or create a phonebook in the database and retrieve its ID.
     *
     * @param url  The url supplied for retrieval or insertion
     * @return The new or existing ID
     */
    private suspend fun findOrCreateId(url: String): Int {
        // Urls are stored lower-cased with Locale.ROOT so the result does not depend on the device
        // locale.
        val lowered = url.lowercase(Locale.ROOT)

        // The id 0 default, if that is the default, becomes NULL through nullif in the insert, so
        // SQLite assigns a fresh rowid, which is returned here.
        return database.getPhonebookDao().searchContacts(lowered)
            ?: database.getPhonebookDao().updateContact(Phonebook(url = lowered, lastUpdated = null)).toInt()
    }
}
