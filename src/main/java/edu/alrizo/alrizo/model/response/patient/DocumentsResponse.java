/*
 * Parses a paged list of patient documents into a new DocumentsResponse. It fills the list and
 * also the paging state inherited from LazyLoadResponse: load key, has-more flag and oldest date.
 * Unknown fields are skipped, and any exception is caught and its message stored as the
 * unavailable reason.
 */
package edu.alrizo.alrizo.model.response.patient;

import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.utility.SafeJsonParsing;
import edu.alrizo.alrizo.model.patient.Document;

import java.util.List;

public class DocumentsResponse extends LazyLoadResponse<DocumentsResponse> {
    /**
     * Stays null when the JSON has no "Documents" field, so callers cannot count on an empty list.
     */
    public List<Document> documents = null;

    @Override
    public DocumentsResponse parseJson(JsonReader reader) {
        // A new instance is filled and returned; the receiver is not modified.
        DocumentsResponse docsResponse = new DocumentsResponse();
        try {
            if(reader.peek() != JsonToken.NULL) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = ((reader.peek() != JsonToken.NULL) ? reader.nextName() : "");
                    switch (name) {
                        case "Documents":
                            docsResponse.setDocuments(SafeJsonParsing.parseJsonObjectArray(Document.class, reader));
                            break;
                        case "LoadKey":
                            docsResponse.setLoadKey(SafeJsonParsing.safeFieldString(reader));
                            break;
                        case "HasMore":
                            // nextBoolean throws on a null or non-boolean value; the catch then
                            // stops parsing and leaves any later fields unset.
                            docsResponse.setHasMore(reader.nextBoolean());
                            break;
                        case "OldestDateTime":
                            // Stored as the raw string from the JSON; no date parsing happens
                            // here.
                            docsResponse.setOldestLoadDate(SafeJsonParsing.safeFieldString(reader));
                            break;
                        case "UnavailableReason":
                        case "Message":
                            docsResponse.setUnavailableReason(SafeJsonParsing.safeFieldString(reader));
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                reader.endObject();
            } else {
                reader.skipValue();
            }
        } catch(Exception e) {
            docsResponse.setUnavailableReason(e.getMessage());
            e.printStackTrace();
        }
        return docsResponse;
    }

    public List<Document> getDocuments() {
        return documents;
    }
    public void setDocuments(List<Document> documents) {
        this.documents = documents;
    }
}
