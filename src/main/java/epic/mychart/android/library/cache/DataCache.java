package epic.mychart.android.library.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Data kept for the length of a login session. Cleared with the session state.
 */
public final class DataCache {
    private static final Map<String, Object> cache = new HashMap<>();

    public static void clear() {
        cache.clear();
    }

    private DataCache() {}
}
