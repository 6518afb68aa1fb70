/*
 * Reads a person's five strings (Id, Name, DisplayName, SiteId, SiteName) from a JsonReader,
 * writes them back as a JSONObject with the same keys, and copies them through a Parcel. getObject
 * forwards to parseFromReader, which builds a new person from the reader without touching the
 * instance it is called on. A toJson result fed back through a reader therefore gives the same
 * five values.
 */
package edu.alrizo.alrizo.model.patient;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import org.json.JSONObject;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

/**
 * Sender or recipient of a message or letter, read from JSON, written back by toJson and passed
 * as a Parcelable. The Parcel constructor reads fields in the order writeToParcel writes them.
 */
public class MessagePerson extends JsonObject<MessagePerson> implements Parcelable {

    private String id;

    private String name;

    private String displayName;

    private String siteId;

    private String siteName;

    public MessagePerson() {
        super();
    }

    protected MessagePerson(Parcel in) {
        id = in.readString();
        name = in.readString();
        displayName = in.readString();
        siteId = in.readString();
        siteName = in.readString();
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

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public static final Creator<MessagePerson> CREATOR = new Creator<MessagePerson>() {
        @Override
        public MessagePerson createFromParcel(Parcel in) {
            return new MessagePerson(in);
        }

        @Override
        public MessagePerson[] newArray(int size) {
            return new MessagePerson[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the order the Parcel constructor reads: id, name, displayName, siteId,
        // siteName.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(displayName);
        dest.writeString(siteId);
        dest.writeString(siteName);
    }

    /**
     * Uses the same key names that parseFromReader matches. JSONObject.put with a null value
     * removes the key, so null fields are left out of the result rather than written as JSON null.
     */
    public JSONObject toJson() {
        JSONObject j = new JSONObject();

        try {
            j.put("Id", this.getId());
            j.put("Name", this.getName());
            j.put("DisplayName", this.getDisplayName());
            j.put("SiteId", this.getSiteId());
            j.put("SiteName", this.getSiteName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return j;
    }

    public MessagePerson parseFromReader(JsonReader reader) throws Exception {
        MessagePerson person = new MessagePerson();
        // A JSON null is consumed with nextNull and gives a person with all five fields null.
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject();
            while (reader.hasNext()) {
                // {"Id":"12","SiteName":"North","Role":"MD"} sets id and siteName, skips Role, and
                // leaves the other three fields null.
                String name = (reader.peek() != JsonToken.NULL) ? reader.nextName() : "";
                switch (name) {
                    case "Id":
                        person.setId(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Name":
                        person.setName(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "DisplayName":
                        person.setDisplayName(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "SiteId":
                        person.setSiteId(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "SiteName":
                        person.setSiteName(SafeJsonParsing.safeFieldString(reader));
                        break;
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();
        } else {
            reader.nextNull();
        }
        return person;
    }

    @Override
    public MessagePerson getObject(JsonReader reader) throws Exception {
        // Both entry points share one parse, so a key added in parseFromReader is also seen
        // through getObject.
        return parseFromReader(reader);
    }
}
