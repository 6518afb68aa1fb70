/*
 * Reads a JSON object reply, taking the "Conditions" array as a list of medical conditions and
 * "Message" as the unavailable reason, and skips every other key. Top-level values that are not
 * objects are skipped whole and yield an empty response; errors become the unavailable reason.
 */
package edu.alrizo.alrizo.model.response;

import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.library.utility.SafeJsonParsing;
import edu.alrizo.alrizo.model.MedicalCondition;

import java.io.Serializable;
import java.util.List;

public class ConditionsContentResponse extends MobileResponse<ConditionsContentResponse> implements Serializable {
    public List<MedicalCondition> conditions;

    @Override
    public ConditionsContentResponse parseJson(JsonReader jsonReader) {
        ConditionsContentResponse mobileResponse = new ConditionsContentResponse();
        try {
            // Only an opening brace is parsed; null, arrays and primitives go to the else branch,
            // so conditions stays null and no reason is set.
            if (jsonReader.peek() != JsonToken.NULL && jsonReader.peek() == JsonToken.BEGIN_OBJECT) {
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    // Keys match case-sensitively and a repeated key overwrites the earlier value;
                    // the empty-string fallback for a NULL token goes to default, so that value is
                    // skipped.
                    switch (jsonReader.peek() != JsonToken.NULL ? jsonReader.nextName() : "") {
                        case "Conditions":
                            mobileResponse.setConditions(SafeJsonParsing.parseJsonObjectArray(MedicalCondition.class, jsonReader));
                            break;
                        case "Message":
                            mobileResponse.setUnavailableReason(SafeJsonParsing.safeFieldString(jsonReader));
                            break;
                        default:
                            jsonReader.skipValue();
                            break;
                    }
                }

                // Consuming the closing brace leaves the reader just past this object.
                jsonReader.endObject();
            } else {
                jsonReader.skipValue();
            }
        } catch (Exception e) {
            mobileResponse.setUnavailableReason(e.getMessage());
            e.printStackTrace();
        }
        return mobileResponse;
    }

    public List<MedicalCondition> getConditions() {
        return conditions;
    }

    public void setConditions(List<MedicalCondition> conditions) {
        this.conditions = conditions;
    }
}
