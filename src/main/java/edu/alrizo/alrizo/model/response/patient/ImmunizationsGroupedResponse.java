/*
 * Parses a grouped immunization JSON object into a new ImmunizationsGroupedResponse. The
 * "Immunizations" array becomes a list of ImmunizationGroup objects, and "UnavailableReason" or
 * "Message" becomes the reason text. Fields not listed are skipped whole, including nested objects
 * and arrays. Errors are caught, and the partly filled object is returned with the exception
 * message as its reason.
 */
package edu.alrizo.alrizo.model.response.patient;

import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.library.utility.SafeJsonParsing;
import edu.alrizo.alrizo.model.patient.ImmunizationGroup;

import java.util.List;

public class ImmunizationsGroupedResponse extends MobileResponse<ImmunizationsGroupedResponse> {
    /**
     * Null when "Immunizations" is absent.
     */
    public List<ImmunizationGroup> immunizationGroups = null;

    @Override
    public ImmunizationsGroupedResponse parseJson(JsonReader reader) {
        // A new instance is filled and returned; the receiver is left untouched.
        ImmunizationsGroupedResponse groupedResponse = new ImmunizationsGroupedResponse();
        try {
            if(reader.peek() != JsonToken.NULL) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = ((reader.peek() != JsonToken.NULL) ? reader.nextName() : "");
                    switch (name) {
                        case "Immunizations":
                            groupedResponse.setImmunizationGroups(SafeJsonParsing.parseJsonObjectArray(ImmunizationGroup.class, reader));
                            break;
                        case "UnavailableReason":
                        case "Message":
                            groupedResponse.setUnavailableReason(SafeJsonParsing.safeFieldString(reader));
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
            // Fields parsed before the failure remain set.
            groupedResponse.setUnavailableReason(e.getMessage());
            e.printStackTrace();
        }
        return groupedResponse;
    }

    public List<ImmunizationGroup> getImmunizationGroups() {
        return immunizationGroups;
    }

    public void setImmunizationGroups(List<ImmunizationGroup> immunizationGroups) {
        this.immunizationGroups = immunizationGroups;
    }
}
