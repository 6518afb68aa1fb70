/*
 * Carries the success flag returned for a cancel-appointment request. readXml takes it from the
 * text that directly follows the parser's current position. The flag crosses a Parcel as a
 * one-element boolean array.
 */
package epic.mychart.android.library.appointments;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A model for Cancel Appointment Response.
 *
 */
public class CancelAppointmentResponse implements IParcelable
{
    /**
     * Stays false unless readXml finds the text "true".
     */
    private boolean success;

    public CancelAppointmentResponse(){}

    //region Getters/Setters

    public boolean isSuccess()
    {
        return success;
    }

    private void setSuccess(boolean success)
    {
        this.success = success;
    }
    //endregion

    //region IParcelable Methods

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // This single-slot layout must match the one-element array that the Parcel constructor
        // reads.
        boolean[] boolArray = new boolean[] {this.success};
        dest.writeBooleanArray(boolArray);
    }

    public CancelAppointmentResponse(Parcel in)
    {
        boolean[] boolArray = new boolean[1];
        // The array passed in must have the same length that writeToParcel used, which is one.
        in.readBooleanArray(boolArray);

        this.success = boolArray[0];
    }

    public static final Parcelable.Creator<CancelAppointmentResponse> CREATOR = new Parcelable.Creator<CancelAppointmentResponse>()
    {
        @Override
        public CancelAppointmentResponse createFromParcel(Parcel in)
        {
            return new CancelAppointmentResponse(in);
        }

        @Override
        public CancelAppointmentResponse[] newArray(int size)
        {
            return new CancelAppointmentResponse[size];
        }
    };
    //endregion

    @Override
    public void readXml(final XmlPullParser xpp, final String name) throws IOException, XmlPullParserException
    {
        // Only one event is read. With the parser on <Success> in "<Success>true</Success>", this
        // reads the TEXT "true" and sets true. Any other next event leaves success false, and the
        // parser stays on that event rather than the end tag.
        int eventType = xpp.next();
        if (eventType == XmlPullParser.TEXT)
        {
            setSuccess(Boolean.parseBoolean(xpp.getText()));
        }
    }
}
