/*
 * Holds a server reply made of a status code and an optional nested error, filled either from XML
 * or from a Parcel. parseXml reads the status and hands any error element to the embedded
 * VideoError. The Parcel constructor and writeToParcel move the same two values in the same order.
 */
package epic.mychart.android.library.telemedicine;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OkResponse implements IParcelable {
    /**
     * Maps the wire code to a constant; only 1 is recognised, so any other number, or text that is
     * not an integer, becomes Undefined: "1" gives OK, while "0" or "abc" give Undefined.
     */
    public enum Status {
        Undefined(-1),
        OK(1);

        public int value;
        Status(int value) { this.value = value; }
        public int getValue() { return value; }
        public static Status getEnum(String value) {
            try { return getEnum(Integer.valueOf(value)); }
            catch (NumberFormatException e) { return Undefined; }
        }
        public static Status getEnum(int value) {
            switch (value) {
                case 1: return OK;
                default: return Undefined;
            }
        }
    }

    /**
     * Created empty in the default constructor so that parseXml can fill it in place when an error
     * element appears.
     */
    public final VideoError error;

    public OkResponse.Status status = OkResponse.Status.Undefined;
    public void setStatus(OkResponse.Status status) { this.status = status; }

    public OkResponse() { error = new VideoError(); }

    @Override
    public void parseXml(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        // Reads events until XmlUtils.shouldContinue stops at endTag; tag names match
        // case-insensitively, and tags other than status and error are skipped.
        while (XmlUtils.shouldContinue(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = XmlUtils.currentLocalName(parser);
                if (tag.equalsIgnoreCase("status")) { setStatus(Status.getEnum(parser.nextText())); }
                else if (tag.equalsIgnoreCase("error")) { error.parseXml(parser, tag); }
            }
            eventType = parser.next();
        }
    }


    // <editor-fold defaultstate="collapsed" desc="IParcelable">
    @Override
    public int describeContents () { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the numeric code, not the constant's name; the Parcel constructor must read the
        // int and then the VideoError in this same order.
        dest.writeInt(status.getValue());
        dest.writeParcelable(error, flags);
    }

    public OkResponse(Parcel in) {
        status = Status.getEnum(in.readInt());
        error = in.readParcelable(VideoError.class.getClassLoader());
    }

    public static final Parcelable.Creator<OkResponse> CREATOR = new Parcelable.Creator<OkResponse>() {
        public OkResponse createFromParcel(Parcel in) { return new OkResponse(in); }
        public OkResponse[] newArray(int size) { return new OkResponse[size]; }
    };
    // </editor-fold>
}
