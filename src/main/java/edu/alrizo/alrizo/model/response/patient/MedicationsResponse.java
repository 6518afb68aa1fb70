/*
 * Parses a medications JSON object into a new MedicationsResponse. The "Medications" array becomes
 * a list of Medication objects, and "UnavailableReason" or "Message" becomes the reason text.
 * Other fields are skipped. Any exception is caught and printed, and its message is stored as the
 * reason on the partly filled result.
 */
package edu.alrizo.alrizo.model.response.patient;

import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.library.utility.SafeJsonParsing;
import edu.alrizo.alrizo.model.patient.Medication;

import java.util.List;

public class MedicationsResponse extends MobileResponse<MedicationsResponse> {
    /**
     * Null unless a "Medications" field is read.
     */
    public List<Medication> medications = null;

    @Override
    public MedicationsResponse parseJson(JsonReader reader) {
        MedicationsResponse medicationsResponse = new MedicationsResponse();
        try {
            if(reader.peek() != JsonToken.NULL) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = ((reader.peek() != JsonToken.NULL) ? reader.nextName() : "");
                    switch (name) {
                        case "Medications":
                            // The array is handed to SafeJsonParsing along with the Medication
                            // class it should build.
                            medicationsResponse.setMedications(SafeJsonParsing.parseJsonObjectArray(Medication.class, reader));
                            break;
                        case "UnavailableReason":
                        case "Message":
                            medicationsResponse.setUnavailableReason(SafeJsonParsing.safeFieldString(reader));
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
            // e.getMessage() may be null, which leaves the reason null despite the failure.
            medicationsResponse.setUnavailableReason(e.getMessage());
            e.printStackTrace();
        }
        return medicationsResponse;
    }

    public List<Medication> getMedications() {
        return medications;
    }
    public void setMedications(List<Medication> medications) {
        this.medications = medications;
    }
}
