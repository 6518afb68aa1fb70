/*
 * Records whether a SOAP call reported success, based on the text of an "ok" element. Both Parcel
 * methods store the flag as a single byte, 1 or 0.
 */
package epic.mychart.android.library.soapobjects;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapResponse implements IParcelable {
    private boolean ok;

    public SoapResponse() {
    }

    @Override
    public void parseXml(XmlPullParser parser, String endNode) throws IOException, XmlPullParserException {
        int event = parser.next();
        while (XmlUtils.shouldContinue(parser, event, endNode)) {
            if (event == XmlPullParser.START_TAG) {
                String tagName = XmlUtils.currentLocalName(parser);
                if (tagName.equalsIgnoreCase("ok")) {
                    // Both the word "ok" and a boolean "true" mean success.
                    String text = parser.nextText();
                    // For example, "OK" and "TRUE" both give true, while "yes" or "" give false.
                    // If the tag repeats, the last one wins.
                    this.setOk(text.equalsIgnoreCase("ok") || Boolean.parseBoolean(text));
                }
            }
            event = parser.next();
        }
    }

    public SoapResponse(Parcel in) {
        // Any nonzero byte reads back as true, which matches the 1 written for true.
        ok = in.readByte() != 0;
    }

    public static final Creator<SoapResponse> CREATOR = new Creator<SoapResponse>() {
        @Override
        public SoapResponse createFromParcel(Parcel in) {
            return new SoapResponse(in);
        }

        @Override
        public SoapResponse[] newArray(int size) {
            return new SoapResponse[size];
        }
    };

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeByte((byte) (ok ? 1 : 0));
    }
}
