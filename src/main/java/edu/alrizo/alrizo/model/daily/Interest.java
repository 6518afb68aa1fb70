/*
 * One selectable interest with id, type and name, parsed from a JSON object by getObject and
 * written to and read from a Parcel; ContentInterest holds a list of them.
 */
package edu.alrizo.alrizo.model.daily;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

public class Interest extends JsonObject<Interest> implements Parcelable {

    /**
     * Parcelable factory that rebuilds an Interest through the Parcel constructor, which lets
     * Interest pass through Parcel.readList in ContentInterest.
     */
    public static final Creator<Interest> CREATOR = new Creator<Interest>() {

        @Override
        public Interest createFromParcel(Parcel source) {
            return new Interest(source);
        }

        @Override
        public Interest[] newArray(int size) {
            return new Interest[size];
        }
    };

    public String name;
    public String type;
    public String id;

    public Interest() {
    }

    /**
     * Reads id, type and name, which differs from the declaration order but matches writeToParcel;
     * the two must change together.
     */
    public Interest(Parcel in) {
        id = in.readString();
        type = in.readString();
        name = in.readString();
    }

    /**
     * Returns a new Interest. A JSON null leaves all three fields null, and keys other than Name,
     * Type and Id are passed to skipValue so the loop stays on name tokens. Any token other than
     * an object or null makes nextNull throw.
     */
    @Override
    public Interest getObject(JsonReader reader) throws Exception {
        Interest interest = new Interest();
        if (reader.peek() != JsonToken.NULL && reader.peek() == JsonToken.BEGIN_OBJECT) {
            reader.beginObject();
            while (reader.hasNext()) {
                JsonToken token = reader.peek();
                String name = "";
                if (token != JsonToken.NULL) {
                    name = reader.nextName();
                }
                switch (name) {
                    case "Name":
                        interest.setName(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Type":
                        interest.setType(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Id":
                        interest.setId(SafeJsonParsing.safeFieldString(reader));
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
        } else {
            reader.nextNull();
        }
        return interest;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order id, type, name must stay in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.type);
        dest.writeString(this.name);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

}
