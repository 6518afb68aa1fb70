/*
 * Turns a JSON object into a new response that holds the guide's bytes, decoded from base64
 * "Content", or an unavailable reason taken from "UnavailableReason" or "Message". Unknown keys
 * are skipped, and any thrown exception is caught, so the caller always gets a response object
 * back.
 */
package edu.alrizo.alrizo.model.response.patient;

import android.util.Base64;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.library.utility.SafeJsonParsing;

/**
 * The PDF of an appointment education guide, sent base64-encoded as "Content".
 */
public class EducationGuideResponse extends MobileResponse<EducationGuideResponse> {
    public byte[] fileData;

    public byte[] getFileData() {
        return fileData;
    }

    @Override
    public EducationGuideResponse parseJson(JsonReader reader) {
        EducationGuideResponse response = new EducationGuideResponse();
        try {
            if (reader.peek() != JsonToken.NULL) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = ((reader.peek() != JsonToken.NULL) ? reader.nextName() : "");
                    switch (name) {
                        case "Content":
                            // Flag 0 is Base64.DEFAULT. Malformed base64 throws
                            // IllegalArgumentException, and the catch below turns it into the
                            // unavailable reason while fileData stays null.
                            response.fileData = Base64.decode(SafeJsonParsing.safeFieldString(reader), 0);
                            break;
                        case "UnavailableReason":
                        case "Message":
                            response.setUnavailableReason(SafeJsonParsing.safeFieldString(reader));
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                reader.endObject();
            } else {
                // A JSON null body is consumed and gives an empty response, with no bytes and no
                // reason set here.
                reader.skipValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
            response.setUnavailableReason(e.getMessage());
        }
        return response;
    }
}
