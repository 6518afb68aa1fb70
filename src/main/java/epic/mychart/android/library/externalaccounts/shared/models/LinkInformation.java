package epic.mychart.android.library.externalaccounts.shared.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class contains information regarding the link information.
 */
public class LinkInformation implements IParcelable
{
    /**
     * Rebuilds from the parcel written by writeToParcel.
     */
    public static final Parcelable.Creator<LinkInformation> CREATOR = new Parcelable.Creator<LinkInformation>()
    {
        public LinkInformation createFromParcel(Parcel source)
        {
            return new LinkInformation(source);
        }

        public LinkInformation[] newArray(int size)
        {
            return new LinkInformation[size];
        }
    };

    @SerializedName("IsDeviceLinked")
    private boolean _deviceLinked;

    @SerializedName("IsPatientLinked")
    private boolean _patientLinked;

    /**
     * Creates an empty LinkInformation object
     */
    public LinkInformation()
    {
    }

    /**
     * Creates an linkInformation object from a parcel
     *
     * @param in the parcel to create the object from
     */
    public LinkInformation(Parcel in)
    {
        // Order is fixed: index 0 is device linked, index 1 is patient linked, matching
        // writeToParcel.
        boolean[] booleans = new boolean[2];
        in.readBooleanArray(booleans);
        _deviceLinked = booleans[0];
        _patientLinked = booleans[1];
    }

    /**
     * Whether or not the patient has linked their account.
     */
    public boolean isPatientLinked()
    {
        return _patientLinked;
    }

    /**
     * Sets the status of the link for the current patient to the provided status.
     */
    public void setPatientLinked(boolean imLinked)
    {
        _patientLinked = imLinked;
    }

    /**
     * Whether or not the current device is linked.
     */
    public boolean isDeviceLinked()
    {
        return _deviceLinked;
    }

    /**
     * Set whether the current device is linked.
     */
    public void setDeviceLinked(boolean deviceLinked)
    {
        _deviceLinked = deviceLinked;
    }

    /**
     * Parse XML properties
     *
     * @param parentPullParser The parent XML parser
     * @param startTag         The XML tag from which to start parsing
     */
    @Override
    public void parseXml(XmlPullParser parentPullParser, String startTag) throws IOException, XmlPullParserException
    {
        boolean shouldContinue;
        do
        {
            // START, END_DOCUMENT, END_TAG, START_DOCUMENT, TEXT
            int eventType = parentPullParser.next();

            switch (eventType)
            {
                case XmlPullParser.START_TAG:
                    // Tag names are lower-cased with a fixed locale so matching does not vary by
                    // device locale.
                    String currentTag = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(parentPullParser));
                    switch (currentTag)
                    {
                        case "isdevicelinked":
                            // Boolean.parseBoolean gives false for anything but "true",
                            // case-insensitive, including missing text.
                            setDeviceLinked(Boolean.parseBoolean(parentPullParser.nextText()));
                            break;
                        case "ispatientlinked":
                            setPatientLinked(Boolean.parseBoolean(parentPullParser.nextText()));
                            break;
                        default:
                            // Ignore unknown tags
                            break;
                    }
                    break;
                default:
                    break;
            }
            // Stops once the parser reaches the end tag matching startTag.
            shouldContinue = XmlUtils.shouldContinue(parentPullParser, eventType, startTag);
        }
        while (shouldContinue);
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's marshaled representation
     *
     * @return Bitmask indicating the set of special object types marshaled by the Parcelable.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Must keep the device-then-patient order that the Parcel constructor reads.
        dest.writeBooleanArray(new boolean[]{_deviceLinked, _patientLinked});
    }
}
