/*
 * Holds one scheduling location (campus, coordinates kept as text, name, address and a list of
 * appointment reasons), read from a JSON object and passed between Android components as a Parcel.
 * readFromJson, reached through getObject, builds a fresh instance key by key. It hands the
 * address to AppointmentAddress.readFromJson and the reasons to
 * SafeJsonParsing.parseJsonObjectArray, and skips unknown keys. writeToParcel and the Parcel
 * constructor move the fields in the same order, with the reasons list last behind a presence
 * byte.
 */
package edu.alrizo.alrizo.model.patient;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.patient.AppointmentAddress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import edu.alrizo.library.utility.SafeJsonParsing;
import edu.alrizo.library.model.JsonObject;

public class ScheduleLocation extends JsonObject implements Parcelable
{
    private String campus;
    /**
     * Latitude and longitude are kept as the strings read from JSON, so any numeric use needs a
     * parse by the caller.
     */
    private String latitude;
    private String longitude;
    private String name;
    private AppointmentAddress address;
    /**
     * Null when no "Reasons" key was read or when a null list was parcelled.
     */
    private List<AppointmentReason> reasons;

    public void setCampus(String campus)
    {
        this.campus = campus;
    }

    public String getLatitude()
    {
        return latitude;
    }

    public void setLatitude(String latitude)
    {
        this.latitude = latitude;
    }

    public String getLongitude()
    {
        return longitude;
    }

    public void setLongitude(String longitude)
    {
        this.longitude = longitude;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public AppointmentAddress getAddress()
    {
        return address;
    }

    public void setAddress(AppointmentAddress address)
    {
        this.address = address;
    }

    public List<AppointmentReason> getReasons()
    {
        return reasons;
    }

    public void setReasons(List<AppointmentReason> reasons)
    {
        this.reasons = reasons;
    }

    public ScheduleLocation() {}

    /**
     * Delegates to readFromJson, so a new ScheduleLocation is returned and this one is untouched.
     */
    @Override
    public Object getObject(JsonReader jsonReader) throws Exception
    {
        return readFromJson(jsonReader);
    }

    /**
     * A JSON null yields a location with every field null; any other value must be an object,
     * whose keys are consumed up to endObject.
     */
    public ScheduleLocation readFromJson(JsonReader jsonReader) throws Exception
    {
        ScheduleLocation location = new ScheduleLocation();

        if(jsonReader.peek() == JsonToken.NULL)
        {
            jsonReader.nextNull();
        }
        else
        {
            jsonReader.beginObject();

            while (jsonReader.hasNext())
            {
                String name = "";

                if(jsonReader.peek() != JsonToken.NULL)
                    name = jsonReader.nextName();

                switch (name)
                {
                    case "Campus":{
                        location.setCampus(SafeJsonParsing.safeFieldString(jsonReader));
                        break;
                    }
                    case "Latitude":{
                        location.setLatitude(SafeJsonParsing.safeFieldString(jsonReader));
                        break;
                    }
                    case "Longitude":{
                        location.setLongitude(SafeJsonParsing.safeFieldString(jsonReader));
                        break;
                    }
                    case "Name":{
                        location.setName(SafeJsonParsing.safeFieldString(jsonReader));
                        break;
                    }
                    case "Address":{
                        location.setAddress(new AppointmentAddress().readFromJson(jsonReader));
                        break;
                    }
                    case "Reasons":{
                        // parseJsonObjectArray is given the element class AppointmentReason for
                        // the Reasons array.
                        location.setReasons(SafeJsonParsing.parseJsonObjectArray(AppointmentReason.class, jsonReader));
                        break;
                    }
                    // Unknown keys have their values skipped whole so the next key read stays
                    // aligned.
                    default: {
                        jsonReader.skipValue();
                        break;
                    }
                }
            }
            jsonReader.endObject();
        }
        return location;
    }

    /**
     * Values are read in writeToParcel's order: the four strings, the address, then the reasons
     * presence byte, where 0x01 means a list follows and anything else leaves reasons null.
     */
    protected ScheduleLocation(Parcel in) {
        campus = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        name = in.readString();
        address = (AppointmentAddress) in.readValue(AppointmentAddress.class.getClassLoader());
        if (in.readByte() == 0x01) {
            reasons = new ArrayList<AppointmentReason>();
            in.readList(reasons, AppointmentReason.class.getClassLoader());
        } else {
            reasons = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(campus);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(name);
        // writeValue tags the address with its type so readValue can rebuild it, or null.
        dest.writeValue(address);
        if (reasons == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(reasons);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR lets Android rebuild ScheduleLocations through the Parcel constructor.
     */
    public final static Parcelable.Creator<ScheduleLocation> CREATOR = new Parcelable.Creator<ScheduleLocation>() {
        @Override
        public ScheduleLocation createFromParcel(Parcel source) {
            return new ScheduleLocation(source);
        }

        @Override
        public ScheduleLocation[] newArray(int size) {
            return new ScheduleLocation[size];
        }
    };
}
