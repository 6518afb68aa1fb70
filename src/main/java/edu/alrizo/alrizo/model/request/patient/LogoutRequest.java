/*
 * Ends a session by sending the refresh token alongside the base request fields under
 * "RefreshToken".
 */
package edu.alrizo.alrizo.model.request.patient;

import edu.alrizo.alrizo.model.request.BaseAzureRequest;

import org.json.JSONObject;

public class LogoutRequest extends BaseAzureRequest {

    public final String refreshToken;

    public LogoutRequest(String sessionId, String applicationId, String requestId, String refreshToken) {
        // The second value, named applicationId here, fills the base slot that the other base
        // requests fill with a device type or device id.
        super(sessionId, applicationId, requestId);
        this.refreshToken = refreshToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject object = super.toJSONObject();
        try {
            // The token is written as given; if writing fails, the exception is printed and the
            // object is returned without the token.
            object.put("RefreshToken", getRefreshToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
