/*
 * Reads a page of lab or vitals results into a ResultsResponse, together with the paging fields
 * inherited from LazyLoadResponse (load key, oldest date, has-more flag) that let a caller ask for
 * the next page. A JSON null body is consumed and yields an empty response. Otherwise each key of
 * the object is matched in turn and unrecognised ones are skipped. Failures inside the loop are
 * caught, and the exception message becomes the unavailable reason.
 */
package edu.alrizo.alrizo.model.response.patient;

import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.utility.SafeJsonParsing;
import edu.alrizo.alrizo.model.patient.ResultSummary;

import java.util.List;

/*
  Sample Response:
  {
      "Labs": None
  }

  OR
  {
     "LoadKey": None,
     "HasMore": False,
     "Vitals": [
         {
             "ExamDate": "2012-02-14T00:00:00",
             "Triage": "",
             "Uri": "http://testlink\/",
             "ExamName": "Height",
             "ExamValue": "44 in"
         }
     ]
  }


 */
public class ResultsResponse extends LazyLoadResponse<ResultsResponse> {

    /**
     * Not assigned by parseJson, so it stays null unless a caller sets it.
     */
    public String resultType = null;
    public List<ResultSummary> results = null;

    @Override
    public ResultsResponse parseJson(JsonReader reader) {
        // Creating Response
        ResultsResponse response = new ResultsResponse();

        // Parsing Content
        try {
            // Consuming the null moves the reader past this value before the empty response is
            // returned.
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

                switch (name) {
                    case "LoadKey":
                        response.setLoadKey(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "OldestDateTime":
                        response.setOldestLoadDate(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "HasMore":
                        // Read with nextBoolean directly, so a null or string value throws
                        // IllegalStateException; the catch below records it and later keys stay
                        // unread.
                        response.setHasMore(reader.nextBoolean());
                        break;
                    // Both result kinds share one list; if a response held both arrays, the later
                    // one would replace the earlier.
                    case "Labs":
                    case "Vitals":
                        response.setResults(SafeJsonParsing.parseJsonObjectArray(ResultSummary.class, reader));
                        break;
                    case "Message":
                    case "UnavailableReason":
                        response.setUnavailableReason(SafeJsonParsing.safeFieldString(reader));
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }

            // Consumes the closing brace so the reader is left just after this object.
            reader.endObject();
        } catch (Exception e) {
            response.setUnavailableReason(e.getMessage());
            e.printStackTrace();
        }

        return response;
    }

    public String getResultType() {
        return resultType;
    }

    public List<ResultSummary> getResults() {
        return results;
    }

    public void setResultType(String resultType) {
        this.resultType = resultType;
    }

    public void setResults(List<ResultSummary> results) {
        this.results = results;
    }

}
