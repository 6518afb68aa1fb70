/*
 * Adapts the library EMR request by adding a fixed "ApplicationVersion" of "14.0" after the
 * library's own JSON fields, so every subclass shown inherits that key.
 */
package edu.alrizo.alrizo.model.request.patient;

import org.json.JSONObject;

public class EmrRequest extends edu.alrizo.library.model.request.EmrRequest {

    public String key;

    public EmrRequest(String sessionCookie, String requestId) {
        super(sessionCookie, requestId);
    }

    public EmrRequest(String session, String requestId, String dataType, String encounterKey, String requestType, String provider) {
        super(session, requestId, dataType, encounterKey, requestType, provider);
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject object = super.toJSONObject();
        try {
            // Subclasses call this through super.toJSONObject() before adding their own keys, so a
            // subclass key with the same name would replace this one.
            object.put("ApplicationVersion", "14.0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
