/*
 * Reads a JSON object reply whose "Codes" array becomes the list of categories, stores "Message"
 * or "UnavailableReason" as the unavailable reason and skips other keys. A top-level null is
 * skipped and gives an empty response; other non-object values fail at beginObject and the error
 * message is kept.
 */
package edu.alrizo.alrizo.model.response.patient;

import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.library.utility.SafeJsonParsing;
import edu.alrizo.alrizo.model.patient.IdNameStringString;

import java.util.List;

public class DemographicsCategoriesResponse extends MobileResponse<DemographicsCategoriesResponse> {
    public List<IdNameStringString> categories;

    @Override
    public DemographicsCategoriesResponse parseJson(JsonReader jsonReader) {
        DemographicsCategoriesResponse mobileResponse = new DemographicsCategoriesResponse();
        try {
            if (jsonReader.peek() != JsonToken.NULL) {
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    switch (jsonReader.peek() != JsonToken.NULL ? jsonReader.nextName() : "") {
                        // The JSON key is "Codes" although the field is named categories; each
                        // list element is read as an IdNameStringString record.
                        case "Codes":
                            mobileResponse.setCategories(SafeJsonParsing.parseJsonObjectArray(IdNameStringString.class, jsonReader));
                            break;
                        case "Message":
                        case "UnavailableReason":
                            mobileResponse.setUnavailableReason(SafeJsonParsing.safeFieldString(jsonReader));
                            break;
                        default:
                            jsonReader.skipValue();
                            break;
                    }
                }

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

    public List<IdNameStringString> getCategories() {
        return categories;
    }

    public void setCategories(List<IdNameStringString> categories) {
        this.categories = categories;
    }
}
