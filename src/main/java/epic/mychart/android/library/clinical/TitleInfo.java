/*
 * Carries title data from the web service: a pattern, an item and two targets, all kept as
 * strings. parseXml fills them from child elements. The Parcel constructor and writeToParcel move
 * them as pattern, item, target1, target2, which differs from the order the fields are declared
 * in. CREATOR rebuilds objects through that Parcel constructor.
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
 * Represents the TitleInfo object received from the web service.
 */
public class TitleInfo implements IParcelable
{

    /**
     * All four fields stay null when their tag is absent, and the getters return them unchanged,
     * so callers must allow for null.
     */
    private String target1;
    private String target2;
    private String pattern;
    private String item;

    public TitleInfo()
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
                // Names are lower-cased with US rules, so "Target1" matches "target1"; other tags
                // are skipped, and a repeated tag keeps the last text read.
                tagName = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(xpp));
                switch (tagName)
                {
                    case "pattern":
                        pattern = xpp.nextText();
                        break;

                    case "target1":
                        target1 = xpp.nextText();
                        break;

                    case "target2":
                        target2 = xpp.nextText();
                        break;

                    case "item":
                        item = xpp.nextText();
                        break;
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
    public TitleInfo(Parcel in)
    {
        // This read order must stay in step with writeToParcel; reordering either side would swap
        // the strings, for example putting the item into pattern.
        pattern = in.readString();
        item = in.readString();
        target1 = in.readString();
        target2 = in.readString();
    }

    public String getItem()
    {
        return item;
    }

    public String getPattern()
    {
        return pattern;
    }

    public String getTarget1()
    {
        return target1;
    }

    public String getTarget2()
    {
        return target2;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(pattern);
        out.writeString(item);
        out.writeString(target1);
        out.writeString(target2);
    }

    public static final Parcelable.Creator<TitleInfo> CREATOR = new Parcelable.Creator<TitleInfo>()
    {
        @Override
        public TitleInfo createFromParcel(Parcel in)
        {
            return new TitleInfo(in);
        }

        @Override
        public TitleInfo[] newArray(int size)
        {
            return new TitleInfo[size];
        }
    };
}
