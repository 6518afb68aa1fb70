package epic.mychart.android.library.prelogin.phonebook;

import kotlin.coroutines.Continuation;

/**
 * Kotlin suspend functions seen from Java. Each takes a Continuation and returns either the result
 * or a suspension marker.
 */
public interface PhonebookRepository2 {
    Object fetchContact(int id, Continuation continuation);

    Object searchContacts(String query, Continuation continuation);

    Object removeContact(int id, Continuation continuation);

    Object saveContact(Phonebook phonebook, Continuation continuation);

    Object updateContact(Phonebook phonebook, Continuation continuation);
}
