/*
 * Response subclass that parses its payload into a T from a JsonReader; unlike requests, its JSON
 * form may be null.
 */
package mayo.mobile.cyclone.converter.json;

import android.util.JsonReader;

import mayo.mobile.cyclone.http.Response;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public abstract class JsonResponse<T> extends Response {
    public abstract T parse(@NotNull final JsonReader jsonReader);

    @Nullable
    public abstract JSONObject toJSONObject();
}
