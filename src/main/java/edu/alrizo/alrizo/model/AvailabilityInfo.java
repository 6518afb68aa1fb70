/*
 * Holds one availability notice (title, body, image, type, priority and a few id strings) read
 * from a JSON object and passed between Android components as a Parcelable. readFromJson streams
 * the object's keys into a fresh instance, and getObject exposes that parser to the JsonObject
 * base. writeToParcel and the Parcel constructor carry the same eight fields across a process
 * boundary, and their write and read orders must match field for field.
 */
package edu.alrizo.alrizo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

public class AvailabilityInfo extends JsonObject implements Parcelable {

    /**
     * Hook for the JsonObject base; it returns a new instance built by readFromJson and leaves
     * this one untouched.
     */
    @Override
    public Object getObject(JsonReader reader) throws IOException {
        return readFromJson(reader);
    }

    private String id;

    private String applicationVersion;

    private String image;

    private String title;

    private String body;

    private String isActive;

    private String type;

    /**
     * Stays -1 when the JSON has no "Priority" key, so a missing priority can be told apart from
     * any value the server sends.
     */
    private int priority = -1;

    public AvailabilityInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
     * method without the other shifts every later value.
     */
    protected AvailabilityInfo(Parcel in) {
        this.id = in.readString();
        this.applicationVersion = in.readString();
        this.image = in.readString();
        this.title = in.readString();
        this.body = in.readString();
        this.isActive = in.readString();
        this.type = in.readString();
        this.priority = in.readInt();
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Builds a new AvailabilityInfo from the reader's current value and consumes either the whole
     * object or the single null, leaving the reader on the next token. A JSON null yields an
     * instance with all strings null and priority -1.
     */
    public AvailabilityInfo readFromJson(JsonReader r) throws IOException {
        AvailabilityInfo model = new AvailabilityInfo();
        if (r.peek() != JsonToken.NULL) {
            r.beginObject();
            while (r.hasNext()) {
                // Stays empty if the next token is NULL, which sends control to the default branch
                // where the value is skipped.
                String key = "";
                if (r.peek() != JsonToken.NULL)
                    key = r.nextName();
                switch (key) {
                    case "Id":
                        model.setId(SafeJsonParsing.safeFieldString(r));
                        break;
                    case "ApplicationVersion":
                        model.setApplicationVersion(SafeJsonParsing.safeFieldString(r));
                        break;
                    case "Image":
                        model.setImage(SafeJsonParsing.safeFieldString(r));
                        break;
                    case "Title":
                        model.setTitle(SafeJsonParsing.safeFieldString(r));
                        break;
                    case "Body":
                        model.setBody(SafeJsonParsing.safeFieldString(r));
                        break;
                    case "Priority":
                        // Read with nextInt directly rather than through SafeJsonParsing, so this
                        // key expects an integer; a value of 3 sets priority to 3.
                        model.setPriority(r.nextInt());
                        break;
                    case "IsActive":
                        model.setIsActive(SafeJsonParsing.safeFieldString(r));
                        break;
                    case "Type":
                        model.setType(SafeJsonParsing.safeFieldString(r));
                        break;
                    // Unknown keys must still be consumed, or the next nextName call would land on
                    // a value instead of a name.
                    default:
                        r.skipValue();
                        break;
                }
            }
            r.endObject();
        } else {
            // Consumes the null token so the caller's reader moves past this value.
            r.nextNull();
        }
        return model;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.applicationVersion);
        dest.writeString(this.image);
        dest.writeString(this.title);
        dest.writeString(this.body);
        dest.writeString(this.isActive);
        dest.writeString(this.type);
        dest.writeInt(this.priority);
    }

    /**
     * Android uses this to rebuild instances from a parcel; createFromParcel delegates to the
     * protected constructor above.
     */
    public static final Creator<AvailabilityInfo> CREATOR = new Creator<AvailabilityInfo>() {
        @Override
        public AvailabilityInfo createFromParcel(Parcel in) {
            return new AvailabilityInfo(in);
        }

        @Override
        public AvailabilityInfo[] newArray(int size) {
            return new AvailabilityInfo[size];
        }
    };
}
