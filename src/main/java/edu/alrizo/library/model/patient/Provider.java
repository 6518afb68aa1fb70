/*
 * Holds an appointment's provider: a name, a photo string and an id. getObject reads it from JSON,
 * and writeToParcel and the Parcel constructor carry it across Parcels in one shared field order.
 */
package edu.alrizo.library.model.patient;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

public class Provider extends JsonObject<Provider> implements Parcelable {
    public Name name;
    public String photo;
    public String id;

    public Provider() {}

    /**
     * Reads name, photo and id in the order writeToParcel writes them. readValue pairs with
     * writeValue, which records the value's type, so a null name comes back as null.
     */
    public Provider(Parcel in) {
        name = (Name) in.readValue(Name.class.getClassLoader());
        photo = in.readString();
        id = in.readString();
    }

    @Override
    public Provider getObject(JsonReader reader) throws Exception {
        Provider provider = new Provider();
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.peek() != JsonToken.NULL ? reader.nextName() : "") {
                    case "Name":
                        provider.setName(new Name().getObject(reader));
                        break;
                    case "Photo":
                        provider.setPhoto(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Id":
                        provider.setId(SafeJsonParsing.safeFieldString(reader));
                        break;
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();
        } else {
            reader.nextNull();
        }
        return provider;
    }

    /**
     * Android looks up this static field by name to rebuild Provider objects, including when
     * Appointment reads one with readValue.
     */
    public static final Creator<Provider> CREATOR = new Creator<Provider>() {
        @Override
        public Provider createFromParcel(Parcel in) {
            return new Provider(in);
        }

        @Override
        public Provider[] newArray(int size) {
            return new Provider[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public Name getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(Name name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(name);
        dest.writeString(photo);
        dest.writeString(id);
    }
}
