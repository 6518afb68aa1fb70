package epic.mychart.android.library.todo.model;

/**
 * An item of the to-do lists that can say whether another item stands for the same thing, so a
 * refreshed list can keep its place.
 */
public interface Matchable {
    /**
     * Each implementation defines what matching means.
     */
    boolean matches(Matchable other);
}
