/*
 * Holds one billing account's id, patient name and service area, filled either from an XML element
 * through parseXml or from a Parcel. getName and getTitle both return the patient name, and
 * toString returns the account id. The Parcel constructor must read fields in the same order
 * writeToParcel writes them.
 */
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Account implements IParcelable {

    private String accountId;
    private String patientName;
    private String serviceAreaId;
    private String serviceAreaName;

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setServiceAreaName(String serviceAreaName) {
        this.serviceAreaName = serviceAreaName;
    }

    public void setServiceAreaId(String serviceAreaId) {
        this.serviceAreaId = serviceAreaId;
    }

    public String getId() {
        return accountId;
    }

    public String getName() {
        return patientName;
    }

    /**
     * The account header's title: the patient name the account is for.
     */
    public String getTitle() {
        return patientName;
    }

    /**
     * Returns the service area name; the service area id is stored and parcelled but has no
     * getter.
     */
    public String getServiceArea() {
        return serviceAreaName;
    }

    @Override
    public String toString() {
        return this.accountId;
    }

    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
        // Reads events until XmlUtils.shouldContinue signals the end of elementName. Child tag
        // names are lowercased with Locale.US, so "PatientName" and "patientname" both match.
        // Unknown tags are skipped, and a repeated tag overwrites the earlier value.
        for (int eventType = parser.next(); XmlUtils.shouldContinue(parser, eventType, elementName); eventType = parser.next()) {

            if (eventType != XmlPullParser.START_TAG) {
                //we only need to do something if this is the start of a tag
                continue;
            }

            String name = XmlUtils.currentLocalName(parser).toLowerCase(Locale.US);
            if (name.equals("patientname")) {
                // nextText consumes the element's text, which moves the parser to that element's
                // end tag.
                setPatientName(parser.nextText());
            } else if (name.equals("id")) {
                setAccountId(parser.nextText());
            } else if (name.equals("serviceareaname")) {
                setServiceAreaName(parser.nextText());
            } else if (name.equals("serviceareaid")) {
                setServiceAreaId(parser.nextText());
            }
        }
    }

    public Account() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is accountId, patientName, serviceAreaId, serviceAreaName; the Parcel
        // constructor reads in the same order.
        dest.writeString(this.accountId);
        dest.writeString(this.patientName);
        dest.writeString(this.serviceAreaId);
        dest.writeString(this.serviceAreaName);
    }

    /**
     * Reads the four strings back in write order; swapping any two lines would move values into
     * the wrong fields.
     */
    public Account(Parcel in) {
        this.accountId = in.readString();
        this.patientName = in.readString();
        this.serviceAreaId = in.readString();
        this.serviceAreaName = in.readString();
    }

    public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {

        @Override
        public Account createFromParcel(Parcel parcel) {
            return new Account(parcel);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
}
