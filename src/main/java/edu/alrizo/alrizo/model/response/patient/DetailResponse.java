/*
 * Reads a patient detail JSON object into a fresh DetailResponse. The nested "Comments" object
 * supplies a Base64 document and a content type, and a top-level "UnavailableReason" or "Message"
 * supplies the reason text. The document is kept twice, as decoded bytes and as a String built
 * from them, and the content type is turned into a MIME type. Parse errors are caught, so the
 * caller always gets an object back, holding whatever was read before the failure.
 */
package edu.alrizo.alrizo.model.response.patient;

import android.util.Base64;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.library.utility.SafeJsonParsing;

public class DetailResponse extends MobileResponse<DetailResponse> {
    /**
     * Decoded Base64 payload; document holds the same bytes as a String, and parsing sets both
     * together.
     */
    public byte[] documentBytes;
    public String document;
    public String contentType;

    @Override
    public DetailResponse parseJson(JsonReader reader) {
        // Results go into a new instance rather than this one, so the object parseJson is called
        // on stays unchanged.
        DetailResponse detailResponse = new DetailResponse();
        try {
            if(reader.peek() != JsonToken.NULL) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = ((reader.peek() != JsonToken.NULL) ? reader.nextName() : "");
                    switch (name) {
                        case "Comments":
                            // A null "Comments" value is left unread here; on the next loop pass
                            // the NULL check on the name sees it, the name becomes empty, and the
                            // default case skips it.
                            if(reader.peek() != JsonToken.NULL) {
                                reader.beginObject();
                                while (reader.hasNext()) {
                                    String nestedName = ((reader.peek() != JsonToken.NULL) ? reader.nextName() : "");
                                    switch (nestedName) {
                                        case "Document":
                                        case "Body":
                                            // Flag 0 is Base64.DEFAULT. A malformed value makes
                                            // decode throw IllegalArgumentException, which the
                                            // outer catch turns into the unavailable reason. If
                                            // both "Document" and "Body" appear, the later one
                                            // wins.
                                            detailResponse.setDocumentBytes(Base64.decode(SafeJsonParsing.safeFieldString(reader), 0));
                                            // new String(byte[]) decodes with the platform default
                                            // charset.
                                            detailResponse.setDocument(new String(detailResponse.getDocumentBytes()));
                                            break;
                                        case "ContentType":
                                        case "Type":
                                            String type = SafeJsonParsing.safeFieldString(reader);
                                            String mimeType = "TEXT/HTML";
                                            // Only an exact "PDF" maps to APPLICATION/PDF; "HTML",
                                            // "pdf" or any other value keeps TEXT/HTML, because
                                            // equals is case sensitive.
                                            if(!type.equals("HTML") && type.equals("PDF")) {
                                                mimeType = "APPLICATION/PDF";
                                            }
                                            detailResponse.setContentType(mimeType);
                                            break;
                                        default:
                                            reader.skipValue();
                                            break;
                                    }
                                }
                                reader.endObject();
                            }
                            break;
                        case "UnavailableReason":
                        case "Message":
                            detailResponse.setUnavailableReason(SafeJsonParsing.safeFieldString(reader));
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
            // getMessage() may return null, so the reason can be null even after a failure; fields
            // set before the exception are kept.
            detailResponse.setUnavailableReason(e.getMessage());
            e.printStackTrace();
        }
        return detailResponse;
    }

    public String getContentType() {
        return contentType;
    }

    public String getDocument() {
        return document;
    }

    public byte[] getDocumentBytes() {
        return documentBytes;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public void setDocumentBytes(byte[] documentBytes) {
        this.documentBytes = documentBytes;
    }
}
