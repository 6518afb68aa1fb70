package epic.mychart.android.library.googlefit;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.TextUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Contains information about a linked device.
 */
public class LinkedDevice implements IParcelable
{
    private String id;
    private String info;
    private String name;

    /**
     * The interface that must be implemented and provided as a public CREATOR field that generates instances of the
     * {@link LinkedDevice} class from a Parcel object.
     */
    public static final Parcelable.Creator<LinkedDevice> CREATOR = new Parcelable.Creator<LinkedDevice>()
    {
        /**
         * Create a new instance of the Parcelable class, instantiating it from the given Parcel whose data had
         * previously been written by Parcelable.writeToParcel().
         *
         * @param source The Parcel to unbundle the object from.
         * @return The instantiated Parcelable object.
         */
        @Override
        public LinkedDevice createFromParcel(final Parcel source)
        {
            return new LinkedDevice(source);
        }

        /**
         * Create a new array of the Parcelable object.
         *
         * @param size The array size needed.
         * @return An array of the objects.
         */
        @Override
        public LinkedDevice[] newArray(final int size)
        {
            return new LinkedDevice[size];
        }
    };

    /**
     * Loads data from xml.
     * @param xpp   The XmlPullParser that is currently parsing the xml.
     * @param tag   The tag to stop loading data at.
     * @throws IOException
     * @throws XmlPullParserException
     */
    @Override
    public void parse(@NonNull XmlPullParser xpp, String tag) throws IOException, XmlPullParserException
    {
        int xmlEventType;
        do
        {
            xmlEventType = xpp.next();

            if (xmlEventType == XmlPullParser.START_TAG)
            {
                String xmlTagName = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(xpp));
                switch (xmlTagName)
                {
                    case "id":
                        id = xpp.nextText();
                        break;
                    case "name":
                        name = xpp.nextText();
                        break;
                    case "info":
                        info = xpp.nextText();
                        break;
                }
            }
        } while (XmlUtils.shouldContinue(xpp, xmlEventType, tag));
    }

    /**
     * Creates an instance from the data in a parcel.
     * @param jsonObject The parcel to read the data from.
     */
    public LinkedDevice(@NonNull Parcel jsonObject)
    {
        // The reads must keep the order id, name, info, matching writeToParcel rather than the
        // field declaration order.
        id = jsonObject.readString();
        name = jsonObject.readString();
        info = jsonObject.readString();
    }

    /**
     * Fields start empty so equals and hashCode do not hit a null id on a fresh instance.
     */
    public LinkedDevice()
    {
        id = "";
        info = "";
        name = "";
    }

    /**
     * Returns the unique id associated with this device.
     * @return The unique id associated with this device.
     */
    public String getId()
    {
        return id;
    }

    /**
     * Returns the device's name.
     * @return The device's name.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns information about the device.
     * @return Information about the device.
     */
    public String getInfo()
    {
        return info;
    }

    /**
     * Returns true always
     * @return True always
     */
    public boolean isValid()
    {
        return true;
    }

    /**
     * Describes the special objects contained in this parcelable.
     * @return Always 0.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Tests if two objects are the same.
     * @param obj The object to compare to.
     * @return Whether those objects are the same or not.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof LinkedDevice))
        {
            return false;
        }

        // Equality uses the id only, so devices with the same id but different names or info are
        // equal.
        return ((LinkedDevice)obj).getId().equals(this.getId());
    }

    /**
     * Gets the hashcode (which will be id's default hashcode).
     * @return The hash code for this LinkedDevice item.
     */
    @Override
    public int hashCode()
    {
        // Matches equals by hashing only the id. A null id from XML or a parcel would throw here.
        return this.id.hashCode();
    }

    /**
     * Writes the data in this object to a parcel.
     * @param dest The parcel to write data to.
     * @param flags The flags that specify extra information if necessary.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags)
    {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(info);
    }
}
