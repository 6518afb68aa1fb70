package epic.mychart.android.library.externalaccounts.shared.interfaces;

import java.util.Map;

/**
 * A listener that performs an action after receiving a response given as a map.
 */
public interface ResponseMapCallback {
    /**
     * Raw Map; the key and value types are defined by whichever caller fires the callback.
     */
    void onResponse(Map response);
}
