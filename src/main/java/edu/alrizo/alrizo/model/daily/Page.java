/*
 * Models a full content page parsed from JSON. It holds identity, type, date, read time, liked and
 * saved flags, an author, interests, category and subcategory lists, sources, and two element
 * lists: one for body content and one for images. getObject builds a fresh Page from a JsonReader.
 * The Parcel constructor and writeToParcel carry every field in one shared order, with a flag byte
 * before each list. Lookup helpers search content elements by type to produce HTML, search image
 * elements to pick URLs and a text colour, and map the first category to a localized label through
 * a Context.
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
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Page extends JsonObject<Page> implements Parcelable
{
    public Author author;
    public List<Category> categories;
    public ContentInterest contentInterest;
    public String date;
    /**
     * Content elements, searched by getContentElementForType and getAllContentElementForType. The
     * images field holds the separate image elements, which getImageUrlForType searches.
     */
    public List<Element> elements;
    public String id;
    public String imageId;
    public List<Element> images;
    /**
     * Set from the JSON keys IsLiked and IsSaved, and parcelled as single bytes.
     */
    public boolean liked;
    public String readTime;
    public boolean saved;
    public List<Source> sources;
    public List<Category> subcategories;
    public String type;

    public Page()
    {
    }

    /**
     * Field order here must mirror writeToParcel exactly: id, type, elements, categories,
     * subcategories, sources, interest, read time, images, image id, liked, saved, date, author.
     */
    public Page( Parcel in )
    {
        id = in.readString();
        type = in.readString();

        // Each list is preceded by a flag byte. 0x01 means a list follows, and anything else
        // leaves the field null, so null and empty lists stay distinct across a round trip.
        byte hasElementsList = in.readByte();
        if ( hasElementsList == 0x01 )
        {
            elements = new ArrayList<>();
            in.readList( elements, Element.class.getClassLoader() );
        }
        else
        {
            elements = null;
        }

        byte hasCategoriesList = in.readByte();
        if ( hasCategoriesList == 0x01 )
        {
            categories = new ArrayList<>();
            in.readList( categories, Category.class.getClassLoader() );
        }
        else
        {
            categories = null;
        }

        byte hasSubcategoriesList = in.readByte();
        if ( hasSubcategoriesList == 0x01 )
        {
            subcategories = new ArrayList<>();
            in.readList( subcategories, Category.class.getClassLoader() );
        }
        else
        {
            subcategories = null;
        }

        byte hasSourcesList = in.readByte();
        if ( hasSourcesList == 0x01 )
        {
            sources = new ArrayList<>();
            in.readList( sources, Source.class.getClassLoader() );
        }
        else
        {
            sources = null;
        }

        contentInterest = (ContentInterest) in.readValue( ContentInterest.class.getClassLoader() );
        readTime = in.readString();

        byte hasImagesList = in.readByte();
        if ( hasImagesList == 0x01 )
        {
            images = new ArrayList<>();
            in.readList( images, Element.class.getClassLoader() );
        }
        else
        {
            images = null;
        }

        imageId = in.readString();
        // Booleans travel as bytes, and any non-zero byte reads back as true.
        liked = in.readByte() != 0x00;
        saved = in.readByte() != 0x00;
        date = in.readString();
        author = (Author) in.readValue( Author.class.getClassLoader() );
    }

    /**
     * Always builds a new Page. A JSON null gives one with every field unset and both flags false.
     */
    @Override
    public Page getObject(JsonReader reader) throws Exception
    {
        Page page = new Page();

        if ( reader.peek() == JsonToken.NULL )
        {
            reader.nextNull();
            return page;
        }

        if ( reader.peek() != JsonToken.BEGIN_OBJECT )
        {
            reader.nextNull();
            return page;
        }

        reader.beginObject();
        while ( reader.hasNext() )
        {
            // A NULL token where a key is expected becomes an empty key, which falls to the
            // default branch and is skipped.
            String jsonElement = ( reader.peek() != JsonToken.NULL ) ? reader.nextName() : "";
            switch ( jsonElement )
            {
                case "Author":
                    page.setAuthor( new Author().getObject( reader ) );
                    break;
                case "Categories":
                    page.setCategories( SafeJsonParsing.parseJsonObjectArray( Category.class, reader ) );
                    break;
                case "Date":
                    page.setDate( SafeJsonParsing.safeFieldString( reader ) );
                    break;
                case "Elements":
                    page.setElements( SafeJsonParsing.parseJsonObjectArray( Element.class, reader ) );
                    break;
                case "Id":
                    page.setId( SafeJsonParsing.safeFieldString( reader ) );
                    break;
                case "ImageId":
                    page.setImageId( SafeJsonParsing.safeFieldString( reader ) );
                    break;
                case "Images":
                    page.setImages( SafeJsonParsing.parseJsonObjectArray( Element.class, reader ) );
                    break;
                // The JSON key Interests fills the single contentInterest field, and the key
                // Source (singular) fills the sources list.
                case "Interests":
                    page.setContentInterest( new ContentInterest().getObject( reader ) );
                    break;
                // nextBoolean requires a JSON true or false here. A null or string value makes it
                // throw, and the exception propagates out of getObject.
                case "IsLiked":
                    page.setIsLiked( reader.nextBoolean() );
                    break;
                case "IsSaved":
                    page.setIsSaved( reader.nextBoolean() );
                    break;
                case "ReadTime":
                    page.setReadTime( SafeJsonParsing.safeFieldString( reader ) );
                    break;
                case "Source":
                    page.setSources( SafeJsonParsing.parseJsonObjectArray( Source.class, reader ) );
                    break;
                case "Subcategories":
                    page.setSubcategories( SafeJsonParsing.parseJsonObjectArray( Category.class, reader ) );
                    break;
                case "Type":
                    page.setType( SafeJsonParsing.safeFieldString( reader ) );
                    break;
                default: // any elements not listed above
                    // Skipping unrecognised values lets parsing continue past keys this model does
                    // not use.
                    reader.skipValue();
            }
        }

        // Consumes the closing brace so that the caller's reader continues after this page.
        reader.endObject();
        return page;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order written here is the order the Parcel constructor reads. Adding a field means
        // updating both methods at the same position.
        dest.writeString( id );
        dest.writeString( type );

        if ( elements == null )
        {
            dest.writeByte( (byte) ( 0x00 ) );
        }
        else
        {
            dest.writeByte( (byte) ( 0x01 ) );
            dest.writeList( elements );
        }

        if ( categories == null )
        {
            dest.writeByte( (byte) ( 0x00 ) );
        }
        else
        {
            dest.writeByte( (byte) ( 0x01 ) );
            dest.writeList( categories );
        }

        if ( subcategories == null )
        {
            dest.writeByte( (byte) ( 0x00 ) );
        }
        else
        {
            dest.writeByte( (byte) ( 0x01 ) );
            dest.writeList( subcategories );
        }

        if ( sources == null )
        {
            dest.writeByte( (byte) ( 0x00 ) );
        }
        else
        {
            dest.writeByte( (byte) ( 0x01 ) );
            dest.writeList( sources );
        }

        dest.writeValue( contentInterest );
        dest.writeString( readTime );

        if ( images == null )
        {
            dest.writeByte( (byte) ( 0x00 ) );
        }
        else
        {
            dest.writeByte( (byte) ( 0x01 ) );
            dest.writeList( images );
        }

        dest.writeString(imageId);
        // Flags are written as 0x01 or 0x00 to match the non-zero test on the reading side.
        dest.writeByte( (byte) ( liked ? 0x01 : 0x00 ) );
        dest.writeByte( (byte) ( saved ? 0x01 : 0x00 ) );
        dest.writeString( date );
        dest.writeValue( author );
    }

    public static final Parcelable.Creator<Page> CREATOR = new Parcelable.Creator<Page>()
    {
        @Override
        public Page createFromParcel(Parcel in)
        {
            return new Page( in );
        }

        @Override
        public Page[] newArray(int size)
        {
            return new Page[size];
        }
    };

    /**
     * Wraps the first ACCESSIBILITYHTML element's value in an html and body pair with zero margin
     * and padding. With no such element, the body is empty.
     */
    public String getAccessibilityHtmlElmentWithMarginAndPaddingRemoved()
    {
        return String.format( Locale.ENGLISH, "<html><body style=\"margin: 0; padding: 0\">%s</body></html>", this.getContentElementForType( "ACCESSIBILITYHTML" ) );
    }

    /**
     * Collects the value of every content element whose type equals typeValue exactly, in list
     * order. The result is a new list, empty when nothing matches or elements is null.
     */
    public List<String> getAllContentElementForType(String typeValue)
    {
        List<String> list = new ArrayList<>();

        if ( this.getElements() != null )
        {
            for ( Element e : this.getElements() )
            {
                if ( e.getType().equals( typeValue ) )
                {
                    list.add( e.getValue() );
                }
            }
        }

        return list;
    }

    public Author getAuthor()
    {
        return author;
    }

    /**
     * Measures the page by writing it through Java object serialization into memory and returning
     * the byte count. Any exception during writing is printed, and the method then returns 0.
     */
    public int getByteCount()
    {
        try
        {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream( byteArrayOutputStream );
            objectOutputStream.writeObject( this );
            objectOutputStream.flush();
            objectOutputStream.close();

            byte[] bytesArray = byteArrayOutputStream.toByteArray();

            return bytesArray.length;
        }

        catch ( Exception e )
        {
            e.printStackTrace();
        }

        return 0;
    }

    public List<Category> getCategories()
    {
        return this.categories;
    }

    /**
     * Returns "" for a null context or a missing or empty category list. Otherwise only the first
     * category is used, and its id is mapped to a localized string resource; for example,
     * "fitness" maps to daily_category_fitness. Any other id falls back to that category's name.
     */
    public String getCategoryText(Context context)
    {
        if ( context == null )
        {
            return "";
        }

        if ( this.getCategories() == null || this.getCategories().size() <= 0 )
        {
            return "";
        }

        switch ( this.getCategories().get( 0 ).getId() )
        {
            case "healthyeating":
                return context.getString( R.string.daily_category_healthy_eating );
            case "weightloss":
                return context.getString( R.string.daily_category_weightloss );
            case "fitness":
                return context.getString( R.string.daily_category_fitness );
            case "recipes":
                return context.getString( R.string.daily_category_recipes );
            case "stress":
                return context.getString( R.string.daily_category_stress );
            case "stayinghealthy":
                return context.getString( R.string.daily_category_stayinghealthy );
            case "news":
                return context.getString( R.string.daily_category_news );

            default:
                return this.getCategories().get( 0 ).getName();
        }
    }

    /**
     * Returns the value of the first content element whose type matches exactly and
     * case-sensitively, or the empty string. The HTML helpers below build on this lookup.
     */
    public String getContentElementForType(String typeValue)
    {
        if ( this.getElements() != null )
        {
            for ( Element e : this.getElements() )
            {
                if ( e.getType().equals( typeValue ) )
                {
                    return e.getValue();
                }
            }
        }

        return "";
    }

    public ContentInterest getContentInterest()
    {
        return this.contentInterest;
    }

    public String getDate()
    {
        return this.date;
    }

    /**
     * Returns the first image element typed IMAGEGRADIENT, in any case, whose value is not DEFAULT
     * in any case, uppercased. Otherwise it returns the empty string. For example, "default" then
     * "Light" gives "LIGHT".
     */
    public String getDesiredTextColor()
    {
        if ( this.getImages() != null )
        {
            for ( Element element : this.getImages() )
            {
                if ( element.getType().equalsIgnoreCase( "IMAGEGRADIENT" ) )
                {
                    if ( element.getType().equalsIgnoreCase( "IMAGEGRADIENT" ) )
                    {
                        if ( !element.getValue().toUpperCase().equalsIgnoreCase( "DEFAULT" ) )
                        {
                            return element.getValue().toUpperCase();
                        }
                    }
                }
            }
        }

        return "";
    }

    public List<Element> getElements()
    {
        return this.elements;
    }

    /**
     * Unlike the other HTML helpers, this keeps the stored document and injects the zero-margin
     * style by replacing every literal "<body>". A body tag that already has attributes is not
     * matched and stays unchanged.
     */
    public String getHtmlDocumentElmentWithMarginAndPaddingRemoved()
    {
        return this.getContentElementForType( "HTMLDOCUMENT" ).replace( "<body>", "<body style=\"margin: 0; padding: 0\">" );
    }

    /**
     * Same wrapping as the accessibility variant, but for the first element of type HTML.
     */
    public String getHtmlElmentWithMarginAndPaddingRemoved()
    {
        return String.format( Locale.ENGLISH, "<html><body style=\"margin: 0; padding: 0\">%s</body></html>", this.getContentElementForType( "HTML" ) );
    }

    public String getId()
    {
        return this.id;
    }

    public String getImageId()
    {
        return this.imageId;
    }

    /**
     * Upper-cases a kind name and maps it to an image type. LIST maps to the list image, PAGE and
     * ITEM both map to the item image, and INFOGRAPHIC and QUOTE both map to INFOGRAPHIC. Any
     * other kind returns the empty string, as does a null argument, whose toUpperCase throws
     * inside the try.
     */
    public String getImageUrl(String imageContentType)
    {
        try
        {
            switch(imageContentType.toUpperCase())
            {
                case "LIST":
                    return this.getImageUrlForType( "DAILYCONTENTLISTIMAGEURL" );
                case "PAGE":
                    return this.getImageUrlForType( "DAILYCONTENTITEMIMAGEURL" );
                case "ITEM":
                    return this.getImageUrlForType( "DAILYCONTENTITEMIMAGEURL" );
                case "INFOGRAPHIC":
                case "QUOTE":
                    return this.getImageUrlForType( "INFOGRAPHIC" );

                default:
            }
        }
        catch ( Exception e )
        {
            // just offer no Url because something went wrong with the call
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Searches images, not elements, for an exact type match and returns the first value found, or
     * the empty string.
     */
    public String getImageUrlForType(String typeValue)
    {
        if ( this.getImages() != null )
        {
            for ( Element e : this.getImages() )
            {
                if ( e.getType().equals( typeValue ) )
                {
                    return e.getValue();
                }
            }
        }

        return "";
    }

    public List<Element> getImages()
    {
        return images;
    }

    public String getReadTime()
    {
        return this.readTime;
    }

    public String getShareUrl()
    {
        // the first source's url, if there is one
        if ( this.sources != null )
        {
            for ( Source s : this.sources )
            {
                return s.getUrl();
            }
        }

        // Reached when sources is null or empty. It returns a fixed default address rather than an
        // empty string.
        return "http://www.health-portal.example";
    }

    public List<Source> getSources()
    {
        return this.sources;
    }

    public List<Category> getSubcategories()
    {
        return this.subcategories;
    }

    public String getType()
    {
        return this.type;
    }

    public boolean isLiked()
    {
        return this.liked;
    }

    public boolean isSaved()
    {
        return this.saved;
    }

    public void setAuthor(Author author)
    {
        this.author = author;
    }

    public void setCategories(List<Category> categories)
    {
        this.categories = categories;
    }

    public void setContentInterest(ContentInterest contentInterest)
    {
        this.contentInterest = contentInterest;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public void setElements(List<Element> elements)
    {
        this.elements = elements;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setImageId(String imageId)
    {
        this.imageId = imageId;
    }

    public void setImages(List<Element> images)
    {
        this.images = images;
    }

    public void setIsLiked(boolean liked)
    {
        this.liked = liked;
    }

    public void setIsSaved(boolean saved)
    {
        this.saved = saved;
    }

    public void setReadTime(String readTime)
    {
        this.readTime = readTime;
    }

    public void setSources(List<Source> sources)
    {
        this.sources = sources;
    }

    public void setSubcategories(List<Category> subcategories)
    {
        this.subcategories = subcategories;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * True only when the image list has a non-empty TODAYCONTENTITEMIMAGEURL value and a gradient
     * colour other than DEFAULT. Either lookup returning the empty string yields false.
     */
    public boolean shouldUseNonDefaultDisplay()
    {
        String imageUrl = this.getImageUrlForType( "TODAYCONTENTITEMIMAGEURL" );
        String desiredTextColor = this.getDesiredTextColor();

        if ( imageUrl.isEmpty() )
        {
            return false;
        }

        if ( desiredTextColor.isEmpty() )
        {
            return false;
        }

        return true;
    }
}
