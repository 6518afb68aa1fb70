/*
 * Reads educational material tied to an appointment, a description and a link, from JSON and moves
 * it through a Parcel. getObject delegates to readFromJson, which builds a separate instance from
 * the reader's current value. The Parcel constructor reads the two strings back in the order they
 * were written.
 */
package edu.alrizo.library.model.patient;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

import edu.alrizo.library.utility.SafeJsonParsing;
import edu.alrizo.library.model.JsonObject;

public class AppointmentEducation extends JsonObject implements Parcelable {
    private String description;
    private String link;

    @Override
    public Object getObject(JsonReader jsonReader) throws IOException {
        return readFromJson(jsonReader);
    }

    public AppointmentEducation() {
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Leaves the reader just past the consumed value, whether that was a null or a whole object,
     * so a caller parsing an enclosing object can continue with its next name. A missing key
     * leaves its field null, so {"Link":"x"} gives a null description.
     */
    public AppointmentEducation readFromJson(JsonReader reader) throws IOException {
        AppointmentEducation appointmentEducation = new AppointmentEducation();
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.peek() != JsonToken.NULL ? reader.nextName() : "";
                switch (name) {
                    case "Description":
                        appointmentEducation.setDescription(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Link":
                        appointmentEducation.setLink(SafeJsonParsing.safeFieldString(reader));
                        break;
                    default:
                        // Nested objects or arrays under unknown keys are skipped whole.
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
        } else {
            reader.nextNull();
        }
        return appointmentEducation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Description then link; the Parcel constructor depends on this order.
        dest.writeString(this.description);
        dest.writeString(this.link);
    }

    protected AppointmentEducation(Parcel in) {
        this.description = in.readString();
        this.link = in.readString();
    }

    public static final Creator<AppointmentEducation> CREATOR = new Creator<AppointmentEducation>() {
        public AppointmentEducation createFromParcel(Parcel parcel) {
            return new AppointmentEducation(parcel);
        }

        public AppointmentEducation[] newArray(int size) {
            return new AppointmentEducation[size];
        }
    };
}
