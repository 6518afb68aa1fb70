/*
 * Extends the lazy-load request with a document key, an optional date range and a tag. The
 * constructor forwards the load-related values to the parent, then sets the data type and the
 * document key. Serialization adds each of the four document fields only when it holds text, so
 * unset fields never appear as empty or null keys.
 */
package edu.alrizo.alrizo.model.request.patient;

import org.json.JSONObject;

public class DocumentRequest extends LazyLoadRequest {
    /**
     * Begin date, end date and tag start as null and can be set only through the setters after
     * construction.
     */
    public String beginDate = null;

    public String documentKey = null;

    public String endDate = null;

    public String tag = null;

    public DocumentRequest(String sessionCookie, String documentKey, String dataType, String deviceType, String requestId, String requestType, String loadKey) {
        super(sessionCookie, deviceType, requestId, requestType, loadKey);
        // These calls run after the parent constructor and the field initializers, so the null
        // initializer does not reset the document key assigned here.
        setDataType(dataType);
        setDocumentKey(documentKey);
    }

    public String getBeginDate() {
        return beginDate;
    }

    public String getDocumentKey() {
        return documentKey;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getTag() {
        return tag;
    }

    public void setBeginDate(String documentDate) {
        beginDate = documentDate;
    }

    public void setDocumentKey(String key) {
        documentKey = key;
    }

    public void setEndDate(String documentDate) {
        endDate = documentDate;
    }

    public void setTag(String docTag) {
        tag = docTag;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject object = super.toJSONObject();
        try {
            // Example: key "D1", begin date "", end date null and tag "lab" produce only
            // "DocumentKey" and "Tag" on top of the inherited keys.
            if (getDocumentKey() != null && !getDocumentKey().isEmpty()) {
                object.put("DocumentKey", getDocumentKey());
            }
            if (getBeginDate() != null && !getBeginDate().isEmpty()) {
                object.put("BeginDate", getBeginDate());
            }
            if (getEndDate() != null && !getEndDate().isEmpty()) {
                object.put("EndDate", getEndDate());
            }
            if (getTag() != null && !getTag().isEmpty()) {
                object.put("Tag", getTag());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
