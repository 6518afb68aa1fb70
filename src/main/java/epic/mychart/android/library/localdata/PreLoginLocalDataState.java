package epic.mychart.android.library.localdata;

import com.brivitra.patientengagement.todo.models.SessionCache;

/**
 * The short-term data kept while a login is under way (SessionCache). Set up and cleared together with
 * {@link LocalDataState}, as AuthenticationService.clearSessionState clears both stores.
 */
public final class PreLoginLocalDataState {
    private static boolean initialized;

    private PreLoginLocalDataState() {
    }

    /**
     * Starts the short-term data empty; later calls before the next clear keep what was stored since.
     */
    public static synchronized void initialize() {
        if (!initialized) {
            SessionCache.clear();
            initialized = true;
        }
    }

    /**
     * Drops the short-term data; the next initialize starts it again.
     */
    public static synchronized void clear() {
        SessionCache.clear();
        initialized = false;
    }
}
