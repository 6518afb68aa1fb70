/*
 * Carries a document id and a category id on top of the base request fields. It writes them into
 * the request JSON as "CategoryId" and "DocumentId", after whatever the base class produces.
 */
package edu.alrizo.alrizo.model.request.content;

import edu.alrizo.alrizo.model.request.BaseAzureRequest;

import org.json.JSONObject;

public class ContentRequest extends BaseAzureRequest {

    public final String documentId;
    public final String categoryId;

    /**
     * The third base argument is always an empty string; only session and device type come from
     * the caller.
     */
    public ContentRequest(String session, String deviceType, String documentId, String categoryId) {
        super(session, deviceType, "");
        this.documentId = documentId;
        this.categoryId = categoryId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getDocumentId() {
        return documentId;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject object = super.toJSONObject();
        try {
            // Neither value is checked first; with org.json, putting a null value removes the key
            // instead of writing null.
            object.put("CategoryId", getCategoryId());
            object.put("DocumentId", getDocumentId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
