/*
 * Parses an identifier, an id plus its type, out of JSON without letting malformed input
 * propagate, and carries it in a Parcel. readFromJson accepts an object, a null or any other
 * token, and catches every exception itself, which is why getObject declares no IOException.
 * readStringOrSkip feeds both fields, turning strings and numbers into text and dropping every
 * other kind of value.
 */
package edu.alrizo.library.model.patient;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

import edu.alrizo.library.model.JsonObject;

public class AppointmentIdentifier extends JsonObject implements Parcelable {
    private String id;
    private String type;

    @Override
    public Object getObject(JsonReader jsonReader) {
        return readFromJson(jsonReader);
    }

    protected AppointmentIdentifier(Parcel in) {
        this.id = in.readString();
        this.type = in.readString();
    }

    public static final Creator<AppointmentIdentifier> CREATOR = new Creator<AppointmentIdentifier>() {
        public AppointmentIdentifier createFromParcel(Parcel parcel) {
            return new AppointmentIdentifier(parcel);
        }

        public AppointmentIdentifier[] newArray(int size) {
            return new AppointmentIdentifier[size];
        }
    };

    public AppointmentIdentifier() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * On a parse error partway through, the stack trace is printed and the instance is returned
     * with whatever fields were set before the failure. The reader may then be left inside the
     * object.
     */
    public AppointmentIdentifier readFromJson(JsonReader reader) {
        AppointmentIdentifier appointmentIdentifier = new AppointmentIdentifier();
        try{
            if (reader.peek() != JsonToken.NULL) {
                if(reader.peek() == JsonToken.BEGIN_OBJECT){
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String name = reader.peek() != JsonToken.NULL ? reader.nextName() : "";
                        switch (name) {
                            case "Id":
                                // A null or non-string value is skipped and leaves the field null.
                                appointmentIdentifier.setId(readStringOrSkip(reader));
                                break;
                            case "Type":
                                appointmentIdentifier.setType(readStringOrSkip(reader));
                                break;
                            default:
                                reader.skipValue();
                                break;
                        }
                    }
                    reader.endObject();
                }else{
                    // A non-object value, such as an array or a bare string, is consumed and an
                    // empty identifier is returned.
                    reader.skipValue();
                }

            } else {
                reader.skipValue();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return appointmentIdentifier;
    }

    /**
     * Consumes exactly one value in every branch. A number token comes back in its text form, so
     * {"Id": 42} gives "42"; true, null, arrays and objects are skipped and give null.
     */
    private static String readStringOrSkip(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        if (token == JsonToken.STRING || token == JsonToken.NUMBER) {
            return reader.nextString();
        }
        reader.skipValue();
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.type);
    }
}
