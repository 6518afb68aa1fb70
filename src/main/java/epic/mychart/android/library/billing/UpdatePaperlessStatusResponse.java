/*
 * Carries the result of a paperless-status update: an integer result code and the new
 * PaperlessStatus. parseXml fills both from "resultcode" and "newstatus" elements. The parcel
 * holds the status constant's name followed by the code, and the Parcel constructor reads them
 * back in that order.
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

public class UpdatePaperlessStatusResponse implements IParcelable
{
    /**
     * Stays 0 unless a numeric resultcode element is parsed.
     */
    private int resultCode;
    /**
     * Null until set. After unparceling, it is null when the stored text names no constant.
     */
    private PaperlessStatus newStatus;

    public UpdatePaperlessStatusResponse() {}

    public UpdatePaperlessStatusResponse(Parcel in)
    {
        try
        {
            // valueOf throws for text that names no constant, including the placeholder
            // writeToParcel writes for a null status; catching it here turns that back into null.
            newStatus = PaperlessStatus.valueOf(in.readString());
        }
        catch (IllegalArgumentException ex)
        {
            newStatus = null;
        }
        // Read after the status string, matching the order writeToParcel uses.
        resultCode = in.readInt();
    }

    public void setResultCode(int rc)
    {
        resultCode = rc;
    }

    public PaperlessStatus getNewStatus()
    {
        return newStatus;
    }

    public void setNewStatus(PaperlessStatus status)
    {
        newStatus = status;
    }

    public int getResultCode()
    {
        return resultCode;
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
                if(nodeName.equals("newstatus"))
                {
                    // Parsed text goes through PaperlessStatus.getEnum, whereas the parcel path
                    // uses the constant's exact name with valueOf.
                    this.setNewStatus(PaperlessStatus.getEnum(xpp.nextText()));
                }
                else if (nodeName.equals("resultcode"))
                {
                    try
                    {
                        // A non-numeric result code is ignored and keeps the previous value.
                        this.setResultCode(Integer.parseInt(xpp.nextText()));
                    }
                    catch (NumberFormatException ex) {}
                }
            }
            eventType = xpp.next();
        }

    }

    public static final Parcelable.Creator<UpdatePaperlessStatusResponse> CREATOR = new Parcelable.Creator<UpdatePaperlessStatusResponse>()
    {
        @Override
        public UpdatePaperlessStatusResponse createFromParcel(Parcel parcel)
        {
            return new UpdatePaperlessStatusResponse(parcel);
        }

        @Override
        public UpdatePaperlessStatusResponse[] newArray(int i)
        {
            return new UpdatePaperlessStatusResponse[i];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // A null status is written as a non-constant placeholder so the string slot is always
        // present.
        parcel.writeString(newStatus == null ? "" : newStatus.name());
        parcel.writeInt(resultCode);
    }
}
