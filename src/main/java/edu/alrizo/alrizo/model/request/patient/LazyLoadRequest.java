/*
 * Adds a "LoadKey" entry to the EMR request JSON. The value written is the healthCondition
 * constructor argument, which is stored in the loadKey field.
 */
package edu.alrizo.alrizo.model.request.patient;

import org.json.JSONObject;

public class LazyLoadRequest extends EmrRequest {
    public String loadKey;

    public LazyLoadRequest(String sessionCookie, String deviceType, String requestId, String loadKey, String healthCondition) {
        super(sessionCookie, deviceType, requestId, "", loadKey, "POST");
        this.loadKey = healthCondition;
    }

    /**
     * Because this getter is private, subclasses such as DocumentRequest and VitalSignRequest
     * cannot override what is written under "LoadKey".
     */
    private String getLoadKey() {
        return loadKey;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject object = super.toJSONObject();
        try {
            object.put("LoadKey", getLoadKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
