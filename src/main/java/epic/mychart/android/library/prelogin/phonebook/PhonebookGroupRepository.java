package epic.mychart.android.library.prelogin.phonebook;

import kotlin.coroutines.Continuation;

/**
 * Kotlin suspend functions seen from Java. The returned Object is the result or a suspension
 * marker.
 */
public interface PhonebookGroupRepository {
    Object fetchGroup(int id, Continuation continuation);

    Object saveGroup(PhonebookEntry phonebookEntry, Continuation continuation);
}
