/*
 * Adds a single "Category" value to the EMR request JSON, which already carries the fixed
 * application version from the parent.
 */
package edu.alrizo.alrizo.model.request.patient;

import org.json.JSONObject;

public class DemographicsCategoriesRequest extends EmrRequest {
    public String category;

    public DemographicsCategoriesRequest(String sessionCookie, String category, String requestId, String dataType, String requestType) {
        // The encounter key is passed as empty and the last parent argument as "POST", as in the
        // other EMR requests here.
        super(sessionCookie, requestId, dataType, "", requestType, "POST");
        this.category = category;
    }

    public String getCateogry() {
        return category;
    }

    public void setCateogry(String category) {
        this.category = category;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject object = super.toJSONObject();
        try {
            // Category is written without a null check; a null value makes org.json drop the key.
            object.put("Category", getCateogry());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
