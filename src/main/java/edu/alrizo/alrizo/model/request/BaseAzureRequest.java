/*
 * A common POST request that adds a session id and a fixed device type to BaseRequest, with an
 * optional request type and request id. Subclasses extend toJSONObject by calling this one first
 * and then adding their own keys. The three constructors differ only in how many of requestType
 * and requestId they fill; any left unset stays null.
 */
package edu.alrizo.alrizo.model.request;

import edu.alrizo.library.model.request.BaseRequest;

import org.json.JSONObject;

public class BaseAzureRequest extends BaseRequest {

    public final String sessionId;
    public final String deviceType;
    public String requestType;
    public String requestId;

    public BaseAzureRequest(String applicationId, String urlPath, String sessionId) {
        super(applicationId, urlPath, "POST");
        this.sessionId = sessionId;
        // Every constructor sets deviceType to the constant "Android" rather than reading it from
        // the device.
        deviceType = "Android";
    }

    public BaseAzureRequest(String applicationId, String urlPath, String sessionId, String requestType) {
        super(applicationId, urlPath, "POST");
        this.sessionId = sessionId;
        deviceType = "Android";
        this.requestType = requestType;
    }

    public BaseAzureRequest(String applicationId, String urlPath, String sessionId, String requestType, String requestId) {
        super(applicationId, urlPath, "POST");
        this.sessionId = sessionId;
        deviceType = "Android";
        this.requestType = requestType;
        this.requestId = requestId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getSessionId() {
        return sessionId;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject json = super.toJSONObject();
        // A null requestType or requestId is passed to put, which in org.json drops the key rather
        // than writing null.
        try {
            json.put("SessionId", getSessionId());
            json.put("DeviceType", getDeviceType());
            json.put("RequestType", getRequestType());
            json.put("RequestId", getRequestId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

}
