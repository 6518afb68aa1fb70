/*
 * Models one content item in a package: identity, name, type, description, read time and url, plus
 * an author, a category and a list of image elements. getObject fills a new instance from a JSON
 * object. The Parcel constructor and writeToParcel carry the fields between components in one
 * shared order, which differs from NotificationContent's. Display helpers turn raw fields into UI
 * text: an author byline, a category label chosen by content type, a read-time phrase, and
 * image-driven choices of URL, text colour and display mode.
 */
package edu.alrizo.alrizo.model.daily;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;
import edu.alrizo.alrizo.fragment.content.ContentType;

import java.util.ArrayList;
import java.util.List;

public class PackageItem extends JsonObject<PackageItem> implements Parcelable
{
    public Author                   author;
    public Category                 category;
    public String                   description;
    public String                   id;
    public List<Element>            images;
    public String                   name;
    public String                   readTime;
    public String                   type;
    public String                   url;

    public PackageItem()
    {
    }

    /**
     * Reads in the order writeToParcel writes: id, image-list flag and list, category, name,
     * description, type, author, read time, url. The two methods must change together.
     */
    public PackageItem(Parcel in)
    {
        id = in.readString();

        byte hasImagesList = in.readByte();
        // Only a flag of 0x01 means a list follows; otherwise images is left null, which keeps
        // null distinct from an empty list.
        if (hasImagesList == 0x01)
        {
            images = new ArrayList<>();
            in.readList(images, Element.class.getClassLoader());
        }
        else
        {
            images = null;
        }

        category = (Category)in.readValue(Category.class.getClassLoader());
        name = in.readString();
        description = in.readString();
        type = in.readString();
        author = (Author)in.readValue(Author.class.getClassLoader());
        readTime = in.readString();
        url = in.readString();
    }

    /**
     * Returns a new instance on each call, and a JSON null gives an item with no fields set.
     * Author and Category are parsed by their own getObject from the same reader.
     */
    @Override
    public PackageItem getObject(JsonReader reader) throws Exception
    {
        PackageItem packageItem = new PackageItem();

        if (reader.peek() == JsonToken.NULL)
        {
            reader.nextNull();
            return packageItem;
        }

        reader.beginObject();
        while (reader.hasNext())
        {
            // A NULL token in key position becomes an empty key and falls through to the default
            // branch.
            String jsonElement = (reader.peek() != JsonToken.NULL) ? reader.nextName() : "";
            switch (jsonElement)
            {
                case "Author":
                    packageItem.setAuthor(new Author().getObject(reader));
                    break;
                case "Category":
                    packageItem.setCategory(new Category().getObject(reader));
                    break;
                case "Description":
                    packageItem.setDescription(SafeJsonParsing.safeFieldString(reader));
                    break;
                case "Id":
                    packageItem.setId(SafeJsonParsing.safeFieldString(reader));
                    break;
                case "Images":
                    packageItem.setImages(SafeJsonParsing.parseJsonObjectArray(Element.class, reader));
                    break;
                case "Name":
                    packageItem.setName(SafeJsonParsing.safeFieldString(reader));
                    break;
                case "ReadTime":
                    packageItem.setReadTime(SafeJsonParsing.safeFieldString(reader));
                    break;
                case "Type":
                    packageItem.setType(SafeJsonParsing.safeFieldString(reader));
                    break;
                case "Url":
                    packageItem.setUrl(SafeJsonParsing.safeFieldString(reader));
                    break;

                default: // any elements not listed above
                    // Consuming unrecognised values keeps the reader positioned on the next key.
                    reader.skipValue();
            }
        }

        reader.endObject();
        return packageItem;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The image list is written between id and category, matching where the Parcel constructor
     * reads it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(id);

        if (images == null)
        {
            dest.writeByte((byte) (0x00));
        }
        else
        {
            dest.writeByte((byte) (0x01));
            dest.writeList(images);
        }

        dest.writeValue(category);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(type);
        dest.writeValue(author);
        dest.writeString(readTime);
        dest.writeString(url);
    }

    public static final Parcelable.Creator<PackageItem> CREATOR = new Parcelable.Creator<PackageItem>()
    {
        @Override
        public PackageItem createFromParcel(Parcel in)
        {
            return new PackageItem(in);
        }

        @Override
        public PackageItem[] newArray(int size)
        {
            return new PackageItem[size];
        }
    };

    public Author getAuthor()
    {
        return this.author;
    }

    /**
     * Returns "By " followed by the author's name when an author with a non-empty name exists, and
     * the empty string otherwise. Callers can therefore display the result without null checks.
     */
    public String getAuthorForDisplay()
    {
        if (this.getAuthor() != null && this.getAuthor().getName() != null && !this.getAuthor().getName().isEmpty())
        {
            return String.format("By %s", this.getAuthor().getName());
        }

        return "";
    }

    public Category getCategory()
    {
        return this.category;
    }

    /**
     * type must be the exact name of a ContentType constant, because enum valueOf throws for
     * anything else. TIP and QUOTE get fixed labels, and every other constant falls back to the
     * category's name, which requires a category to be set.
     */
    public String getCategoryForDisplay()
    {
        ContentType contentType = ContentType.valueOf(this.getType());

        switch (contentType)
        {
            case TIP:
                return "TIP OF THE DAY";
            case QUOTE:
                return "QUOTE OF THE DAY";
            default:
                return this.getCategory().getName();
        }
    }

    public String getDescription()
    {
        return this.description;
    }

    /**
     * Returns the first image whose type is IMAGEGRADIENT and whose value is not DEFAULT, both
     * compared ignoring case, uppercased. Otherwise it returns the empty string. For example,
     * values "Default" then "dark" give "DARK".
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
                        if (!element.getValue().toUpperCase().equalsIgnoreCase("DEFAULT"))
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
     * Uses an exact, case-sensitive type match and returns the first matching image's value.
     * Returns the empty string when nothing matches or images is null.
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

    public String getReadTime()
    {
        return this.readTime;
    }

    /**
     * Parses readTime as whole minutes. "0" gives "Less than 1 min read" and "7" gives "7 min
     * read", while negative numbers fall through to the empty string.
     */
    public String getReadTimeForDisplay()
    {
        try
        {
            int readTime = Integer.parseInt(this.getReadTime());

            if (readTime == 0)
            {
                return "Less than 1 min read";
            }

            else if (readTime > 0)
            {
                return String.format("%s min read", readTime);
            }
        }
        catch (Exception e)
        {
            // just offer no read time because something went wrong with the call to parse the read time
            e.printStackTrace();
        }

        // Also reached after a failed parse, for null, "" or "2.5", once the stack trace has been
        // printed.
        return "";
    }

    public String getType()
    {
        return type;
    }

    public String getUrl()
    {
        return this.url;
    }

    public void setAuthor(Author value)
    {
        this.author = value;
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

    public void setReadTime(String readTime)
    {
        this.readTime = readTime;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setUrl(String value)
    {
        this.url = value;
    }

    /**
     * Needs both a non-empty TODAYCONTENTITEMIMAGEURL image value and a gradient colour other than
     * DEFAULT. If either lookup returns the empty string, the result is false.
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
