/*
 * Holds an optional pawn number, built either from a plain string by of or from JSON by
 * readFromJson; getPawn and getNumber read it back and may return null.
 */
package edu.alrizo.library.model.patient;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

import edu.alrizo.library.utility.SafeJsonParsing;

/**
 * An appointment's pawn (the numbered ticket a patient is given at a desk): "PawnDetails" holds a
 * "Pawn" with its "Number".
 */
public class PawnDetails {
    private Pawn pawn;

    public Pawn getPawn() {
        return pawn;
    }

    public static class Pawn {
        private String number;

        public String getNumber() {
            return number;
        }
    }

    /** Builds details that carry just this number, or null when there is none. */
    public static PawnDetails of(String number) {
        if (number == null) {
            return null;
        }
        PawnDetails details = new PawnDetails();
        details.pawn = new Pawn();
        details.pawn.number = number;
        return details;
    }

    public static PawnDetails readFromJson(JsonReader reader) throws IOException {
        PawnDetails details = new PawnDetails();
        // A JSON null yields an object whose getPawn is null, unlike of, which returns null itself
        // for a null number.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return details;
        }
        reader.beginObject();
        while (reader.hasNext()) {
            // Only a non-null "Pawn" object is read; any other key, and a "Pawn" of null, is
            // skipped, so pawn may stay null.
            if ("Pawn".equals(reader.nextName()) && reader.peek() != JsonToken.NULL) {
                details.pawn = new Pawn();
                reader.beginObject();
                while (reader.hasNext()) {
                    // Inside the Pawn object only "Number" is kept; other keys are skipped.
                    if ("Number".equals(reader.nextName())) {
                        details.pawn.number = SafeJsonParsing.safeFieldString(reader);
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return details;
    }
}
