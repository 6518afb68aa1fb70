/*
 * Parses a health-issues JSON object into a new HealthIssuesResponse that holds a list of Problem
 * objects and an optional unavailable reason. Either "UnavailableReason" or "Message" fills the
 * reason, and the later key wins if both appear; other fields are skipped. Exceptions are caught,
 * printed and their message kept as the reason, so a result is always returned.
 */
package edu.alrizo.alrizo.model.response.patient;

import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.library.utility.SafeJsonParsing;
import edu.alrizo.alrizo.model.patient.Problem;

import java.util.List;

public class HealthIssuesResponse extends MobileResponse<HealthIssuesResponse> {
    /**
     * Null unless a "Problems" field is present.
     */
    public List<Problem> problems = null;

    @Override
    public HealthIssuesResponse parseJson(JsonReader reader) {
        HealthIssuesResponse healthIssuesResponse = new HealthIssuesResponse();
        try {
            if(reader.peek() != JsonToken.NULL) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = ((reader.peek() != JsonToken.NULL) ? reader.nextName() : "");
                    switch (name) {
                        case "Problems":
                            healthIssuesResponse.setProblems(SafeJsonParsing.parseJsonObjectArray(Problem.class, reader));
                            break;
                        case "UnavailableReason":
                        case "Message":
                            healthIssuesResponse.setUnavailableReason(SafeJsonParsing.safeFieldString(reader));
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                reader.endObject();
            } else {
                // A top-level JSON null is consumed so the reader moves past it; the returned
                // object then has no problems and no reason.
                reader.skipValue();
            }
        } catch(Exception e) {
            healthIssuesResponse.setUnavailableReason(e.getMessage());
            e.printStackTrace();
        }
        return healthIssuesResponse;
    }

    public List<Problem> getProblems() {
        return problems;
    }
    public void setProblems(List<Problem> problems) {
        this.problems = problems;
    }
}
