package epic.mychart.android.library.appointments.Services;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A model object to represent the XML response to cancelling an appointment.
 */
public class CancelAppointmentResponse implements IParcelable {

    //region Member Variables
    private boolean success;
    //endregion


    //region Constructors
    public CancelAppointmentResponse() {
    }
    //endregion


    //region Overrides
    @Override
    public void parseXml(XmlPullParser xpResponseParser, String startTag) throws IOException, XmlPullParserException {
        // Move to the next element (should be text).
        xpResponseParser.next();
        // Only a text event directly after the start tag is read; an empty element or nested child
        // leaves success false.
        if (xpResponseParser.getEventType() == XmlPullParser.TEXT) {
            // The response will just be an XML boolean element.
            boolean success = Boolean.parseBoolean(xpResponseParser.getText());
            // Boolean.parseBoolean never throws, so any text other than "true" in any case yields
            // false.
            setSuccess(success);
        }
    }

    //region IParcelable Overrides
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Written as a one-element boolean array to match the read in the Parcel constructor.
        boolean[] arr = new boolean[1];
        arr[0] = success;

        parcel.writeBooleanArray(arr);
    }

    public static final Parcelable.Creator<CancelAppointmentResponse> CREATOR = new Parcelable.Creator<CancelAppointmentResponse>() {
        @Override
        public CancelAppointmentResponse createFromParcel(Parcel source) {
            return new CancelAppointmentResponse(source);
        }

        @Override
        public CancelAppointmentResponse[] newArray(int size) {
            return new CancelAppointmentResponse[size];
        }
    };

    public CancelAppointmentResponse(Parcel parcel) {
        boolean[] arr = new boolean[1];
        parcel.readBooleanArray(arr);
        setSuccess(arr[0]);
    }
    //endregion
    //endregion


    //region Accessors
    public boolean getSuccess() { return success; }
    /**
     * Private, so success can only come from parsing or unparcelling.
     */
    private void setSuccess(boolean success) { this.success = success; }
    //endregion
}
