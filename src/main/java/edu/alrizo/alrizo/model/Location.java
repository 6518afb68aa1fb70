/*
 * Holds a place record of ten string fields, with the coordinates kept as text, and moves it
 * through two channels. getObject fills a new instance from a JSON object with capitalised keys.
 * The Parcel constructor and writeToParcel pack and unpack it for Android Parcelable transfer. The
 * two Parcel methods share a fixed field order, while the JSON parser accepts keys in any order
 * and skips unknown ones.
 */
package edu.alrizo.alrizo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

public class Location extends JsonObject<Location> implements Parcelable {

    public String id;
    public String name;
    public String description;

    public String address;
    public String city;
    public String state;

    /**
     * The coordinates are stored as the strings received, not as numbers; nothing here parses them
     * or checks their range.
     */
    public String latitude;
    public String longitude;

    public String site;
    public String imageName;

    public Location() {

    }

    /**
     * Reads the ten strings in exactly the order writeToParcel writes them: id, name, description,
     * address, city, state, latitude, longitude, site, imageName. A new field must be added at the
     * same position in both methods.
     */
    public Location(Parcel in) {

        id = in.readString();
        name = in.readString();
        description = in.readString();

        address = in.readString();
        city = in.readString();
        state = in.readString();

        latitude = in.readString();
        longitude = in.readString();

        site = in.readString();
        imageName = in.readString();
    }

    /**
     * The platform uses this Creator to rebuild Location objects and arrays from a Parcel.
     */
    public static final Creator<Location> CREATOR = new Creator<Location>() {

        @Override
        public Location createFromParcel(Parcel in) {

            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {

            return new Location[size];
        }
    };

    /**
     * None of the fields is a file descriptor, so zero is returned.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getAddress() {

        return address;
    }

    public String getCity() {

        return city;
    }

    public String getDescription() {

        return description;
    }

    public String getId() {

        return id;
    }

    public String getImageName() {

        return imageName;
    }

    public String getLatitude() {

        return latitude;
    }

    public String getLongitude() {

        return longitude;
    }

    public String getName() {

        return name;
    }

    public String getSite() {

        return site;
    }

    public String getState() {

        return state;
    }

    public void setAddress(String address) {

        this.address = address;
    }

    public void setCity(String city) {

        this.city = city;
    }

    public void setDescription(String description) {

        this.description = description;
    }

    public void setId(String id) {

        this.id = id;
    }

    public void setImageName(String imageName) {

        this.imageName = imageName;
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

    public void setSite(String site) {

        this.site = site;
    }

    public void setState(String state) {

        this.state = state;
    }

    /**
     * writeString also records null, so a null field comes back as null on the reading side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);

        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(state);

        dest.writeString(latitude);
        dest.writeString(longitude);

        dest.writeString(site);
        dest.writeString(imageName);
    }

    /**
     * Always returns a new Location. A JSON null is consumed and gives an instance with every
     * field null. The order of the cases has no effect, because each key is matched by name.
     */
    @Override
    public Location getObject(JsonReader reader) throws Exception {

        Location location = new Location();

        if (reader.peek() != JsonToken.NULL) {

            reader.beginObject();

            while (reader.hasNext()) {

                // A NULL token in name position becomes the empty string, which falls to the
                // default branch and is skipped.
                String field = reader.peek() != JsonToken.NULL ? reader.nextName() : "";

                switch (field) {

                    case "Latitude":
                        location.setLatitude(SafeJsonParsing.safeFieldString(reader));
                        break;

                    case "Description":
                        location.setDescription(SafeJsonParsing.safeFieldString(reader));
                        break;

                    case "Id":
                        location.setId(SafeJsonParsing.safeFieldString(reader));
                        break;

                    case "City":
                        location.setCity(SafeJsonParsing.safeFieldString(reader));
                        break;

                    case "Name":
                        location.setName(SafeJsonParsing.safeFieldString(reader));
                        break;

                    case "Site":
                        location.setSite(SafeJsonParsing.safeFieldString(reader));
                        break;

                    case "State":
                        location.setState(SafeJsonParsing.safeFieldString(reader));
                        break;

                    case "Address":
                        location.setAddress(SafeJsonParsing.safeFieldString(reader));
                        break;

                    case "ImageName":
                        location.setImageName(SafeJsonParsing.safeFieldString(reader));
                        break;

                    case "Longitude":
                        location.setLongitude(SafeJsonParsing.safeFieldString(reader));
                        break;

                    default:
                        // skipValue consumes the whole value, even a nested object or array, so an
                        // unknown key never pulls the loop out of step.
                        reader.skipValue();
                }
            }

            // Reached once hasNext is false; it closes the object that beginObject opened.
            reader.endObject();

        } else {

            reader.nextNull();
        }

        return location;
    }
}
