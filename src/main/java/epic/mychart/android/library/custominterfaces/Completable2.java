package epic.mychart.android.library.custominterfaces;

/**
 * This is for objects that can be marked as reviewed by a user, as opposed to read.
 */
public interface Completable2 {
    /**
     * Marks the item as reviewed by the user, which is distinct from merely marking it as read.
     */
    void complete();
}
