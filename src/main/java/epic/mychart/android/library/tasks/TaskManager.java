package epic.mychart.android.library.tasks;

/**
 * Background tasks of the library's screens. Activities that run tasks through it implement
 * {@link Listener}.
 */
public final class TaskManager {
    private TaskManager() {
    }

    /**
     * Implemented by the activities whose tasks the manager runs.
     */
    public interface Listener {
    }
}
