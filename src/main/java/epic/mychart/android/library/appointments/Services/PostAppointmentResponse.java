/*
 * Holds the result of posting an appointment: a CSN string plus success and timeout flags.
 * parseXml fills it from an XML response, and the Parcel constructor rebuilds it from a Parcel in
 * the same order that writeToParcel writes it.
 */
package epic.mychart.android.library.appointments.Services;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PostAppointmentResponse implements IParcelable
{
    private String csn;
    private boolean success;
    private boolean didTimeout;

    public String getCsn()
    {
        return csn;
    }

    public void setCsn(String csn)
    {
        this.csn = csn;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    public boolean isSuccess()
    {
        return success;
    }

    public boolean isDidTimeout()
    {
        return didTimeout;
    }

    public void setDidTimeout(boolean didTimeout)
    {
        this.didTimeout = didTimeout;
    }

    public PostAppointmentResponse()
    {

    }

    @Override
    public void parseXml(XmlPullParser parser, String hintTagName) throws IOException, XmlPullParserException {
        // Reading starts just past the current start tag. XmlUtils.shouldContinue decides when the
        // element named by hintTagName ends, and any tag other than the three known ones is
        // skipped without reading its text.
        int type = parser.next();
        while (XmlUtils.shouldContinue(parser, type, hintTagName)) {
            if (type == XmlPullParser.START_TAG) {
                String tagName = XmlUtils.currentLocalName(parser);
                // Tag names are compared ignoring case, so "csn" and "CSN" both fill the field.
                if (tagName.equalsIgnoreCase("CSN")) {
                    setCsn(parser.nextText());
                } else if (tagName.equalsIgnoreCase("DidTimeout")) {
                    // Boolean.valueOf gives true only for the text "true" in any case. Empty text
                    // or other text such as "1" gives false.
                    setDidTimeout(Boolean.valueOf(parser.nextText()));
                } else if (tagName.equalsIgnoreCase("Success")) {
                    setSuccess(Boolean.valueOf(parser.nextText()));
                }
            }
            type = parser.next();
        }
    }

    // region IParcelable

    public static final Parcelable.Creator<PostAppointmentResponse> CREATOR = new Parcelable.Creator<PostAppointmentResponse>() {
        @Override
        public PostAppointmentResponse createFromParcel(Parcel source)
        {
            return new PostAppointmentResponse(source);
        }

        @Override
        public PostAppointmentResponse[] newArray(int size)
        {
            return new PostAppointmentResponse[size];
        }
    };

    public PostAppointmentResponse(Parcel in)
    {
        // Both flags travel as one boolean array of length 2, read before the CSN string. This
        // order must match writeToParcel exactly, or the flags and the CSN come from the wrong
        // bytes.
        boolean[] boolArray = new boolean[2];
        in.readBooleanArray(boolArray);
        success = boolArray[0];
        didTimeout = boolArray[1];
        csn = in.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeBooleanArray(new boolean[]{success, didTimeout});
        dest.writeString(csn);
    }

    // endregion
}
