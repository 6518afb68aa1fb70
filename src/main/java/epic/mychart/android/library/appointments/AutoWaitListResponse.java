/*
 * Carries one success flag from an auto wait list request. parseXml sets it from a Success child
 * tag, and the flag is sent through a Parcel as a one-element boolean array.
 */
package epic.mychart.android.library.appointments;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This models the response of an auto wait list appointment request
 *
 */


public class AutoWaitListResponse implements IParcelable {

    /**
     * Stays false unless a Success tag holding "true" is parsed.
     */
    private boolean success;

    public AutoWaitListResponse() {
    }

    public AutoWaitListResponse(Parcel in) {
        // The array size must match the one-element array that writeToParcel writes.
        boolean[] boolArray = new boolean[1];
        in.readBooleanArray(boolArray);

        success = boolArray[0];
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public void parseXml(XmlPullParser xpp, String name) throws IOException, XmlPullParserException {
        int eventType = xpp.next();
        while (XmlUtils.shouldContinue(xpp, eventType, name)) {
            // Only start tags are examined. Text, end tags and other events fall through to the
            // next read.
            if (eventType != XmlPullParser.START_TAG) {
                // Do nothing
            } else if (XmlUtils.currentLocalName(xpp).equalsIgnoreCase("Success")) {
                // Boolean.valueOf gives true only for "true" in any letter case, so "yes" or empty
                // text yields false.
                setSuccess(Boolean.valueOf(xpp.nextText()));
            }
            eventType = xpp.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Wrapping the flag in an array lets it be read back with readBooleanArray in the
        // constructor.
        out.writeBooleanArray(new boolean[]{success});
    }


    public static final Parcelable.Creator<AutoWaitListResponse> CREATOR = new Parcelable.Creator<AutoWaitListResponse>() {
        @Override
        public AutoWaitListResponse createFromParcel(Parcel in) {
            return new AutoWaitListResponse(in);
        }

        @Override
        public AutoWaitListResponse[] newArray(int size) {
            return new AutoWaitListResponse[size];
        }
    };
}
