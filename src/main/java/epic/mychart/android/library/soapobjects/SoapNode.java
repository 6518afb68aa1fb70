/*
 * Keeps the single text value of one SOAP fault part. parseXml scans every element nested under
 * the end node, and the Parcel pair carries just that one string.
 */
package epic.mychart.android.library.soapobjects;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapNode implements IParcelable {
    private String text;

    public SoapNode() {
    }

    @Override
    public void parseXml(XmlPullParser parser, String endNode) throws IOException, XmlPullParserException {
        int event = parser.next();
        while (XmlUtils.shouldContinue(parser, event, endNode)) {
            if (event == XmlPullParser.START_TAG) {
                String tagName = XmlUtils.currentLocalName(parser);
                // The loop visits nested elements as well, so a later Value or Text overwrites an
                // earlier one. For example, a Value inside a Subcode replaces the outer Value.
                if (tagName.equalsIgnoreCase("Value") || tagName.equalsIgnoreCase("Text")) {
                    setText(parser.nextText());
                } else if (tagName.toLowerCase(Locale.US).contains("fault")) {
                    setText(tagName);
                }
            }
            event = parser.next();
        }
    }

    public SoapNode(Parcel in) {
        // Reads the one string that writeToParcel writes, which may be null if no matching tag was
        // parsed.
        text = in.readString();
    }

    public static final Creator<SoapNode> CREATOR = new Creator<SoapNode>() {
        @Override
        public SoapNode createFromParcel(Parcel in) {
            return new SoapNode(in);
        }

        @Override
        public SoapNode[] newArray(int size) {
            return new SoapNode[size];
        }
    };

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(text);
    }
}
