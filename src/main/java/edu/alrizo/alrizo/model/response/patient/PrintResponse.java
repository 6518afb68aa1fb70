/*
 * Turns a JSON report object into a PrintResponse: the Base64 "Content" field is decoded into raw
 * bytes and also kept as a string, while "Type" and "MimeType" are copied as given. parseJson
 * builds and returns a fresh instance rather than filling the one it is called on, so callers must
 * use the returned object. Any parsing or decoding failure stops the loop and leaves the exception
 * message as the unavailable reason on a partly filled response.
 */
package edu.alrizo.alrizo.model.response.patient;

import android.util.Base64;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.library.utility.SafeJsonParsing;

/*
   Sample Response:
     {
	"Content": "<Base64 encoded report>",
	"Type": "34",
	"MimeType": "text/plain",
	"UnavailableReason": null,
	"Message": null
}

Content(Base64[]) is an actual filled report

 */
public class PrintResponse extends MobileResponse<PrintResponse> {

    /**
     * Text form of contentBytes, decoded with the platform default charset; contentBytes keeps the
     * exact decoded data for reports that are not plain text.
     */
    public String content;
    public byte[] contentBytes;
    public String mimeType;
    public String type;

    @Override
    public PrintResponse parseJson(JsonReader reader) {
        // Creating Response
        PrintResponse response = new PrintResponse();

        // Parsing Content
        try {
            if (reader.peek() != JsonToken.NULL) {
                reader.beginObject();

                while (reader.hasNext()) {
                    String name = "";
                    if (reader.peek() != JsonToken.NULL) {
                        name = reader.nextName();
                    }

                    switch(name) {
                        case "Content":
                            // Flag 0 is Base64.DEFAULT; malformed Base64 throws
                            // IllegalArgumentException, which the catch below turns into the
                            // unavailable reason.
                            response.setContentBytes(Base64.decode(SafeJsonParsing.safeFieldString(reader), 0));
                            // Built from the bytes just stored, so it is only set when the decode
                            // above succeeded.
                            response.setContent(new String(response.getContentBytes()));
                            break;
                        case "Type":
                            response.setType(SafeJsonParsing.safeFieldString(reader));
                            break;
                        case "MimeType":
                            response.setMimeType(SafeJsonParsing.safeFieldString(reader));
                            break;
                        // Both keys feed the same field, so whichever appears later in the object
                        // overwrites the earlier one.
                        case "UnavailableReason":
                        case "Message":
                            response.setUnavailableReason(SafeJsonParsing.safeFieldString(reader));
                            break;
                        default:
                            // Unknown keys have their values skipped so the reader stays aligned
                            // on the next name; a name that was not read leaves name empty and
                            // also lands here.
                            reader.skipValue();
                            break;
                    }
                }
            }
        } catch (Exception e) {
            response.setUnavailableReason(e.getMessage());
            e.printStackTrace();
        }

        return response;
    }

    public String getContent() {
        return content;
    }

    public byte[] getContentBytes() {
        return contentBytes;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentBytes(byte[] contentBytes) {
        this.contentBytes = contentBytes;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setType(String type) {
        this.type = type;
    }

}
