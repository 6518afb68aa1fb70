package epic.mychart.android.library.customobjects;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.custominterfaces.IProviderDetails;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** A Category object that can be used to group items of the same type together. */
public class Category implements IParcelable, IProviderDetails{
    //region Private Variables
    private long numericId = -1;
    /**
     * Kept as the text form so equals and hashCode work even when the id is not numeric.
     */
    private String id = "";
    private String name = "";

    // True once the id has been parsed as a number.
    private boolean idValid;
    //endregion

    //region Creator
    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
    //endregion

    //region Constructor
    public Category(){

    }

    /**
     * Used by the {@link Creator} to rebuild a Category from a Parcel.
     * @param in The Parcel you want to parse your object out of.
     */
    public Category(Parcel in) {
        // The flag is written as a one-element boolean array, so it is read back the same way; the
        // read order must match writeToParcel exactly.
        boolean[] booleans = new boolean[1];
        numericId = in.readLong();
        id = in.readString();
        name = in.readString();
        in.readBooleanArray(booleans);
        idValid = booleans[0];
    }
    //endregion

    //region Getters/Setters
    public String getId() { return id; }
    /**
     * If parsing fails, numericId is reset to -1 and idValid to false. A null value throws inside
     * the try and is handled the same way.
     */
    public void setId(String value) { id = value; try{ numericId = Long.parseLong(value); idValid = true; } catch(Exception e){ numericId = -1; idValid = false; } }

    @Override
    public String getName() { return name; }

    public void setName(String value) { name = value; }

    /**
     * The id as a number (-1 when it is not numeric), as the coded values of the services use it.
     */
    public long getValue() { return numericId; }

    /**
     * Writes the category as the element tag holding its id under idTag, and its name too when
     * includeName is set.
     */
    public void appendXmlElement(String tag, String idTag, StringBuilder builder, boolean includeName) {
        builder.append(XmlUtils.openTag(tag));
        builder.append(XmlUtils.wrapElement(idTag, id));
        if (includeName) {
            builder.append(XmlUtils.wrapElement("Name", name));
        }
        builder.append(XmlUtils.closeTag(tag));
    }
    //endregion

    //region Parcelable implementation
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor: long, id, name, then the one-element
        // flag array.
        dest.writeLong(numericId);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeBooleanArray(new boolean[]{idValid});
    }
    //endregion

    //region Xml Parsing
    /***
     * Parse an XML doc into a Category object.
     * @param parser The XMLPullParser containing the service response.
     * @param parentSegment The name of the tag containing this service response.
     * @throws XmlPullParserException
     * @throws IOException
     */
    @Override
    public void parseXml(XmlPullParser parser, String parentSegment) throws XmlPullParserException, IOException{
        int eventType = parser.next();
        while(XmlUtils.shouldContinue(parser, eventType, parentSegment)){
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = XmlUtils.currentLocalName(parser);
                // Any of these four tags sets the id; when several appear, the last one read wins.
                if(tagName.equals("Index") || tagName.equals("Value") || tagName.equals("ID") || tagName.equals("ObjectID")){
                    setId(parser.nextText());
                }
                else if(tagName.equals("Name")){
                    setName(parser.nextText());
                }
            }
            // Advance only after handling a tag. nextText() has already moved the parser to the
            // END_TAG, so this next() steps past it.
            eventType = parser.next();
        }
    }

    //endregion

    //region Equality/Hash/ToString
    @Override
    public boolean equals(Object obj) {
        if(obj == null){
            return false;
        }

        if(obj == this){
            return true;
        }

        if(obj instanceof Category){
            // Equality depends only on id, so two categories with the same id but different names
            // are equal. Calls getId(), which is overridden in subclasses, on the other object.
            return ((Category)obj).getId().equals(this.id);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Hashes only id, matching equals. A null id, possible after setId(null) or a Parcel
        // carrying null, throws here.
        return 31 * 5 + this.id.hashCode();
    }

    @Override
    public String toString() {
        // Shows the name, so lists that display this object print the name rather than the id.
        return getName();
    }
    //endregion
}
