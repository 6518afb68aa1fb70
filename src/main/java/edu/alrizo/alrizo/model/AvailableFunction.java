/*
 * Describes a function offered at a site, with its id, name, site details, an active flag string
 * and a list of AvailableSystem entries, parsed from a JSON object and sent between Android
 * components as a Parcelable. readFromJson streams keys into a new instance and hands the
 * "Systems" array to SafeJsonParsing.parseJsonObjectArray. getObject exposes that parser to the
 * JsonObject base. The parcel write and read orders must match each other, and both differ from
 * the JSON key order.
 */
package edu.alrizo.alrizo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.List;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

public class AvailableFunction extends JsonObject implements Parcelable {
    /**
     * Returns a fresh instance from readFromJson rather than filling this one; it declares
     * Exception to match readFromJson.
     */
    @Override
    public Object getObject(JsonReader reader) throws Exception {
        return readFromJson(reader);
    }

    private String id;
    private String siteId;
    private String siteName;
    private String name;
    private List<AvailableSystem> systems;
    private String isActive;

    public AvailableFunction() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // systems are not parcelled
    protected AvailableFunction(Parcel in) {
        // Order siteId, siteName, id, name, isActive must match writeToParcel exactly; after
        // unparcelling, getSystems returns null.
        this.siteId = in.readString();
        this.siteName = in.readString();
        this.id = in.readString();
        this.name = in.readString();
        this.isActive = in.readString();
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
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

    public List<AvailableSystem> getSystems() {
        return systems;
    }

    public void setSystems(List<AvailableSystem> systems) {
        this.systems = systems;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    /**
     * Produces a new AvailableFunction from the reader's current value; on a JSON null it consumes
     * the null and returns an instance whose fields are all null.
     */
    public AvailableFunction readFromJson(JsonReader r) throws Exception {
        AvailableFunction model = new AvailableFunction();
        if (r.peek() != JsonToken.NULL) {
            r.beginObject();
            while (r.hasNext()) {
                // An empty key falls through to the default branch, which skips the value.
                String key = "";
                if (r.peek() != JsonToken.NULL)
                    key = r.nextName();
                switch (key) {
                    case "SiteId":
                        model.setSiteId(SafeJsonParsing.safeFieldString(r));
                        break;
                    case "SiteName":
                        model.setSiteName(SafeJsonParsing.safeFieldString(r));
                        break;
                    case "Id":
                        model.setId(SafeJsonParsing.safeFieldString(r));
                        break;
                    case "Name":
                        model.setName(SafeJsonParsing.safeFieldString(r));
                        break;
                    case "Systems":
                        // The array goes to the shared helper with AvailableSystem.class as the
                        // element type, and the result replaces any earlier list if the key
                        // repeats.
                        model.setSystems(SafeJsonParsing.parseJsonObjectArray(AvailableSystem.class, r));
                        break;
                    case "IsActive":
                        model.setIsActive(SafeJsonParsing.safeFieldString(r));
                        break;
                    // Unrecognised keys are skipped so the reader stays aligned on the object's
                    // next name.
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
        // Write order must stay in step with the Parcel constructor; the systems list is left out
        // here as well.
        dest.writeString(this.siteId);
        dest.writeString(this.siteName);
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.isActive);
    }

    public static final Creator<AvailableFunction> CREATOR = new Creator<AvailableFunction>() {
        @Override
        public AvailableFunction createFromParcel(Parcel in) {
            return new AvailableFunction(in);
        }

        @Override
        public AvailableFunction[] newArray(int size) {
            return new AvailableFunction[size];
        }
    };
}
