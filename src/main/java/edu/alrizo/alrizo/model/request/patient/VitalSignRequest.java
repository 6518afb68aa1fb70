/*
 * Adds a "ResultName" entry on top of the lazy-load request's "LoadKey" and the inherited EMR
 * fields.
 */
package edu.alrizo.alrizo.model.request.patient;

import org.json.JSONObject;

public class VitalSignRequest extends LazyLoadRequest {
    public String resultName;

    public VitalSignRequest(String sessionCookie, String loadKey, String healthCondition, String feedCategory, String recordAuthor, String loadMoreLink) {
        super(sessionCookie, loadKey, healthCondition, feedCategory, recordAuthor);
        // The result name starts as the last constructor argument and can be replaced later with
        // setResultName.
        resultName = loadMoreLink;
    }

    private String getResultName() {
        return resultName;
    }

    public void setResultName(String name) {
        resultName = name;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject object = super.toJSONObject();
        try {
            // Written without a null check, so a null result name is dropped by org.json's put;
            // this key is added after LoadKey.
            object.put("ResultName", getResultName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
