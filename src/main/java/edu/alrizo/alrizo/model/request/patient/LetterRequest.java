/*
 * Identifies a letter by id and document key and writes both into the EMR request JSON as "Id" and
 * "DocumentKey", after the inherited fields.
 */
package edu.alrizo.alrizo.model.request.patient;

import org.json.JSONObject;

public class LetterRequest extends EmrRequest {
    public String documentKey;
    public String id;

    public LetterRequest(String sessionCookie, String id, String documentKey, String requestId, String dataType, String requestType) {
        // The encounter key is fixed as empty and the last parent argument as "POST". Both letter
        // fields can be replaced through the setters before serialization.
        super(sessionCookie, requestId, dataType, "", requestType, "POST");
        this.id = id;
        this.documentKey = documentKey;
    }

    public String getDocumentKey() {
        return documentKey;
    }

    public String getId() {
        return id;
    }

    public void setDocumentKey(String name) {
        documentKey = name;
    }

    public void setId(String name) {
        id = name;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject object = super.toJSONObject();
        try {
            // Neither value is checked, unlike in the document request; a null one is dropped by
            // org.json's put rather than sent as null.
            object.put("Id", getId());
            object.put("DocumentKey", getDocumentKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
