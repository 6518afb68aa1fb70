/*
 * Holds the result of posting an appointment: a success flag, a timeout flag and the returned CSN.
 * parseXml fills it from the reply's child elements. The Parcel constructor and writeToParcel
 * share one layout: a two-element boolean array followed by the CSN string.
 */
package epic.mychart.android.library.appointments;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PostAppointmentResponse implements IParcelable {
    private boolean succeeded;
    private boolean didTimeout;
    private String csn;

    public static final Parcelable.Creator<PostAppointmentResponse> CREATOR = new Parcelable.Creator<PostAppointmentResponse>() {
        @Override
        public PostAppointmentResponse createFromParcel(Parcel source) { return new PostAppointmentResponse(source); }

        @Override
        public PostAppointmentResponse[] newArray(int size) { return new PostAppointmentResponse[size]; }
    };

    public PostAppointmentResponse() {}

    /**
     * Index 0 is succeeded and index 1 is didTimeout, the same order writeToParcel packs them.
     */
    public PostAppointmentResponse(Parcel in) {
        boolean[] booleans = new boolean[2];
        in.readBooleanArray(booleans);
        succeeded = booleans[0];
        didTimeout = booleans[1];
        csn = in.readString();
    }


    @Override
    public void parseXml(XmlPullParser parser, String endTag) throws IOException, XmlPullParserException {
        // Tag names match case-insensitively. Boolean.valueOf gives true only for "true" in any
        // case, so an empty or other value becomes false. Absent elements leave the defaults,
        // false and null.
        int event = parser.next();
        while (XmlUtils.shouldContinue(parser, event, endTag)) {
            if (event == XmlPullParser.START_TAG) {
                String name = XmlUtils.currentLocalName(parser);
                if (name.equalsIgnoreCase("CSN")) {
                    setCsn(parser.nextText());
                }
                else if (name.equalsIgnoreCase("DidTimeout")) {
                    setDidTimeout(Boolean.valueOf(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("Success")) {
                    setSucceeded(Boolean.valueOf(parser.nextText()));
                }
            }
            event = parser.next();
        }
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeBooleanArray(new boolean[]{succeeded, didTimeout});
        out.writeString(csn);
    }


    public boolean isSucceeded() { return succeeded; }

    public void setSucceeded(boolean succeeded) { this.succeeded = succeeded; }

    public String getCsn() { return csn; }

    public void setCsn(String csn) { this.csn = csn; }

    public boolean isDidTimeout() { return didTimeout; }

    public void setDidTimeout(boolean didTimeout) { this.didTimeout = didTimeout; }
}
