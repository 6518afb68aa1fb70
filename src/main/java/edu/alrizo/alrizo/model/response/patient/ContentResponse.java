/*
 * Reads a JSON object reply carrying Base64-encoded content together with its type and MIME type,
 * and keeps both the decoded bytes and those bytes as a string. A reason under "UnavailableReason"
 * or "Message" is stored and other keys are skipped; decode or read failures become the
 * unavailable reason.
 */
package edu.alrizo.alrizo.model.response.patient;

import android.util.Base64;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.library.utility.SafeJsonParsing;

public class ContentResponse extends MobileResponse<ContentResponse> {
    /**
     * Raw decoded payload; content holds the same bytes as text.
     */
    public byte[] contentBytes;
    public String content;
    public String type;
    public String mimeType;

    @Override
    public ContentResponse parseJson(JsonReader jsonReader) {
        ContentResponse mobileResponse = new ContentResponse();
        try {
            if (jsonReader.peek() != JsonToken.NULL) {
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    switch (jsonReader.peek() != JsonToken.NULL ? jsonReader.nextName() : "") {
                        case "Content":
                            // For example "SGk=" decodes to the two bytes 0x48 0x69. Input that is
                            // not valid Base64 throws IllegalArgumentException, which is caught
                            // below, so neither contentBytes nor content is set.
                            mobileResponse.setContentBytes(Base64.decode(SafeJsonParsing.safeFieldString(jsonReader), Base64.DEFAULT));
                            // The text is built from contentBytes, so this must run after the
                            // bytes are stored; new String uses the platform default charset,
                            // UTF-8 on Android, so "SGk=" yields "Hi", while binary payloads such
                            // as images give unreadable text.
                            mobileResponse.setContent(new String(mobileResponse.getContentBytes()));
                            break;
                        case "MimeType":
                            mobileResponse.setMimeType(SafeJsonParsing.safeFieldString(jsonReader));
                            break;
                        case "Type":
                            mobileResponse.setType(SafeJsonParsing.safeFieldString(jsonReader));
                            break;
                        case "UnavailableReason":
                        case "Message":
                            mobileResponse.setUnavailableReason(SafeJsonParsing.safeFieldString(jsonReader));
                            break;
                        default:
                            jsonReader.skipValue();
                            break;
                    }
                }
            }
        } catch (Exception e) {
            mobileResponse.setUnavailableReason(e.getMessage());
            e.printStackTrace();
        }
        return mobileResponse;
    }

    public byte[] getContentBytes() {
        return contentBytes;
    }

    public void setContentBytes(byte[] contentBytes) {
        this.contentBytes = contentBytes;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMimeType() {
        return mimeType;
    }


    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
