package epic.mychart.android.library.prelogin.phonebook

/**
 * The phonebooks stored on the device (one row per phonebook URL).
 */
interface PhonebookRepository2 {
    suspend fun fetchContact(id: Int)

    suspend fun searchContacts(query: String): Int?

    suspend fun removeContact(id: Int): String?

    suspend fun saveContact(phonebook: Phonebook)

    suspend fun updateContact(phonebook: Phonebook): Long
}
