/*
 * Builds the favorites list request, which adds only a fixed "ApplicationVersion" of "14.0" to the
 * base request JSON.
 */
package edu.alrizo.alrizo.model.request.daily;

import edu.alrizo.alrizo.model.request.BaseAzureRequest;

import org.json.JSONObject;

public class FavoritesListRequest extends BaseAzureRequest{

    public FavoritesListRequest(String sessionId, String deviceType, String requestId) {
        super(sessionId, deviceType, requestId);
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject object = super.toJSONObject();
        try {
            // The version is a literal in this class, so changing it here affects only this
            // request type.
            object.put("ApplicationVersion", "14.0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
