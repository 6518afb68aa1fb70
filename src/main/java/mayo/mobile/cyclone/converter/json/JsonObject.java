/*
 * Base for converters that read a T from an Android JsonReader and can serialize back to a
 * JSONObject.
 */
package mayo.mobile.cyclone.converter.json;

import android.util.JsonReader;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public abstract class JsonObject<T> {
    public abstract T getObject(@NotNull final JsonReader jsonReader) throws IOException,
            IllegalAccessException, InstantiationException;

    @NotNull
    public JSONObject toJSONObject() {
        // Default returns an empty object; subclasses override to add their fields.
        return new JSONObject();
    }
}
