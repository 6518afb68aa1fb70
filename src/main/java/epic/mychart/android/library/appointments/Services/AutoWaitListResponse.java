/*
 * Holds one success flag, read from a Success element in an XML response and carried across
 * Android parcels. parseXml scans start tags up to the closing tag and sets the flag from the
 * element's text. The parcel constructor reads back exactly what writeToParcel writes.
 */
package epic.mychart.android.library.appointments.Services;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AutoWaitListResponse implements IParcelable {

    //region Member Variables
    private boolean success;
    //endregion


    //region Constructors
    public AutoWaitListResponse() {
    }
    //endregion


    //region Overrides
    @Override
    public void parseXml(XmlPullParser parser, String endTag) throws IOException, XmlPullParserException {
        int xpEventType = parser.next();
        String stringValue;
        while (XmlUtils.shouldContinue(parser, xpEventType, endTag)) {
            switch (xpEventType) {
                case XmlPullParser.START_TAG:
                    if (XmlUtils.currentLocalName(parser).equalsIgnoreCase("Success")) {
                        // nextText leaves the parser on the element's end tag, so the following
                        // next() call resumes after the Success element.
                        stringValue = parser.nextText();
                        // Boolean.valueOf yields true only for the text true in any letter case;
                        // empty or other text, such as 1, gives false.
                        setSuccess(Boolean.valueOf(stringValue));
                    }
                    break;
            }
            xpEventType = parser.next();
        }
    }

    //region IParcelable Overrides
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The flag travels as a one-element boolean array, and the Parcel constructor must read
        // the same shape in the same order.
        boolean[] arr = new boolean[1];
        arr[0] = success;
        parcel.writeBooleanArray(arr);
    }

    public static final Parcelable.Creator<AutoWaitListResponse> CREATOR = new Parcelable.Creator<AutoWaitListResponse>() {
        @Override
        public AutoWaitListResponse createFromParcel(Parcel source) {
            return new AutoWaitListResponse(source);
        }

        @Override
        public AutoWaitListResponse[] newArray(int size) {
            return new AutoWaitListResponse[size];
        }
    };

    public AutoWaitListResponse(Parcel parcel) {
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

    public void setSuccess(boolean success) {
        this.success = success;
    }
    //endregion
}
