/*
 * Declares a member-less final class that nothing can subclass.
 */
package epic.mychart.android.library.messages;

public final class MessageResources {
}
