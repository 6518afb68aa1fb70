/*
 * Reads a JSON object reply whose "Demographics" object is parsed by Demographics' own getObject
 * and whose "Message" or "UnavailableReason" becomes the unavailable reason. A top-level null is
 * skipped; other non-object values fail at beginObject and the exception message is kept instead.
 */
package edu.alrizo.alrizo.model.response.patient;

import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.library.utility.SafeJsonParsing;
import edu.alrizo.alrizo.model.patient.Demographics;
import edu.alrizo.alrizo.model.patient.Questionnaire;

import java.util.ArrayList;
import java.util.List;

public class DemographicsResponse extends MobileResponse<DemographicsResponse> {
    public Demographics demographics;
    /**
     * Starts as an empty list rather than null, so getQuestionnaires returns a usable list until
     * setQuestionnaires replaces it; parseJson has no case for questionnaires, so such a key falls
     * to the default branch and is skipped.
     */
    public List<Questionnaire> questionnaires = new ArrayList<>();

    @Override
    public DemographicsResponse parseJson(JsonReader jsonReader) {
        DemographicsResponse mobileResponse = new DemographicsResponse();
        try {
            if (jsonReader.peek() != JsonToken.NULL) {
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    switch (jsonReader.peek() != JsonToken.NULL ? jsonReader.nextName() : "") {
                        case "Demographics":
                            mobileResponse.setDemographics(new Demographics().getObject(jsonReader));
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
                // skipValue consumes the null token so the reader moves past it.
                jsonReader.skipValue();
            }
        } catch (Exception e) {
            mobileResponse.setUnavailableReason(e.getMessage());
            e.printStackTrace();
        }
        return mobileResponse;
    }

    public Demographics getDemographics() {
        return demographics;
    }

    /**
     * Declared final so subclasses cannot change how parseJson stores the demographics object.
     */
    public final void setDemographics(Demographics demographics) {
        this.demographics = demographics;
    }

    public List<Questionnaire> getQuestionnaires() {
        return questionnaires;
    }

    public void setQuestionnaires(List<Questionnaire> questionnaires) {
        this.questionnaires = questionnaires;
    }
}
