package epic.mychart.android.library.localdata;

import epic.mychart.android.library.cache.DataCache;

/**
 * The data kept on the device for the length of the signed-in session (DataCache). The terms screen
 * sets it up once the terms have loaded and clears it when it closes without the terms accepted, so
 * nothing kept for a login outlives a login that did not finish.
 */
public final class LocalDataState {
    private static boolean initialized;

    private LocalDataState() {
    }

    /**
     * Starts the session's data empty; later calls before the next clear keep what was stored since.
     */
    public static synchronized void initialize() {
        if (!initialized) {
            DataCache.clear();
            initialized = true;
        }
    }

    /**
     * Drops the session's data; the next initialize starts it again.
     */
    public static synchronized void clear() {
        DataCache.clear();
        initialized = false;
    }
}
