package epic.mychart.android.library.prelogin.phonebook

/**
 * The entries (organizations' servers) of the stored phonebooks.
 */
internal interface PhonebookGroupRepository {
    suspend fun fetchGroup(id: Int): List<PhonebookEntry>

    suspend fun saveGroup(phonebookEntry: PhonebookEntry)
}
