/*
 * Base for request bodies that must serialize themselves into a non-null JSONObject.
 */
package mayo.mobile.cyclone.converter.json;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public abstract class JsonRequest {
    @NotNull
    public abstract JSONObject toJSONObject();
}
