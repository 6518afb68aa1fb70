/*
 * Holds a system's id, name and description, read from a JSON object and passed between Android
 * components as a Parcelable. AvailableFunction builds lists of these from its "Systems" key.
 * readFromJson fills a new instance, getObject exposes it to the JsonObject base, and the parcel
 * form carries the three strings in id, name, description order.
 */
package edu.alrizo.alrizo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

public class AvailableSystem extends JsonObject implements Parcelable {
    @Override
    public Object getObject(JsonReader reader) throws IOException {
        return readFromJson(reader);
    }

    private String id;
    private String name;
    private String description;

    public AvailableSystem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads id, name, description in the same order writeToParcel writes them; changing one method
     * alone misassigns the values.
     */
    protected AvailableSystem(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.description = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns a new AvailableSystem built from the current reader value; a JSON null is consumed
     * and gives an instance with all three fields null. Keys other than Id, Name and Description
     * are skipped so the reader stays on the object's next name, and a repeated key keeps its
     * later value.
     */
    public AvailableSystem readFromJson(JsonReader r) throws IOException {
        AvailableSystem model = new AvailableSystem();
        if (r.peek() != JsonToken.NULL) {
            r.beginObject();
            while (r.hasNext()) {
                String key = "";
                if (r.peek() != JsonToken.NULL)
                    key = r.nextName();
                switch (key) {
                    case "Id":
                        model.setId(SafeJsonParsing.safeFieldString(r));
                        break;
                    case "Name":
                        model.setName(SafeJsonParsing.safeFieldString(r));
                        break;
                    case "Description":
                        model.setDescription(SafeJsonParsing.safeFieldString(r));
                        break;
                    default:
                        r.skipValue();
                        break;
                }
            }
            r.endObject();
        } else {
            r.nextNull();
        }
        return model;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
    }

    public static final Creator<AvailableSystem> CREATOR = new Creator<AvailableSystem>() {
        @Override
        public AvailableSystem createFromParcel(Parcel in) {
            return new AvailableSystem(in);
        }

        @Override
        public AvailableSystem[] newArray(int size) {
            return new AvailableSystem[size];
        }
    };
}
