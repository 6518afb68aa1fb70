/*
 * Parses an XML response into one Flowsheet and a success flag, and carries both across Android
 * parcels. parseXml walks pull-parser events and hands the flowsheet element to
 * Flowsheet.parseXml, which reads that subtree itself. It reads the status element's text
 * directly. The Parcel constructor reads fields in the order writeToParcel writes them: a
 * one-element boolean array, then the flowsheet parcelable.
 */
package epic.mychart.android.library.trackmyhealth;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.TextUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents an Xml response holding a flowsheet's information.
 */
public class GetFlowsheetInfoResponse implements IParcelable
{
    /**
     * Created empty by the no-arg constructor so parseXml can fill it in place; the Parcel
     * constructor replaces it with whatever readParcelable returns.
     */
    private Flowsheet flowsheet;
    /**
     * Stays false unless a status element whose text is SUCCESS, in any letter case, is parsed.
     */
    private boolean success;

    //region Accessors
    public Flowsheet getFlowsheet()
    {
        return flowsheet;
    }

    private void setSuccess(boolean success)
    {
        this.success = success;
    }
    //endregion

    //region Constructors
    public GetFlowsheetInfoResponse()
    {
        flowsheet = new Flowsheet();
    }
    //endregion

    //region Parsing
    @Override
    public void parseXml(XmlPullParser pullParser, String parentTag) throws IOException, XmlPullParserException
    {
        // Reads events until XmlUtils.shouldContinue stops at the end of parentTag; tags are
        // matched in lower case, so "Flowsheet" and "FLOWSHEET" both match.
        int eventType;
        String tag;

        do
        {
            eventType = pullParser.next();

            if (eventType == XmlPullParser.START_TAG)
            {
                tag = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(pullParser));
                switch (tag)
                {
                    case "flowsheet":
                        // Flowsheet consumes its own subtree up to the end of Flowsheet, so the
                        // outer loop resumes after that element.
                        flowsheet.parseXml(pullParser, "Flowsheet");
                        break;
                    case "status":
                        String statusText = pullParser.nextText();
                        // Any other text, including empty text, sets false; a later status element
                        // overrides an earlier one.
                        setSuccess("SUCCESS".equalsIgnoreCase(statusText));
                        break;
                }
            }
        } while(XmlUtils.shouldContinue(pullParser, eventType, parentTag));
    }
    //endregion

    //region Getters
    public boolean isSuccess()
    {
        return success;
    }
    //endregion

    //region Parcelable
    public static final Parcelable.Creator<GetFlowsheetInfoResponse> CREATOR = new Parcelable.Creator<GetFlowsheetInfoResponse>()
    {
        @Override
        public GetFlowsheetInfoResponse createFromParcel(Parcel in)
        {
            return new GetFlowsheetInfoResponse(in);
        }

        @Override
        public GetFlowsheetInfoResponse[] newArray(int size)
        {
            return new GetFlowsheetInfoResponse[size];
        }
    };

    public GetFlowsheetInfoResponse(Parcel in)
    {
        boolean[] success = new boolean[1];
        // The array length must match the one-element array written in writeToParcel, because
        // readBooleanArray expects the same length that was written.
        in.readBooleanArray(success);
        this.success = success[0];
        flowsheet = in.readParcelable(Flowsheet.class.getClassLoader());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The boolean is wrapped in an array because the reading side unpacks it with
        // readBooleanArray.
        dest.writeBooleanArray(new boolean[]{success});
        dest.writeParcelable(flowsheet, flags);
    }
    //endregion
}
