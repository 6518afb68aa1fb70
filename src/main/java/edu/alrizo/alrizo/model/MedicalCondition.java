/*
 * Holds a condition with text fields, a nested Category and a list of Element images, read from
 * JSON and transferred as a Parcelable. getObject hands the Category value to Category.getObject
 * and the Images array to SafeJsonParsing.parseJsonObjectArray with Element as the item type.
 * getImageUrlForType then searches that list for an image of a given type. The Parcel constructor
 * and writeToParcel keep the same field order, with the nested parts written as a Parcelable and
 * as a typed list.
 */
package edu.alrizo.alrizo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;
import edu.alrizo.alrizo.model.daily.Category;
import edu.alrizo.alrizo.model.daily.Element;

import java.util.List;

public class MedicalCondition extends JsonObject implements Parcelable {

    public String id;
    public String name;
    public String description;
    public String type;
    public Category category;
    /**
     * Null when no Images key was read; getImageUrlForType handles that case.
     */
    public List<Element> images;

    public MedicalCondition() {

    }

    /**
     * The read order must match writeToParcel: four strings, then the Category parcelable loaded
     * with Category's class loader, then the Element list built with Element.CREATOR.
     */
    public MedicalCondition(Parcel in) {

        id = in.readString();
        name = in.readString();
        description = in.readString();
        type = in.readString();
        category = in.readParcelable(Category.class.getClassLoader());
        images = in.createTypedArrayList(Element.CREATOR);
    }

    public static final Creator<MedicalCondition> CREATOR = new Creator<MedicalCondition>() {

        @Override
        public MedicalCondition createFromParcel(Parcel in) {

            return new MedicalCondition(in);
        }

        @Override
        public MedicalCondition[] newArray(int size) {

            return new MedicalCondition[size];
        }
    };

    @Override
    public int describeContents() {

        return 0;
    }

    public Category getCategory() {

        return category;
    }

    public String getDescription() {

        return description;
    }

    public String getId() {

        return id;
    }

    /**
     * Returns the value of the first image whose type equals the argument, or the empty string
     * when images is null or nothing matches. For images typed A, B, A it returns the first A's
     * value. Each scanned image's type is compared with equals.
     */
    public String getImageUrlForType(String type) {

        String url = "";

        if (getImages() != null) {

            for (Element image : getImages()) {

                if (image.getType().equals(type)) {

                    url = image.getValue();

                    break;
                }
            }
        }

        return url;
    }

    public List<Element> getImages() {

        return images;
    }

    public String getName() {

        return name;
    }

    public String getType() {

        return type;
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

    public void setType(String cType) {

        this.type = cType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(type);
        // writeParcelable records the class name so that readParcelable in the constructor can
        // rebuild the Category.
        dest.writeParcelable(category, flags);
        // Pairs with createTypedArrayList(Element.CREATOR) in the Parcel constructor.
        dest.writeTypedList(images);
    }

    /**
     * Returns a new condition on each call, and a JSON null is consumed and yields an instance
     * with every field null. Images and Category are parsed by other readers, which must leave the
     * stream just past their value so the loop can continue.
     */
    @Override
    public MedicalCondition getObject(JsonReader reader) throws Exception {

        MedicalCondition condition = new MedicalCondition();

        if (reader.peek() != JsonToken.NULL) {

            reader.beginObject();

            while (reader.hasNext()) {

                String field = reader.peek() != JsonToken.NULL ? reader.nextName() : "";

                switch (field) {

                    case "Images":
                        condition.setImages(SafeJsonParsing.parseJsonObjectArray(Element.class, reader));
                        break;

                    case "Description":
                        condition.setDescription(SafeJsonParsing.safeFieldString(reader));
                        break;

                    case "Id":
                        condition.setId(SafeJsonParsing.safeFieldString(reader));
                        break;

                    case "Name":
                        condition.setName(SafeJsonParsing.safeFieldString(reader));
                        break;

                    case "Type":
                        condition.setType(SafeJsonParsing.safeFieldString(reader));
                        break;

                    case "Category":
                        // The new Category serves only as a parser; the object its getObject
                        // returns is what gets stored.
                        condition.setCategory(new Category().getObject(reader));
                        break;

                    default:
                        reader.skipValue();
                }
            }

            reader.endObject();

        } else {

            reader.nextNull();
        }

        return condition;
    }
}
