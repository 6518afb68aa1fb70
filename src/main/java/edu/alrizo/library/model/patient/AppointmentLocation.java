/*
 * Describes where an appointment takes place. getObject fills it from JSON, and writeToParcel and
 * the Parcel constructor carry it across Parcels in one shared field order. Coordinates are kept
 * as strings exactly as received: hasValidGeoCoordinates checks that both are present, and
 * Appointment turns them into numbers. The nested AppointmentAddress is parsed and parceled by its
 * own code.
 */
package edu.alrizo.library.model.patient;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

public class AppointmentLocation extends JsonObject<AppointmentLocation> implements Parcelable {
    public String campus;
    /**
     * Kept as text. Appointment.getLatitudeAsDouble converts it and gives 0.0 when it cannot.
     */
    public String latitude;
    public String longitude;
    public String name;
    public String siteCode;
    public AppointmentAddress address;

    public AppointmentLocation() {}

    /**
     * Field order must match writeToParcel. address comes last through readParcelable, which pairs
     * with writeParcelable and returns null when null was written.
     */
    public AppointmentLocation(Parcel in) {
        campus = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        name = in.readString();
        siteCode = in.readString();
        address = in.readParcelable(AppointmentAddress.class.getClassLoader());
    }

    @Override
    public AppointmentLocation getObject(JsonReader reader) throws Exception {
        AppointmentLocation location = new AppointmentLocation();
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.peek() != JsonToken.NULL ? reader.nextName() : "") {
                    case "Campus":
                        location.setCampus(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Latitude":
                        location.setLatitude(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Longitude":
                        location.setLongitude(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Name":
                        location.setName(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "SiteCode":
                        location.siteCode = SafeJsonParsing.safeFieldString(reader);
                        break;
                    case "Address":
                        // The nested call gets the same reader and must consume the whole
                        // "Address" value so the key loop stays aligned on the next name.
                        location.address = new AppointmentAddress().readFromJson(reader);
                        break;
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();
        } else {
            reader.nextNull();
        }
        return location;
    }

    public static final Creator<AppointmentLocation> CREATOR = new Creator<AppointmentLocation>() {
        @Override
        public AppointmentLocation createFromParcel(Parcel in) {
            return new AppointmentLocation(in);
        }

        @Override
        public AppointmentLocation[] newArray(int size) {
            return new AppointmentLocation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCampus() {
        return campus;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public AppointmentAddress getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public boolean hasValidGeoCoordinates() {
        // Checks presence only, not that the text is numeric. Both values must be non-null,
        // non-empty and not the literal text "null". For example, "12.3" and "-45.6" pass, "" or
        // "null" in either one fails, and "abc" passes.
        return latitude != null&& longitude != null && !latitude.isEmpty() && !longitude.isEmpty() &&  !latitude.equals("null") && !longitude.equals("null");
    }

    public void setCampus(String campus) {
        this.campus = campus;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(campus);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(name);
        dest.writeString(siteCode);
        // The flags are passed on so the address is written under the same Parcel rules as this
        // location.
        dest.writeParcelable(address, flags);
    }
}
