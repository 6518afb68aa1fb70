/*
 * Holds the parts of a SOAP fault returned by a web call: code, reason, detail and actor, each as
 * a SoapNode. parseXml finds each part's start tag and hands the rest of that part to the matching
 * node. The Parcel pair writes and reads the four nodes in one fixed order, which must stay the
 * same in both places.
 */
package epic.mychart.android.library.soapobjects;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A SOAPFault class, for errors returned from a web call
 */
public class SoapFault implements IParcelable {

    /**
     * The default constructor creates all four nodes up front, so parseXml can fill them in place
     * without null checks.
     */
    private final SoapNode code;
    private final SoapNode reason;
    private final SoapNode detail;
    private final SoapNode actor;

    public SoapFault() {
        code = new SoapNode();
        reason = new SoapNode();
        detail = new SoapNode();
        actor = new SoapNode();
    }

    public SoapFault(Parcel in) {
        code = in.readParcelable(SoapNode.class.getClassLoader());
        reason = in.readParcelable(SoapNode.class.getClassLoader());
        detail = in.readParcelable(SoapNode.class.getClassLoader());
        actor = in.readParcelable(SoapNode.class.getClassLoader());
    }

    public static final Creator<SoapFault> CREATOR = new Creator<SoapFault>() {
        @Override
        public SoapFault createFromParcel(Parcel in) {
            return new SoapFault(in);
        }

        @Override
        public SoapFault[] newArray(int size) {
            return new SoapFault[size];
        }
    };

    @Override
    public void parseXml(XmlPullParser parser, String endNode) throws IOException, XmlPullParserException {
        int event = parser.next();
        while (XmlUtils.shouldContinue(parser, event, endNode)) {
            if (event == XmlPullParser.START_TAG) {
                String tagName = XmlUtils.currentLocalName(parser);
                if (tagName.equalsIgnoreCase("Code")) {
                    // The child tag's own name is passed as the end node, so the SoapNode reads to
                    // that element's closing tag. The outer loop then resumes with the next
                    // sibling.
                    code.parseXml(parser, "Code");
                } else if (tagName.equalsIgnoreCase("Reason")) {
                    reason.parseXml(parser, "Reason");
                } else if (tagName.equalsIgnoreCase("Detail")) {
                    detail.parseXml(parser, "Detail");
                } else if (tagName.equalsIgnoreCase("Actor")) {
                    actor.parseXml(parser, "Actor");
                }
            }
            event = parser.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // writeParcelable records each node's class along with its content, which lets the Parcel
        // constructor use readParcelable with SoapNode's class loader.
        parcel.writeParcelable(code, flags);
        parcel.writeParcelable(reason, flags);
        parcel.writeParcelable(detail, flags);
        parcel.writeParcelable(actor, flags);
    }
}
