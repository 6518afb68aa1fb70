/*
 * A content category of id, type and name, parsed from JSON by getObject and written to and read
 * from a Parcel. FavoritesPage reads one from its Category key and maps its id to a localized
 * label in getCategoryText.
 */
package edu.alrizo.alrizo.model.daily;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

/**
 * Category for daily content
 */

public class Category extends JsonObject<Category> implements Parcelable {

    /**
     * Required by Parcelable; createFromParcel delegates to the Parcel constructor.
     */
    public static final Creator<Category> CREATOR = new Creator<Category>() {

        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    public String id;
    public String type;
    public String name;

    public Category() {
    }

    /**
     * Reads id, type and name in exactly the order writeToParcel writes them; reordering only one
     * side would shift every string into the wrong field.
     */
    public Category(Parcel in) {
        id = in.readString();
        type = in.readString();
        name = in.readString();
    }

    /**
     * Returns a fresh Category rather than filling this instance, so callers write new
     * Category().getObject(reader). For a JSON null all three fields stay null, and any token
     * other than an object or null makes nextNull throw. Keys other than Id, Type and Name are
     * skipped, so the next nextName call lands on a name.
     */
    @Override
    public Category getObject(JsonReader reader) throws Exception {
        Category category = new Category();
        if (reader.peek() != JsonToken.NULL && reader.peek() == JsonToken.BEGIN_OBJECT) {
            reader.beginObject();
            while (reader.hasNext()) {
                JsonToken token = reader.peek();
                String name = "";
                if (token != JsonToken.NULL) {
                    name = reader.nextName();
                }
                switch (name) {
                    case "Id":
                        category.setId(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Type":
                        category.setType(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Name":
                        category.setName(SafeJsonParsing.safeFieldString(reader));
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
        return category;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.type);
        dest.writeString(this.name);
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }
}
