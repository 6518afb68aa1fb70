/*
 * A page of daily content (id, type, name, description, read time, image elements, timestamp,
 * author and category) parsed from JSON by getObject, carried as a Parcelable or Serializable, and
 * queried for a localized category label and an image value. getObject hands the Category and
 * Author keys to those classes' own parsers and the Images array to parseJsonObjectArray with
 * Element. getImageUrl maps a listing kind onto one of Element's type constants, and
 * getImageUrlForType scans images for the first element of that type. Parcel reads and writes must
 * keep one shared field order.
 */
package edu.alrizo.alrizo.model.daily;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import com.alrizo.patient.R;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Details of a Page.
 */

public class FavoritesPage extends JsonObject<FavoritesPage> implements Parcelable, Serializable {

    /**
     * Parcelable factory delegating to the Parcel constructor.
     */
    public static final Creator<FavoritesPage> CREATOR = new Creator<FavoritesPage>() {
        @Override
        public FavoritesPage createFromParcel(Parcel source) {
            return new FavoritesPage(source);
        }

        @Override
        public FavoritesPage[] newArray(int size) {
            return new FavoritesPage[size];
        }
    };

    public String id;
    public String type;
    public String name;
    public String description;
    public String readTime;
    public List<Element> images;
    public String timestamp;
    public Author author;
    public Category category;

    public FavoritesPage() {
    }

    /**
     * Reads in writeToParcel order. The images list sits behind a presence byte, 1 for a list and
     * 0 for null, so null and empty stay distinct. Category and author come back through
     * readValue, which returns null when writeValue was given null.
     */
    public FavoritesPage(Parcel in) {
        id = in.readString();
        type = in.readString();
        name = in.readString();
        description = in.readString();
        readTime = in.readString();
        boolean listExist = in.readByte() == 1;
        if (listExist) {
            images = new ArrayList<>();
            in.readList(images, Element.class.getClassLoader());
        } else {
            images = null;
        }
        timestamp = in.readString();
        category = (Category) in.readValue(Category.class.getClassLoader());
        author = (Author) in.readValue(Author.class.getClassLoader());
    }

    /**
     * Returns a new FavoritesPage rather than filling this one. A JSON null gives a page with
     * every field null, and any token other than an object or null makes nextNull throw.
     */
    @Override
    public FavoritesPage getObject(JsonReader reader) throws Exception {
        FavoritesPage favoritesPage = new FavoritesPage();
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
                        favoritesPage.setId(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Type":
                        favoritesPage.setType(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Name":
                        favoritesPage.setName(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Description":
                        favoritesPage.setDescription(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "ReadTime":
                        favoritesPage.setReadTime(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Images":
                        favoritesPage.setImages(SafeJsonParsing.parseJsonObjectArray(Element.class, reader));
                        break;
                    case "Category":
                        favoritesPage.setCategory(new Category().getObject(reader));
                        break;
                    case "Timestamp":
                        favoritesPage.setTimestamp(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Author":
                        favoritesPage.setAuthor(new Author().getObject(reader));
                        break;
                    // Skips the whole value of any other key so the next pass starts on a name.
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
        } else {
            reader.nextNull();
        }
        return favoritesPage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes category before author, while the fields are declared the other way round; the Parcel
     * constructor reads them in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.type);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.readTime);
        if (images != null) {
            dest.writeByte((byte) 1);
            dest.writeList(images);
        } else {
            dest.writeByte((byte) 0);
        }
        dest.writeString(this.timestamp);
        dest.writeValue(this.category);
        dest.writeValue(this.author);
    }

    public Author getAuthor() {
        return author;
    }

    // Size of this page in bytes when written with Java serialization
    public int getByteCount() {
        // Serializes the whole object graph into memory only to count its bytes, so the cost grows
        // with the size of the page.
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(this);
            oos.flush();
            oos.close();
            byte[] buffer = bos.toByteArray();
            return buffer.length;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception during serialization is printed and the result falls back to 0. A
        // successful write is never 0 bytes, because ObjectOutputStream writes a stream header, so
        // 0 signals failure.
        return 0;
    }

    public Category getCategory() {
        return category;
    }

    /**
     * Returns "" when context or category is null. Known ids map to localized string resources;
     * for example, an id of "fitness" returns R.string.daily_category_fitness, while an unknown id
     * returns the category's own name, which may be null.
     */
    public String getCategoryText(Context context) {
        if(context == null || getCategory()==null){
            return "";
        }
        switch (getCategory().getId()) {
            case "stayinghealthy":
                return context.getString(R.string.daily_category_stayinghealthy);
            case "fitness":
                return context.getString(R.string.daily_category_fitness);
            case "weightloss":
                return context.getString(R.string.daily_category_weightloss);
            case "healthyeating":
                return context.getString(R.string.daily_category_healthy_eating);
            case "stress":
                return context.getString(R.string.daily_category_stress);
            case "news":
                return context.getString(R.string.daily_category_news);
            case "recipes":
                return context.getString(R.string.daily_category_recipes);
            default:
                return getCategory().getName();
        }
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    /**
     * Uppercases with Locale.ROOT so the match does not depend on the device language; "page"
     * becomes "PAGE" and selects TYPE_ITEM_IMAGE_URL. INFOGRAPHIC and QUOTE share the infographic
     * image. An unmatched kind, or a null one whose toUpperCase throws inside the try, yields "".
     */
    public String getImageUrl(final String listingType) {
        try {
            switch (listingType.toUpperCase(Locale.ROOT)) {
                case "LIST":
                    return getImageUrlForType(Element.TYPE_LIST_IMAGE_URL);
                case "PAGE":
                    return getImageUrlForType(Element.TYPE_ITEM_IMAGE_URL);
                case "INFOGRAPHIC":
                case "QUOTE":
                    return getImageUrlForType(Element.TYPE_INFOGRAPHIC);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the value of the first element, in list order, whose type equals the given one.
     * Returns "" when images is null or nothing matches, so callers cannot tell a missing image
     * from an empty value.
     */
    public String getImageUrlForType(String type) {
        if (getImages() != null)
            for (Element element : getImages()) {
                if (element.getType().equals(type)) {
                    return element.getValue();
                }
            }
        return "";
    }

    public List<Element> getImages() {
        return images;
    }

    public String getName() {
        return name;
    }

    public String getReadTime() {
        return readTime;
    }


    public String getShareUrl() {
        return "http://www.health-portal.example";
    }


    public String getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImages(List<Element> images) {
        this.images = images;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReadTime(String readTime) {
        this.readTime = readTime;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }
}
