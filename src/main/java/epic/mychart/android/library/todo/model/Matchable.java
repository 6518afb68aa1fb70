package epic.mychart.android.library.todo.model;

/**
 * An item of the to-do lists that can tell whether another item stands for the same thing, so a
 * refreshed list keeps its rows in place.
 */
public interface Matchable {
    boolean matches(Matchable other);
}
