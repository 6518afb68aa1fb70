/*
 * Parses a streaming status reply into a VideoStreamStatus and an optional VideoError, and carries
 * both across a Parcel. The status stays Undefined when no StreamingStatus element appears or its
 * text is not a known code.
 */
package epic.mychart.android.library.telemedicine;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StreamingStatusResponse implements IParcelable {

    public VideoStreamStatus status = VideoStreamStatus.Undefined;
    public void setStatus(VideoStreamStatus status) { this.status = status; }

    /**
     * Created empty in the default constructor so that parseXml can fill it in place.
     */
    public final VideoError error;

    public StreamingStatusResponse() { error = new VideoError(); }


    @Override
    public void parseXml(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        // Loops until XmlUtils.shouldContinue stops at endTag. A StreamingStatus element with text
        // "4" becomes PauseVideo, an error element is parsed into the existing VideoError, and
        // other tags are skipped.
        while (XmlUtils.shouldContinue(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = XmlUtils.currentLocalName(parser);
                if (tag.equalsIgnoreCase("StreamingStatus")) { setStatus(VideoStreamStatus.getEnum(parser.nextText())); }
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
        // Only the numeric code is written, so VideoStreamStatus.getEnum restores the same
        // constant on read; the Parcel constructor must read in this same order.
        dest.writeInt(status.getValue());
        dest.writeParcelable(error, flags);
    }

    public StreamingStatusResponse(Parcel in) {
        status = VideoStreamStatus.getEnum(in.readInt());
        error = in.readParcelable(VideoError.class.getClassLoader());
    }

    public static final Parcelable.Creator<StreamingStatusResponse> CREATOR = new Parcelable.Creator<StreamingStatusResponse>() {
        public StreamingStatusResponse createFromParcel(Parcel in) { return new StreamingStatusResponse(in); }
        public StreamingStatusResponse[] newArray(int size) { return new StreamingStatusResponse[size]; }
    };
    // </editor-fold>
}
