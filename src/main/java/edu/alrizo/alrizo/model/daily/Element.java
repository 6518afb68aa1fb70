/*
 * A typed name and value pair parsed from a JSON object and written to and read from a Parcel.
 * FavoritesPage keeps a list of these as images, picks one by comparing its type against the TYPE_
 * constants declared here, and returns its value.
 */
package edu.alrizo.alrizo.model.daily;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

public class Element extends JsonObject<Element> implements Parcelable{

    /**
     * These values are matched exactly, and case-sensitively, against type by
     * FavoritesPage.getImageUrlForType. The list one is chosen for LIST listings, the item one for
     * PAGE, and the infographic one for both INFOGRAPHIC and QUOTE.
     */
    public static final String TYPE_LIST_IMAGE_URL = "DAILYCONTENTLISTIMAGEURL";
    public static final String TYPE_ITEM_IMAGE_URL = "DAILYCONTENTITEMIMAGEURL";
    public static final String TYPE_INFOGRAPHIC = "INFOGRAPHIC";

    public static final Creator<Element> CREATOR = new Creator<Element>() {
        @Override
        public Element createFromParcel(Parcel source) {
            return new Element(source);
        }

        @Override
        public Element[] newArray(int size) {
            return new Element[size];
        }
    };

    public String type;
    public String value;

    public Element() {
    }

    /**
     * Reads type then value, the order writeToParcel uses.
     */
    public Element(Parcel in) {
        type = in.readString();
        value = in.readString();
    }

    /**
     * Returns a new Element. A JSON null yields one with type and value null, and keys other than
     * Type and Value are skipped so the reader stays aligned.
     */
    @Override
    public Element getObject(JsonReader reader) throws Exception {
        Element element = new Element();
        if (reader.peek() != JsonToken.NULL && reader.peek() == JsonToken.BEGIN_OBJECT) {
            reader.beginObject();
            while (reader.hasNext()) {
                JsonToken token = reader.peek();
                String name = "";
                if (token != JsonToken.NULL) {
                    name = reader.nextName();
                }
                switch (name) {
                    case "Type":
                        element.setType(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Value":
                        element.setValue(SafeJsonParsing.safeFieldString(reader));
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
        return element;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.value);
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
