/*
 * Reads an object with "Id" and "Name" string fields from a JsonReader into a new reason, and
 * copies the same two strings into and out of a Parcel in one fixed order. getObject uses no state
 * of the instance it is called on and always returns a fresh object.
 */
package edu.alrizo.alrizo.model.patient;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

/**
 * A reason for an appointment (a location's visit reason, or a cancel reason), read from JSON and
 * passed as a Parcelable.
 */
public class AppointmentReason extends JsonObject<AppointmentReason> implements Parcelable {
    private String id;
    private String name;

    public AppointmentReason() {}

    /**
     * Reads id then name, the order writeToParcel writes them; swapping either side would exchange
     * the two values.
     */
    protected AppointmentReason(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public AppointmentReason getObject(JsonReader reader) throws Exception {
        AppointmentReason reason = new AppointmentReason();
        // A JSON null gives a reason with both fields null; nextNull consumes the token so the
        // caller's reader moves on to the next value.
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject();
            while (reader.hasNext()) {
                // For {"Id":"7","Name":"Follow-up","Sort":2} this sets id "7" and name
                // "Follow-up", and the default branch skips the value of Sort.
                String name = reader.peek() != JsonToken.NULL ? reader.nextName() : "";
                switch (name) {
                    case "Id":
                        reason.setId(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Name":
                        reason.setName(SafeJsonParsing.safeFieldString(reader));
                        break;
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();
        } else {
            reader.nextNull();
        }
        return reason;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppointmentReason> CREATOR = new Creator<AppointmentReason>() {
        @Override
        public AppointmentReason createFromParcel(Parcel in) {
            return new AppointmentReason(in);
        }

        @Override
        public AppointmentReason[] newArray(int size) {
            return new AppointmentReason[size];
        }
    };
}
