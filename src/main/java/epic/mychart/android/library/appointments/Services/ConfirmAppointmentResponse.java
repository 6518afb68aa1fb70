/*
 * Reads a single success flag from an XML confirmation response and carries it across Android
 * parcels. parseXml walks the events until XmlUtils.shouldContinue reports the closing tag, and
 * the text of the last success element seen sets the flag. The parcel constructor and
 * writeToParcel share a one-element boolean array layout.
 */
package epic.mychart.android.library.appointments.Services;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Response Class for confirming an appointment.
 */
public class ConfirmAppointmentResponse implements IParcelable {

    //  Variables exposed themselves in methods/properties
    private boolean success;


    /**
     * Public constructor.
     */
    public ConfirmAppointmentResponse() {
    }


    //region Overrides
    @Override
    public void parseXml(XmlPullParser xpResponseParser, String xmlTag) throws IOException, XmlPullParserException {
        // Starts from the current event rather than calling next() first, so if the parser is
        // already on a start tag, that tag is checked as well.
        int xpEventType = xpResponseParser.getEventType();
        String localName;

        // Iterate through the xml until you reach the final close tag
        while (XmlUtils.shouldContinue(xpResponseParser, xpEventType, xmlTag)) {
            // If start tag, parse the values
            if (xpEventType == XmlPullParser.START_TAG) {
                // Locale.US lower-casing lets Success, SUCCESS and success all match.
                localName = XmlUtils.currentLocalName(xpResponseParser).toLowerCase(Locale.US);
                switch (localName) {
                case "success":
                    // Any text other than true in some letter case, including empty text, sets the
                    // flag to false.
                    this.success = Boolean.valueOf(xpResponseParser.nextText());
                    break;
                }
            }
            xpEventType = xpResponseParser.next();
        }
    }

    //region IParcelable Overrides
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        boolean[] arr = new boolean[1];
        arr[0] = success;
        parcel.writeBooleanArray(arr);
    }

    public static final Parcelable.Creator<ConfirmAppointmentResponse> CREATOR = new Parcelable.Creator<ConfirmAppointmentResponse>() {
        @Override
        public ConfirmAppointmentResponse createFromParcel(Parcel source) {
            return new ConfirmAppointmentResponse(source);
        }

        @Override
        public ConfirmAppointmentResponse[] newArray(int size) {
            return new ConfirmAppointmentResponse[size];
        }
    };

    public ConfirmAppointmentResponse(Parcel parcel) {
        // Reads the array that writeToParcel wrote, so its size must stay one to match.
        boolean[] arr = new boolean[1];
        parcel.readBooleanArray(arr);
        success = arr[0];
    }
    //endregion
    //endregion


    //region Accessors
    public boolean getSuccess() {
        return success;
    }
    //endregion
}
