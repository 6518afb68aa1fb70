/*
 * Describes one favorites change: an action applied to a document within a category. Its JSON is
 * the base request fields plus "CategoryId", "DocumentId", "Action" and a fixed
 * "ApplicationVersion" of "14.0", written in that order.
 */
package edu.alrizo.alrizo.model.request.daily;

import edu.alrizo.alrizo.model.request.BaseAzureRequest;

import org.json.JSONObject;

public class FavoritesUpdateRequest extends BaseAzureRequest{

    public final String categoryId;
    public final String action;
    public final String documentId;

    /**
     * The parameter order (action, documentId, categoryId) differs from the field declaration
     * order, and all are strings, so callers must pass them in exactly this order.
     */
    public FavoritesUpdateRequest(String sessionId, String deviceType, String requestId, String action, String documentId, String categoryId) {
        super(sessionId, deviceType, requestId);
        this.categoryId = categoryId;
        this.action = action;
        this.documentId = documentId;
    }

    public String getAction() {
        return action;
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
        // If one put throws, the keys written before it stay in the object and the rest are
        // skipped, because the exception is only printed.
        try {
            object.put("CategoryId", getCategoryId());
            object.put("DocumentId", getDocumentId());
            object.put("Action", getAction());
            object.put("ApplicationVersion", "14.0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
