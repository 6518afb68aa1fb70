/*
 * Parses a single key/value pair object into a StringResponse, and picks out an error id and an
 * unavailable reason when the server sends those instead. The reader is made lenient first, and a
 * null body yields an empty response.
 */
package edu.alrizo.alrizo.model.response.patient;

import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.library.utility.SafeJsonParsing;

/*
 * Example Response:
 *   {"key":"value"}
 */
public class StringResponse extends MobileResponse<StringResponse> {

    public String key;
    public String value;
    public String errorId;

    @Override
    public StringResponse parseJson(JsonReader reader) {
        // Creating Response
        StringResponse response = new StringResponse();

        try {
            // Lenient mode lets the reader accept input that strict JSON parsing rejects, such as
            // unquoted names.
            reader.setLenient(true);
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                return response;
            }

            reader.beginObject();
            while (reader.hasNext()) {
                String name = "";
                if (reader.peek() != JsonToken.NULL) {
                    name = reader.nextName();
                }

                // Covers a name that was not read; its value is skipped so the reader stays
                // aligned.
                if (name  == null || name .isEmpty()) {
                    reader.skipValue();
                    continue;
                }

                // In the event of the unavailable reason we should return the message and the error code.
                switch (name) {
                    case "Message":
                    case "UnavailableReason":
                        response.setUnavailableReason(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "ErrorId":
                        response.setErrorId(SafeJsonParsing.safeFieldString(reader));
                        break;
                    // Any other key becomes the pair, and with several such keys the last wins:
                    // {"a":"1","b":"2"} leaves key "b" and value "2".
                    default:
                        response.setKey(name);
                        response.setValue(SafeJsonParsing.safeFieldString(reader));
                        break;
                }
            }
            reader.endObject();
        } catch (Exception e) {
            // A fixed message replaces the exception text, unlike the other responses here, and
            // fields read before the failure are kept.
            response.setUnavailableReason("Unable to load String Response");
            e.printStackTrace();
        }

        return response;
    }

    public String getErrorId() {
        return errorId;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setErrorId(String errorId) {
        this.errorId = errorId;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
