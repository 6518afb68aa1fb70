/*
 * Models one notification entry read from JSON: an id, name, type, description, a category and a
 * list of image elements. getObject builds a fresh instance from a JsonReader that is positioned
 * on an object or on null. The Parcel constructor and writeToParcel move the same fields between
 * components in one fixed order. The image list also drives display choices: getImageUrlForType
 * and getDesiredTextColor search it, and shouldUseNonDefaultDisplay combines both results.
 */
package edu.alrizo.alrizo.model.daily;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NotificationContent extends JsonObject<NotificationContent> implements Parcelable, Serializable
{
    public Category category;
    public List<Element> images;
    public String description;
    public String id;
    public String name;
    public String type;

    public NotificationContent()
    {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: id, category, description,
     * name, type, then the list flag. Changing either side alone misaligns every later read.
     */
    public NotificationContent(Parcel in)
    {
        id = in.readString();
        category = (Category)in.readValue(Category.class.getClassLoader());
        description = in.readString();
        name = in.readString();
        type = in.readString();

        // A flag byte of 0x01 precedes a written list, and any other value restores null. A null
        // list and an empty list therefore stay distinct after a round trip.
        byte hasImagesList = in.readByte();
        if (hasImagesList == 0x01)
        {
            images = new ArrayList<>();
            in.readList(images, Element.class.getClassLoader());
        }
        else
        {
            images = null;
        }
    }

    /**
     * Always returns a new object rather than filling this one. A JSON null gives an instance with
     * every field unset, and keys are matched case-sensitively.
     */
    @Override
    public NotificationContent getObject(JsonReader reader) throws Exception
    {
        NotificationContent notificationContent = new NotificationContent();

        if (reader.peek() == JsonToken.NULL)
        {
            reader.nextNull();
            return notificationContent;
        }

        reader.beginObject();
        while (reader.hasNext())
        {
            // If the peeked token is NULL the key becomes the empty string, which no case matches,
            // so the default branch consumes it.
            String jsonElement = (reader.peek() != JsonToken.NULL) ? reader.nextName() : "";
            switch (jsonElement)
            {
                case "Category":
                    notificationContent.setCategory(new Category().getObject(reader));
                    break;
                case "Description":
                    notificationContent.setDescription(SafeJsonParsing.safeFieldString(reader));
                    break;
                case "Id":
                    notificationContent.setId(SafeJsonParsing.safeFieldString(reader));
                    break;
                case "Images":
                    notificationContent.setImages(SafeJsonParsing.parseJsonObjectArray(Element.class, reader));
                    break;
                case "Name":
                    notificationContent.setName(SafeJsonParsing.safeFieldString(reader));
                    break;
                case "Type":
                    notificationContent.setType(SafeJsonParsing.safeFieldString(reader));
                    break;
                default: // any elements not listed above
                    // Skipping unrecognised values keeps the reader aligned, so the next hasNext
                    // and nextName see the following key.
                    reader.skipValue();
            }
        }

        // endObject must follow the loop so that the caller's reader resumes after this object's
        // closing brace.
        reader.endObject();
        return notificationContent;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(id);
        dest.writeValue(category);
        dest.writeString(description);
        dest.writeString(name);
        dest.writeString(type);

        // Writes the same presence flag that the Parcel constructor checks before it reads the
        // list.
        if (images == null)
        {
            dest.writeByte((byte) (0x00));
        }
        else
        {
            dest.writeByte((byte) (0x01));
            dest.writeList(images);
        }
    }

    public static final Parcelable.Creator<NotificationContent> CREATOR = new Parcelable.Creator<NotificationContent>()
    {
        @Override
        public NotificationContent createFromParcel(Parcel in)
        {
            return new NotificationContent(in);
        }

        @Override
        public NotificationContent[] newArray(int size)
        {
            return new NotificationContent[size];
        }
    };

    public Category getCategory()
    {
        return this.category;
    }
    
    public String getDescription()
    {
        return this.description;
    }
    
    /**
     * Scans images in order for a type equal to IMAGEGRADIENT, ignoring case, and returns the
     * first value that is not DEFAULT in any case, uppercased. For values "default" then "light"
     * the result is "LIGHT". With no images or no such element it returns the empty string.
     */
    public String getDesiredTextColor()
    {
        if (this.getImages() != null)
        {
            for (Element element : this.getImages())
            {
                if (element.getType().equalsIgnoreCase("IMAGEGRADIENT"))
                {
                    if (element.getType().equalsIgnoreCase("IMAGEGRADIENT"))
                    {
                        if ( !element.getValue().toUpperCase().equalsIgnoreCase("DEFAULT") )
                        {
                            return element.getValue().toUpperCase();
                        }
                    }
                }
            }
        }
        
        return "";
    }
    
    public String getId()
    {
        return this.id;
    }
    
    /**
     * Unlike the colour lookup, this type match is exact and case-sensitive. The first matching
     * element's value wins, and no match or a null image list gives the empty string.
     */
    public String getImageUrlForType(String typeValue)
    {
        if (this.getImages() != null)
        {
            for (Element element : this.getImages())
            {
                if (element.getType().equals(typeValue))
                {
                    return element.getValue();
                }
            }
        }
        
        return "";
    }
    
    public List<Element> getImages()
    {
        return this.images;
    }
    
    public String getName()
    {
        return this.name;
    }
    
    public String getType()
    {
        return this.type;
    }
    
    public void setCategory(Category category)
    {
        this.category = category;
    }
    
    public void setDescription(String description)
    {
        this.description = description;
    }
    
    public void setId(String id)
    {
        this.id = id;
    }
    
    public void setImages(List<Element> images)
    {
        this.images = images;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public void setType(String type)
    {
        this.type = type;
    }
    
    /**
     * True only when there is both a TODAYCONTENTITEMIMAGEURL image with a non-empty value and a
     * gradient colour other than DEFAULT. Missing either gives false, for instance a colour
     * element whose value is "Default".
     */
    public boolean shouldUseNonDefaultDisplay()
    {
        String imageUrl = this.getImageUrlForType("TODAYCONTENTITEMIMAGEURL");
        String desiredTextColor = this.getDesiredTextColor();

        if (imageUrl.isEmpty())
        {
            return false;
        }
        
        if (desiredTextColor.isEmpty())
        {
            return false;
        }
        
        return true;
    }
}
