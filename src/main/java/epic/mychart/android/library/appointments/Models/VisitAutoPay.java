package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class containing information about visit auto pay.
 *
 */

public class VisitAutoPay implements IParcelable {
    private boolean eligible;
    private boolean signedUp;

    /**
     * Boolean Accessor for the Signed Up status of the visit auto pay
     * @return  The true/false signed up status of the visit auto pay
     */
    public boolean isSignedUp(){
        return signedUp;
    }

    // Default Constructor used for XML Parsing
    public VisitAutoPay(){}


    /**
     * Unparcels a Parcelable VisitAutoPay
     * @param source  Parcelable representation of a VisitAutoPay
     */
    public VisitAutoPay(Parcel source) {
        // The array length must equal the length written in writeToParcel, because
        // readBooleanArray rejects a size mismatch.
        boolean[] bA = new boolean[2];
        source.readBooleanArray(bA);
        // Index 0 holds eligible and index 1 holds signedUp, matching the write order.
        eligible = bA[0];
        signedUp = bA[1];

    }

    private void setSignedUp(boolean signedUp) {
        this.signedUp = signedUp;
    }

    /**
     * Boolean Accessor for the Eligible status of the VisitAutoPay
     *
     * @return  The true/false eligible status of Auto Pay
     */
    public boolean isEligible() {
        return eligible;
    }

    private void setEligible(boolean eligible) {
        this.eligible = eligible;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here fixes the indices the Parcel constructor reads back.
        dest.writeBooleanArray(new boolean[] {eligible, signedUp});
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        int eventType = xpp.next();
        String currentElement;

        while (XmlUtils.shouldContinue(xpp, eventType, endTag)) {
            if(eventType == XmlPullParser.START_TAG) {
                currentElement = XmlUtils.currentLocalName(xpp).toLowerCase(Locale.US);

                switch (currentElement) {
                    case "eligible":
                        // parseBoolean gives true only for "true" in any case. Any other text,
                        // including an empty string, gives false.
                        setEligible(Boolean.parseBoolean(xpp.nextText()));
                        break;
                    case "signedup":
                        setSignedUp(Boolean.parseBoolean(xpp.nextText()));
                        break;
                }
            }
            eventType = xpp.next();
        }
    }

    public static final Parcelable.Creator<VisitAutoPay> CREATOR = new Parcelable.Creator<VisitAutoPay>() {
        @Override
        public VisitAutoPay createFromParcel(Parcel in) {
            return new VisitAutoPay(in);
        }

        @Override
        public VisitAutoPay[] newArray(int size) {
            return new VisitAutoPay[size];
        }
    };

}
