/*
 * Holds a PCP type as three strings read from a web-service XML element and passed between Android
 * components as a Parcelable. parseXml fills the fields from child tags. The Parcel constructor
 * and writeToParcel move the same fields in one fixed order, and CREATOR links that constructor
 * into Android's unparceling.
 */
package epic.mychart.android.library.clinical;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents the PCPType object received from the web service.
 */
public class PcpType implements IParcelable
{

    /**
     * Each field starts as an empty string, so a tag missing from the XML leaves "" rather than
     * null; generalType has no getter and is kept only for parceling.
     */
    private String generalType = "";
    private String name = "";
    private String value = "";

    public PcpType()
    {
    }


    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException
    {
        String tagName;
        int eventType = xpp.next();
        while (XmlUtils.shouldContinue(xpp, eventType, endTag))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                // Names are lower-cased with US rules, so "PcpGeneral" and "PCPGENERAL" both
                // match; tags not listed here are passed over.
                tagName = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(xpp));
                if (tagName.equals("pcpgeneral"))
                {
                    generalType = xpp.nextText();
                }
                else if (tagName.equals("name"))
                {
                    name = xpp.nextText();
                }
                else if (tagName.equals("value"))
                {
                    value = xpp.nextText();
                }
            }
            eventType = xpp.next();
        }
    }

    /**
     * Parcelable constructor
     *
     * @param in The parcel in which this object was written
     */
    public PcpType(Parcel in)
    {
        // Reads must follow writeToParcel's order: general type, name, value.
        generalType = in.readString();
        name = in.readString();
        value = in.readString();
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(generalType);
        out.writeString(name);
        out.writeString(value);
    }

    public static final Parcelable.Creator<PcpType> CREATOR = new Parcelable.Creator<PcpType>()
    {
        @Override
        public PcpType createFromParcel(Parcel in)
        {
            return new PcpType(in);
        }

        @Override
        public PcpType[] newArray(int size)
        {
            return new PcpType[size];
        }
    };
}
