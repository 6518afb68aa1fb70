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
 * Contains information about the user's link status.
 */
public class LinkInformation implements IParcelable
{
    /**
     * The interface that must be implemented and provided as a public CREATOR field that generates instances of the
     * {@link LinkInformation} class from a Parcel object.
     */
    public static final Parcelable.Creator<LinkInformation> CREATOR = new Parcelable.Creator<LinkInformation>()
    {
        /**
         * Create a new instance of the Parcelable class, instantiating it from the given Parcel whose data had
         * previously been written by Parcelable.writeToParcel().
         *
         * @param source The Parcel to unbundle the object from.
         * @return The instantiated Parcelable object.
         */
        @Override
        public LinkInformation createFromParcel(final Parcel source)
        {
            return new LinkInformation(source);
        }

        /**
         * Create a new array of the Parcelable object.
         *
         * @param size The array size needed.
         * @return An array of the objects.
         */
        @Override
        public LinkInformation[] newArray(final int size)
        {
            return new LinkInformation[size];
        }
    };

    private boolean deviceLinked = false;
    private boolean patientLinked = false;

    /**
     * Loads data from xml.
     * @param xpp   The XmlPullParser that is currently parsing the xml.
     * @param tag   The tag to stop loading data at.
     * @throws IOException
     * @throws XmlPullParserException
     */
    @Override
    public void parse(@NonNull XmlPullParser xpp, @NonNull String tag) throws IOException, XmlPullParserException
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
                    // Tag names arrive lowercased, so these labels must be lowercase.
                    case "isdevicelinked":
                        // Any text other than "true", ignoring case, parses as false.
                        deviceLinked = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "ispatientlinked":
                        patientLinked = Boolean.parseBoolean(xpp.nextText());
                        break;
                }
            }
        } while (XmlUtils.shouldContinue(xpp, xmlEventType, tag));
    }

    /**
     * Creates an instance from the data in a parcel.
     * @param jsonObject The parcel to read the data from.
     */
    public LinkInformation(@NonNull Parcel jsonObject)
    {
        // Both flags are read in the same order writeToParcel writes them: device first, then
        // patient.
        boolean[] booleans = new boolean[2];
        jsonObject.readBooleanArray(booleans);

        deviceLinked = booleans[0];
        patientLinked = booleans[1];
    }

    /**
     * Constructor
     */
    public LinkInformation() {}

    /**
     * Returns a boolean indicating whether there is at least one device connected to this account.
     * @return A boolean indicating whether there is at least one device connected to this account.
     */
    public boolean isDeviceLinked()
    {
        return deviceLinked;
    }

    public void setDeviceLinked(boolean isDeviceLinked)
    {
        deviceLinked = isDeviceLinked;
    }

    /**
     * True if has allowed link with GoogleFit, false otherwise.
     *
     * @return True if has allowed link with GoogleFit, false otherwise.
     */
    public boolean isPatientLinked()
    {
        return patientLinked;
    }

    public void setPatientLinked(boolean isPatientLinked)
    {
        this.patientLinked = isPatientLinked;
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
     * Writes the data in this object to a parcel.
     * @param dest The parcel to write data to.
     * @param flags The flags that specify extra information if necessary.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags)
    {
        // This array order is the parcel format the Parcel constructor depends on.
        dest.writeBooleanArray(new boolean[] {deviceLinked, patientLinked});
    }
}
