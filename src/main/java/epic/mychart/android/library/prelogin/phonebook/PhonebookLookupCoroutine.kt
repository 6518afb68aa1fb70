package epic.mychart.android.library.prelogin.phonebook

import kotlinx.coroutines.CoroutineScope

/**
 * Looks up the stored phonebook values for the given key
 */
internal class PhonebookLookupCoroutine(private val key: String) : suspend (CoroutineScope) -> List<*>? {
    /**
     * Returns null when the manager has no database, rather than an empty list.
     */
    override suspend fun invoke(scope: CoroutineScope): List<*>? = PhonebookManager.getDatabase()?.getFieldValues(key)
}
