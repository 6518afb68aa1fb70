/*
 * Wraps a list of identifier strings in a request and serializes them as a JSON array under
 * "Identifiers", after the base request fields.
 */
package edu.alrizo.alrizo.model.request.content;

import edu.alrizo.alrizo.model.request.BaseAzureRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HealthConditionsContentRequest extends BaseAzureRequest {

    public final List<String> identifiers;

    public HealthConditionsContentRequest(String session, String deviceId, List<String> identifiers) {
        // Uses the four-argument base constructor with empty strings for the last two values,
        // unlike the three-argument form in the other content request.
        super(session, deviceId, "", "");
        this.identifiers = identifiers;
    }

    public List<String> getIdentifiers() {
        return identifiers;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject object = super.toJSONObject();
        try {
            // The list is copied into a new JSONArray in iteration order; if this throws, the
            // exception is printed and the object is returned without the key.
            object.put("Identifiers", new JSONArray((getIdentifiers())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
