/*
 * Carries one string key and one string value. It can be filled from a JSON object with Key and
 * Value entries or passed between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel must handle the two strings in the same order, and CREATOR connects them for the
 * platform.
 */
package edu.alrizo.alrizo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

public class KeyValueStringString extends JsonObject<KeyValueStringString> implements Parcelable {

    public String key;
    public String value;

    public KeyValueStringString() {

    }

    /**
     * Reads key and then value, mirroring writeToParcel; swapping the order in only one of the two
     * methods would swap the fields after unparcelling.
     */
    public KeyValueStringString(Parcel in) {

        key = in.readString();
        value = in.readString();
    }

    /**
     * Parcelable requires this; the platform calls createFromParcel and newArray when it unpacks
     * instances or arrays.
     */
    public static final Creator<KeyValueStringString> CREATOR = new Creator<KeyValueStringString>() {

        @Override
        public KeyValueStringString createFromParcel(Parcel in) {

            return new KeyValueStringString(in);
        }

        @Override
        public KeyValueStringString[] newArray(int size) {

            return new KeyValueStringString[size];
        }
    };

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {

        return 0;
    }

    public String getKey() {

        return key;
    }

    public String getValue() {

        return value;
    }

    public void setKey(String key) {

        this.key = key;
    }

    public void setValue(String value) {

        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(key);
        dest.writeString(value);
    }

    /**
     * Returns a new instance on each call. A JSON null yields one with both fields null, and keys
     * other than Key and Value are skipped.
     */
    @Override
    public KeyValueStringString getObject(JsonReader reader) throws Exception {

        KeyValueStringString keyValueStringString = new KeyValueStringString();

        if (reader.peek() != JsonToken.NULL) {

            reader.beginObject();

            while (reader.hasNext()) {

                String field = reader.peek() != JsonToken.NULL ? reader.nextName() : "";

                switch (field) {

                    case "Key":
                        keyValueStringString.setKey(SafeJsonParsing.safeFieldString(reader));
                        break;

                    case "Value":
                        keyValueStringString.setValue(SafeJsonParsing.safeFieldString(reader));
                        break;

                    default:
                        reader.skipValue();
                }
            }

            reader.endObject();
        } else {

            reader.nextNull();
        }

        return keyValueStringString;
    }
}
