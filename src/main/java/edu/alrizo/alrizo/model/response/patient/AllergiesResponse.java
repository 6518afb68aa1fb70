/*
 * Reads a JSON object reply holding an "Allergies" array and a reason under either "Message" or
 * "UnavailableReason", skipping unknown keys. A top-level null is consumed and yields an empty
 * response; any other non-object value makes beginObject throw, and the catch turns that into the
 * unavailable reason.
 */
package edu.alrizo.alrizo.model.response.patient;

import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.library.utility.SafeJsonParsing;
import edu.alrizo.alrizo.model.patient.Allergy;

import java.util.List;

public class AllergiesResponse extends MobileResponse<AllergiesResponse> {
    public List<Allergy> allergies;
    
    @Override
    public AllergiesResponse parseJson(JsonReader jsonReader) {
        AllergiesResponse mobileResponse = new AllergiesResponse();
        try {
            // Only null is filtered here, so an array reply reaches beginObject and fails with an
            // IllegalStateException.
            if (jsonReader.peek() != JsonToken.NULL) {
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    switch (jsonReader.peek() != JsonToken.NULL ? jsonReader.nextName() : "") {
                        case "Allergies":
                            mobileResponse.setAllergies(SafeJsonParsing.parseJsonObjectArray(Allergy.class, jsonReader));
                            break;
                        case "Message":
                        // Both key spellings write the same field, so if a reply carries both, the
                        // later one in the stream wins.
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

    public List<Allergy> getAllergies() {
        return allergies;
    }

    public void setAllergies(List<Allergy> allergies) {
        this.allergies = allergies;
    }
}
