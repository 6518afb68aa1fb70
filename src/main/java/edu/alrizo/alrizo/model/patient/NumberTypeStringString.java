/*
 * Holds a number and a type string, read from a JSON object with "Number" and "Type" keys and
 * passed between Android components as a Parcelable. toJSONObject writes the same two keys back
 * out. getObject returns a new instance, leaves the receiver unchanged and skips any other keys.
 * The two-argument constructor sets both fields directly. The Parcel constructor restores them in
 * the order writeToParcel writes them, number then type.
 */
package edu.alrizo.alrizo.model.patient;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

import org.json.JSONObject;

public class NumberTypeStringString extends JsonObject<NumberTypeStringString> implements Parcelable {

    public String number;
    public String type;

    public NumberTypeStringString(String number, String type) {
        this.number = number;
        this.type = type;
    }

    public NumberTypeStringString() { /* Required empty public constructor */ }

    /**
     * Reads number then type, matching writeToParcel, so reversing either side swaps the two
     * values.
     */
    @SuppressWarnings("unused")
    public NumberTypeStringString(Parcel in){
        this.number = in.readString();
        this.type = in.readString();
    }

    @Override
    public NumberTypeStringString getObject(JsonReader reader) throws Exception {
        NumberTypeStringString string = new NumberTypeStringString();

        // A JSON null in place of the object is consumed and gives an instance with both fields
        // null.
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject();

            while (reader.hasNext()){
                String name = reader.peek() != JsonToken.NULL ? reader.nextName() : "";

                switch (name) {
                    case "Number":
                        string.setNumber(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Type":
                        string.setType(SafeJsonParsing.safeFieldString(reader));
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
        }
        else{
            reader.nextNull();
        }

        return string;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.number);
        dest.writeString(this.type);

    }

    public static final Parcelable.Creator<NumberTypeStringString> CREATOR = new Parcelable.Creator<NumberTypeStringString>() {
        public NumberTypeStringString createFromParcel(Parcel in) {
            return new NumberTypeStringString(in);
        }

        public NumberTypeStringString[] newArray(int size) {
            return new NumberTypeStringString[size];
        }
    };

    public String getNumber() {
        return this.number;
    }

    public String getType() {return this.type;}

    public void setNumber(String number){this.number = number;}

    public void setType(String type){this.type = type;}

    public JSONObject toJSONObject(){
        JSONObject object = new JSONObject();
        try {
            // In org.json a null value removes the key, so a missing number or type is absent from
            // the output rather than written as null. Any exception is printed, and the partly
            // built object is still returned.
            object.put("Number", getNumber());
            object.put("Type", getType());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }

}
