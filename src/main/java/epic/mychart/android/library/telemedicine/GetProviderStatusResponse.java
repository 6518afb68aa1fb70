/*
 * Holds whether the provider is still connected, filled from an XML response and passed between
 * components as a Parcelable. parseXml walks parser events until XmlUtils.shouldContinue stops at
 * the root tag and sets the flag from each IsProviderConnected element. writeToParcel and the
 * Parcel constructor store the flag as a one-element boolean array, and CREATOR rebuilds instances
 * from that.
 */
package epic.mychart.android.library.telemedicine;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class for the response after calling GetProviderStatus, to indicate if the provider is still on the call.
 */
public class GetProviderStatusResponse implements IParcelable {
    /**
     * False until parsed or set, so a response without the element reads as not connected.
     */
    private boolean connected;

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public GetProviderStatusResponse() {
    }

    @Override
    public void parseXml(XmlPullParser xpp, String rootTag) throws IOException, XmlPullParserException {
        for (int eventType = xpp.next(); XmlUtils.shouldContinue(xpp, eventType, rootTag); eventType = xpp.next()) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (XmlUtils.currentLocalName(xpp).equalsIgnoreCase("IsProviderConnected")) {
                        // Boolean.parseBoolean ignores case and yields false for any text other
                        // than true.
                        this.connected = Boolean.parseBoolean(xpp.nextText());
                    }
                    break;
                default:
                    //do nothing for event types we don't care about
                    break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The array length must match the one read in the Parcel constructor, since
        // readBooleanArray requires the same size.
        boolean[] arr = new boolean[1];
        arr[0] = this.connected;
        dest.writeBooleanArray(arr);
    }

    public GetProviderStatusResponse(Parcel in) {
        boolean[] arr = new boolean[1];
        in.readBooleanArray(arr);
        this.connected = arr[0];
    }

    public static final Parcelable.Creator<GetProviderStatusResponse> CREATOR = new Parcelable.Creator<GetProviderStatusResponse>() {
        @Override
        public GetProviderStatusResponse createFromParcel(Parcel in) {
            return new GetProviderStatusResponse(in);
        }

        @Override
        public GetProviderStatusResponse[] newArray(int size) {
            return new GetProviderStatusResponse[size];
        }
    };
}
