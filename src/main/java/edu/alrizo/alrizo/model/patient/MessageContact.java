/*
 * Represents a messaging contact or a folder of contacts, parsed from a JSON object and passed
 * between components as a Parcelable. parseFromReader fills a new instance, mapping the JSON Id
 * key onto contactId. The Parcel constructor mirrors writeToParcel field by field and rebuilds the
 * children list recursively with this class's own class loader. equals and hashCode both rest on
 * name alone, so sets and maps of contacts treat same-named contacts as one.
 */
package edu.alrizo.alrizo.model.patient;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

public class MessageContact extends JsonObject implements Parcelable {

    private String siteId;

    private String siteName;

    private String locationId;

    private String locationName;

    private String contactId;

    private String name;

    private String displayName;

    private String type;

    /**
     * isRecentContact and isSelected have setters but no getters here; they are read from JSON and
     * carried through parcels.
     */
    private boolean isRecentContact;

    private boolean isSelected;

    private String systemId;

    private boolean isFolder;

    /**
     * No JSON key or accessor in this class fills children; only the Parcel constructor sets it,
     * and it is null unless a list was written.
     */
    private List<MessageContact> children;

    public MessageContact() {
        super();
    }

    /**
     * Reads in writeToParcel's order; each boolean is one byte, true when non-zero.
     */
    protected MessageContact(Parcel in) {
        siteId = in.readString();
        siteName = in.readString();
        locationId = in.readString();
        locationName = in.readString();
        contactId = in.readString();
        name = in.readString();
        displayName = in.readString();
        type = in.readString();
        isRecentContact = in.readByte() != 0;
        isSelected = in.readByte() != 0;
        systemId = in.readString();
        isFolder = in.readByte() != 0;

        // Presence byte: 0x01 means a child list follows, otherwise children stays null.
        if(in.readByte() == 0x01) {
            children = new ArrayList<>();
            // Passing MessageContact's class loader lets each child be rebuilt through CREATOR, so
            // nested folders unpack at any depth.
            in.readList(children, MessageContact.class.getClassLoader());
        } else {
            children = null;
        }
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

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRecentContact(boolean recentContact) {
        isRecentContact = recentContact;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public boolean isFolder() {
        return isFolder;
    }

    public void setFolder(boolean folder) {
        isFolder = folder;
    }

    @Override
    public int hashCode() {
        // Matches equals: a named contact hashes by name, so two contacts named "Lab" get the same
        // hash, while an unnamed one falls back to its identity hash since it equals only itself.
        return name != null ? name.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof MessageContact)) return false;

        MessageContact objContact = (MessageContact) obj;
        // Equality depends only on name; a contact with a null name equals only itself, and
        // contacts at different sites with the same name are equal.
        return name != null ? name.equals(objContact.getName()) : this == objContact;
    }

    public static final Creator<MessageContact> CREATOR = new Creator<MessageContact>() {
        @Override
        public MessageContact createFromParcel(Parcel in) {
            return new MessageContact(in);
        }

        @Override
        public MessageContact[] newArray(int size) {
            return new MessageContact[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the layout the Parcel constructor reads back; reorder both together.
        dest.writeString(siteId);
        dest.writeString(siteName);
        dest.writeString(locationId);
        dest.writeString(locationName);
        dest.writeString(contactId);
        dest.writeString(name);
        dest.writeString(displayName);
        dest.writeString(type);
        dest.writeByte((byte) (isRecentContact ? 0x01 : 0x00));
        dest.writeByte((byte) (isSelected ? 0x01 : 0x00));
        dest.writeString(systemId);
        dest.writeByte((byte) (isFolder ? 0x01 : 0x00));
        // A null list writes 0x00 so it reads back as null rather than empty.
        if (children == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(children);
        }
    }

    public MessageContact parseFromReader(JsonReader reader) throws IOException {
        // Returns a new contact rather than filling this one; a JSON null is consumed and yields
        // an instance at defaults, and unlisted keys are skipped.
        MessageContact contact = new MessageContact();
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject();
            while (reader.hasNext()) {
                // A name that peeks as NULL becomes "" and is skipped by the default branch.
                String name = (reader.peek() != JsonToken.NULL) ? reader.nextName() : "";
                switch (name) {
                    case "Id":
                        // The JSON Id becomes contactId; there is no separate id field.
                        contact.setContactId(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Name":
                        contact.setName(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "DisplayName":
                        contact.setDisplayName(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Type":
                        contact.setType(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "SiteId":
                        contact.setSiteId(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "SiteName":
                        contact.setSiteName(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "LocationId":
                        contact.setLocationId(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "LocationName":
                        contact.setLocationName(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "SystemId":
                        contact.setSystemId(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "IsSelected":
                        // The three flags use nextBoolean, which throws on a JSON null or
                        // non-boolean value.
                        contact.setSelected(reader.nextBoolean());
                        break;
                    case "IsRecentContact":
                        contact.setRecentContact(reader.nextBoolean());
                        break;
                    case "IsFolder":
                        contact.setFolder(reader.nextBoolean());
                        break;
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();
        } else {
            reader.nextNull();
        }
        return contact;
    }

    @Override
    public Object getObject(JsonReader reader) throws IOException {
        // Delegates to parseFromReader and returns its new object.
        return parseFromReader(reader);
    }
}
