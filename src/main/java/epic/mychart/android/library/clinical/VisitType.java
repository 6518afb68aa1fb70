/*
 * Holds a visit type's id, name and index, read as strings from a web-service XML element and
 * passed between Android components as a Parcelable. parseXml fills the fields. The Parcel
 * constructor and writeToParcel carry them in the order id, name, index, which CREATOR relies on.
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
 * Represents the VisitType object received from the web service.
 */
public class VisitType implements IParcelable
{

    /**
     * Defaults of "" mean a missing tag leaves an empty string; only the name has a getter, so id
     * and index are kept for parceling.
     */
    private String visitId = "";
    private String visitName = "";
    private String visitIndex = "";

    public VisitType()
    {
    }

    public VisitType(Parcel in)
    {
        visitId = in.readString();
        visitName = in.readString();
        visitIndex = in.readString();
    }

    @Override
    public void parseXml(XmlPullParser xpp, String tag) throws IOException, XmlPullParserException
    {
        String tagName;
        int eventType = xpp.next();
        while (XmlUtils.shouldContinue(xpp, eventType, tag))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                // Matching is case-insensitive through US lower-casing, so "ID" and "Id" both set
                // visitId; unknown tags are passed over.
                tagName = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(xpp));
                if (tagName.equals("id"))
                {
                    visitId = xpp.nextText();
                }
                else if (tagName.equals("name"))
                {
                    visitName = xpp.nextText();
                }
                else if (tagName.equals("index"))
                {
                    visitIndex = xpp.nextText();
                }
            }
            // This moves the parser on from the end tag where nextText left it, so the loop checks
            // the following event.
            eventType = xpp.next();
        }
    }

    public String getName()
    {
        return visitName;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(visitId);
        out.writeString(visitName);
        out.writeString(visitIndex);
    }

    public static final Parcelable.Creator<VisitType> CREATOR = new Parcelable.Creator<VisitType>()
    {
        @Override
        public VisitType createFromParcel(Parcel in)
        {
            return new VisitType(in);
        }

        @Override
        public VisitType[] newArray(int size)
        {
            return new VisitType[size];
        }
    };
}
