/*
 * Holds an appointment address parsed from a JSON object and passes it between components in a
 * Parcel. readFromJson, reached through getObject, builds a fresh instance from the reader's
 * current value. The Parcel constructor reads back the five strings in the order writeToParcel
 * writes them. Only the formatted address has a getter; the other parts are set here but are read
 * back only through parceling.
 */
package edu.alrizo.library.model.patient;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

import edu.alrizo.library.utility.SafeJsonParsing;
import edu.alrizo.library.model.JsonObject;

public class AppointmentAddress extends JsonObject implements Parcelable {
    private String streetAddress;
    private String city;
    private String postalCode;
    private String state;
    private String formattedAddress;

    @Override
    public Object getObject(JsonReader jsonReader) throws IOException {
        // Returns a new address from readFromJson; this instance's own fields are left untouched.
        return readFromJson(jsonReader);
    }

    public AppointmentAddress() {
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    /**
     * Consumes exactly one value: a JSON null yields an empty address with every field null, and
     * an object is read key by key. Keys match case-sensitively, so "city" falls to the default
     * branch and is skipped. A key that appears twice keeps its last value.
     */
    public AppointmentAddress readFromJson(JsonReader reader) throws IOException {
        AppointmentAddress address = new AppointmentAddress();
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.peek() != JsonToken.NULL ? reader.nextName() : "";
                switch (name) {
                    case "City":
                        address.setCity(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "PostalCode":
                        address.setPostalCode(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "State":
                        address.setState(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "StreetAddress":
                        address.setStreetAddress(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "FormattedAddress":
                        address.setFormattedAddress(SafeJsonParsing.safeFieldString(reader));
                        break;
                    default:
                        // Unknown keys must still be consumed, or the next nextName call would
                        // find a value instead of a name.
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
        } else {
            reader.nextNull();
        }
        return address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format; the Parcel constructor must read the same five strings in
        // the same sequence, or the fields will shift.
        dest.writeString(this.streetAddress);
        dest.writeString(this.city);
        dest.writeString(this.postalCode);
        dest.writeString(this.state);
        dest.writeString(this.formattedAddress);
    }

    protected AppointmentAddress(Parcel in) {
        this.streetAddress = in.readString();
        this.city = in.readString();
        this.postalCode = in.readString();
        this.state = in.readString();
        this.formattedAddress = in.readString();
    }

    public static final Creator<AppointmentAddress> CREATOR = new Creator<AppointmentAddress>() {
        public AppointmentAddress createFromParcel(Parcel parcel) {
            return new AppointmentAddress(parcel);
        }

        public AppointmentAddress[] newArray(int size) {
            return new AppointmentAddress[size];
        }
    };
}
