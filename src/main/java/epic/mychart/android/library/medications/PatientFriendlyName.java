/*
 * Holds one patient-facing medication name and its type, filled either by parseXml from the
 * portal's reply or by the Parcel constructor from a Parcel that writeToParcel wrote.
 */
package epic.mychart.android.library.medications;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A name of a medication written for patients, with its type: "1" for a common brand name, "2"
 * for a generic name. The elements are those the portal sends for it (Text, CaptionType).
 */
public class PatientFriendlyName implements IParcelable {
    private String name;
    private String type;

    public PatientFriendlyName() {
    }

    public PatientFriendlyName(Parcel parcel) {
        name = parcel.readString();
        type = parcel.readString();
    }

    public String getName() {
        return name;
    }

    /**
     * @return the type, "" when the reply has none.
     */
    public String getType() {
        return type == null ? "" : type;
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        int eventType = xpp.next();
        // Reads events until XmlUtils.shouldContinue reports the end tag passed as endTag;
        // elements other than Text and CaptionType are passed over, though the loop still steps
        // into their children.
        while (XmlUtils.shouldContinue(xpp, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                // The element name is lowercased with the US locale, so matching ignores case:
                // "CaptionType" becomes "captiontype".
                String tag = StringUtils.usLowerCase(XmlUtils.currentLocalName(xpp).toLowerCase(Locale.US));
                switch (tag) {
                    case "text":
                        // If an element appears more than once, the later text replaces the
                        // earlier.
                        name = xpp.nextText();
                        break;
                    case "captiontype":
                        type = xpp.nextText();
                        break;
                    default:
                        break;
                }
            }
            eventType = xpp.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order the Parcel constructor reads them, name then type; a new field must
        // go at the same spot in both.
        dest.writeString(name);
        dest.writeString(type);
    }

    public static final Parcelable.Creator<PatientFriendlyName> CREATOR = new Parcelable.Creator<PatientFriendlyName>() {
        @Override
        public PatientFriendlyName createFromParcel(Parcel source) {
            return new PatientFriendlyName(source);
        }

        @Override
        public PatientFriendlyName[] newArray(int size) {
            return new PatientFriendlyName[size];
        }
    };
}
