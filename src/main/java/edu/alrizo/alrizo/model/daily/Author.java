/*
 * An author record with a name and a photo string, built by getObject from a JSON object and
 * written to and read from a Parcel. The Parcel constructor reads the two strings in the same
 * order writeToParcel writes them, name then photo.
 */
package edu.alrizo.alrizo.model.daily;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

public class Author extends JsonObject<Author> implements Parcelable {

    /**
     * Lets the Parcelable framework rebuild an Author through the Parcel constructor and create
     * arrays of them.
     */
    public static final Creator<Author> CREATOR = new Creator<Author>() {

        @Override
        public Author createFromParcel(Parcel source) {
            return new Author(source);
        }

        @Override
        public Author[] newArray(int size) {
            return new Author[size];
        }
    };

    public String name;
    public String photo;

    public Author() {
    }

    public Author(Parcel in) {
        name = in.readString();
        photo = in.readString();
    }

    /**
     * Acts as a factory: it returns a new Author rather than filling this one. A JSON null yields
     * an Author with both fields null, and keys other than Name and Photo are passed to skipValue
     * so the reader stays on the next name. Any other value token makes nextNull throw.
     */
    @Override
    public Author getObject(JsonReader reader) throws Exception {
        Author author = new Author();
        if (reader.peek() != JsonToken.NULL && reader.peek() == JsonToken.BEGIN_OBJECT) {
            reader.beginObject();
            while (reader.hasNext()) {
                JsonToken token = reader.peek();
                String name = "";
                if (token != JsonToken.NULL) {
                    name = reader.nextName();
                }
                switch (name) {
                    case "Name":
                        author.setName(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Photo":
                        author.setPhoto(SafeJsonParsing.safeFieldString(reader));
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
        return author;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.photo);
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
