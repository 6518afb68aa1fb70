/*
 * Parses a letters JSON object into a new LettersResponse. "Letters" becomes a list of Letter
 * objects, and "UnavailableReason" or "Message" becomes the reason text, with the later key
 * winning if both occur. Unknown fields are skipped, and exceptions are caught, printed and
 * recorded as the reason, so the caller always receives an object.
 */
package edu.alrizo.alrizo.model.response.patient;

import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.library.utility.SafeJsonParsing;
import edu.alrizo.alrizo.model.patient.Letter;

import java.util.List;

public class LettersResponse extends MobileResponse<LettersResponse> {
    /**
     * Null when the response carries no "Letters" field.
     */
    public List<Letter> letters = null;

    @Override
    public LettersResponse parseJson(JsonReader reader) {
        LettersResponse lettersResponse = new LettersResponse();
        try {
            if(reader.peek() != JsonToken.NULL) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = ((reader.peek() != JsonToken.NULL) ? reader.nextName() : "");
                    switch (name) {
                        case "Letters":
                            lettersResponse.setLetters(SafeJsonParsing.parseJsonObjectArray(Letter.class, reader));
                            break;
                        case "UnavailableReason":
                        case "Message":
                            lettersResponse.setUnavailableReason(SafeJsonParsing.safeFieldString(reader));
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                reader.endObject();
            } else {
                // A top-level null is skipped and an empty LettersResponse is returned.
                reader.skipValue();
            }
        } catch(Exception e) {
            lettersResponse.setUnavailableReason(e.getMessage());
            e.printStackTrace();
        }
        return lettersResponse;
    }

    public List<Letter> getLetters() {
        return letters;
    }

    public void setLetters(List<Letter> letters) {
        this.letters = letters;
    }
}
