/*
 * Parses a named phone number, made of a display name and its formatted number, from a JSON object
 * and carries it in a Parcel. getObject hands the reader to readFromJson, which returns a new
 * instance rather than filling this one. writeToParcel and the Parcel constructor must agree on
 * the name-then-number order.
 */
package edu.alrizo.library.model.patient;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

import edu.alrizo.library.utility.SafeJsonParsing;
import edu.alrizo.library.model.JsonObject;

public class AppointmentChangeCancelNumber extends JsonObject implements Parcelable {

    private String name;
    private String formattedNumber;

    @Override
    public Object getObject(JsonReader jsonReader) throws IOException {
        return readFromJson(jsonReader);
    }

    public AppointmentChangeCancelNumber() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFormattedNumber() {
        return formattedNumber;
    }

    public void setFormattedNumber(String formattedNumber) {
        this.formattedNumber = formattedNumber;
    }

    /**
     * A JSON null is consumed with nextNull and gives an instance whose name and number are both
     * null. For an object, only "Name" and "FormattedNumber" are kept; for input like
     * {"Name":"Front desk","Ext":5}, Ext is skipped and the number stays null.
     */
    public AppointmentChangeCancelNumber readFromJson(JsonReader reader) throws IOException {
        AppointmentChangeCancelNumber number = new AppointmentChangeCancelNumber();
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.peek() != JsonToken.NULL ? reader.nextName() : "";
                switch (name) {
                    case "Name":
                        number.setName(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "FormattedNumber":
                        number.setFormattedNumber(SafeJsonParsing.safeFieldString(reader));
                        break;
                    default:
                        // Skipping keeps the reader aligned on the next name, so the loop and
                        // endObject succeed.
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
        } else {
            reader.nextNull();
        }
        return number;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.formattedNumber);
    }

    /**
     * Reads in the order writeToParcel writes: the name first, then the formatted number.
     */
    protected AppointmentChangeCancelNumber(Parcel in) {
        this.name = in.readString();
        this.formattedNumber = in.readString();
    }

    public static final Creator<AppointmentChangeCancelNumber> CREATOR = new Creator<AppointmentChangeCancelNumber>() {
        public AppointmentChangeCancelNumber createFromParcel(Parcel parcel) {
            return new AppointmentChangeCancelNumber(parcel);
        }

        public AppointmentChangeCancelNumber[] newArray(int size) {
            return new AppointmentChangeCancelNumber[size];
        }
    };
}
