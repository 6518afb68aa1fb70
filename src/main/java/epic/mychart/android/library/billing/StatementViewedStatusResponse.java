/*
 * Carries the integer status from a statement-viewed-status reply. parseXml fills it from a
 * "status" element, and the Parcelable methods carry it as a single int.
 */
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StatementViewedStatusResponse implements IParcelable
{
    /**
     * Stays 0 when the reply has no status element or its text is not an integer.
     */
    private int status;

    public StatementViewedStatusResponse() {}

    public StatementViewedStatusResponse(Parcel in)
    {
        status = in.readInt();
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException,
            XmlPullParserException
    {
        String nodeName;
        int eventType;
        eventType = xpp.next();
        while(XmlUtils.shouldContinue(xpp, eventType, endTag))
        {
            if(eventType == XmlPullParser.START_TAG)
            {
                nodeName = XmlUtils.currentLocalName(xpp).toLowerCase(Locale.US);
                // The name is compared after lower-casing, so "Status" and "STATUS" also match;
                // all other elements are ignored.
                if(nodeName.equals("status"))
                {
                    try
                    {
                        // Non-numeric text is ignored and keeps the previous value.
                        this.setStatus(Integer.parseInt(xpp.nextText()));
                    }
                    catch(NumberFormatException ex){}
                }
            }
            eventType = xpp.next();
        }
    }

    public static final Parcelable.Creator<StatementViewedStatusResponse> CREATOR = new Parcelable.Creator<StatementViewedStatusResponse>()
    {
        @Override
        public StatementViewedStatusResponse createFromParcel(Parcel parcel)
        {
            return new StatementViewedStatusResponse(parcel);
        }

        @Override
        public StatementViewedStatusResponse[] newArray(int i)
        {
            return new StatementViewedStatusResponse[i];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // A single int, read back in the same form by the Parcel constructor.
        parcel.writeInt(status);
    }
}
