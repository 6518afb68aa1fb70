/*
 * Holds an id and a name string, read from a JSON object with "Id" and "Name" keys and passed
 * between Android components as a Parcelable. getObject builds and returns a fresh instance from
 * the reader instead of filling the receiver, so any instance, even an empty one, can act as the
 * parser. The Parcel constructor and writeToParcel must keep the same order, id then name.
 * toJSONObject writes the same two keys that getObject reads.
 */
package edu.alrizo.alrizo.model.patient;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

import org.json.JSONObject;

public class IdNameStringString extends JsonObject<IdNameStringString> implements Parcelable {

    public String id;
    public String name;

    public IdNameStringString() { /* Required empty public constructor */ }

    /**
     * Reads in the order writeToParcel writes, so swapping these two reads would put the name into
     * id and the id into name.
     */
    @SuppressWarnings("unused")
    public IdNameStringString(Parcel in){
        this.id = in.readString();
        this.name = in.readString();
    }

    @Override
    public IdNameStringString getObject(JsonReader reader) throws Exception {
        IdNameStringString string = new IdNameStringString();

        // A JSON null in place of the object is consumed with nextNull and gives an instance whose
        // fields are both null.
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject();

            while (reader.hasNext()){
                String name = reader.peek() != JsonToken.NULL ? reader.nextName() : "";

                switch (name) {
                    case "Name":
                        string.setName(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Id":
                        string.setId(SafeJsonParsing.safeFieldString(reader));
                        break;
                    default:
                        // Keys other than "Id" and "Name" are skipped, value and all, so the
                        // reader is left on the next key.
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
        dest.writeString(this.id);
        dest.writeString(this.name);

    }

    public static final Parcelable.Creator<IdNameStringString> CREATOR = new Parcelable.Creator<IdNameStringString>() {
        public IdNameStringString createFromParcel(Parcel in) {
            return new IdNameStringString(in);
        }

        public IdNameStringString[] newArray(int size) {
            return new IdNameStringString[size];
        }
    };

    public String getId() {
        return this.id;
    }

    public String getName() {
            return this.name;
    }


    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public JSONObject toJSONObject(){
        JSONObject object = new JSONObject();
        try {
            // org.json removes a key whose value is null, so a null id or name is left out of the
            // result instead of being written as JSON null.
            object.put("Id", getId());
            object.put("Name", getName());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }

}
