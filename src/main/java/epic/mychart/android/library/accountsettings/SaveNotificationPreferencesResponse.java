/*
 * Reads a save-notification-preferences reply from XML into five boolean flags and carries them
 * across a Parcel. parseXml fills the fields by tag name. writeToParcel packs them into one
 * boolean array in a fixed order, which the Parcel constructor unpacks by index, so both must list
 * the fields in the same order.
 */
package epic.mychart.android.library.accountsettings;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SaveNotificationPreferencesResponse implements IParcelable {

    private boolean phoneValid;
    private boolean success;
    private boolean hasMismatchedEmail;
    private boolean hasMismatchedPhone;
    private boolean contactVerificationDisabled;

    public boolean getHasMismatchedEmail() {
        return hasMismatchedEmail;
    }

    public boolean getHasMismatchedPhone() {
        return hasMismatchedPhone;
    }

    public boolean getContactVerificationDisabled() {
        return contactVerificationDisabled;
    }

    public boolean getPhoneValid() {
        return phoneValid;
    }

    public boolean getSuccess() {
        return success;
    }

    @Override
    public void parseXml(XmlPullParser resultsReader, String detailLevel) throws IOException, XmlPullParserException {
        // Advances past the parser's current event before the first check, so the event the parser
        // is on when called is never examined.
        int eventType = resultsReader.next();
        boolean shouldContinue = XmlUtils.shouldContinue(resultsReader, eventType, detailLevel);

        // Loop through the items until the end is reached
        while (shouldContinue) {
            if (eventType == XmlPullParser.START_TAG) {
                String xmlTagNameLower = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(resultsReader));

                // Tag names are lowercased first, so equals against a lowercase literal and
                // equalsIgnoreCase against a mixed-case one both match whatever the XML's casing.
                // Boolean.valueOf yields true only for "true" in any case; an empty or other value
                // gives false.
                if (xmlTagNameLower.equals("isphonevalid")) {
                    this.phoneValid = Boolean.valueOf(resultsReader.nextText().trim());
                } else if(xmlTagNameLower.equals("success")){
                    this.success = Boolean.valueOf(resultsReader.nextText().trim());
                } else if(xmlTagNameLower.equalsIgnoreCase("hasMismatchedEmail")){
                    this.hasMismatchedEmail = Boolean.valueOf(resultsReader.nextText().trim());
                } else if(xmlTagNameLower.equalsIgnoreCase("hasMismatchedPhone")){
                    this.hasMismatchedPhone = Boolean.valueOf(resultsReader.nextText().trim());
                } else if (xmlTagNameLower.equalsIgnoreCase("contactVerificationDisabled")) {
                    this.contactVerificationDisabled = Boolean.valueOf(resultsReader.nextText().trim());
                }
            }
            eventType = resultsReader.next();
            shouldContinue = XmlUtils.shouldContinue(resultsReader, eventType, detailLevel);
        }
    }

    /**
     * Every flag stays false until parseXml or the Parcel constructor sets it.
     */
    public SaveNotificationPreferencesResponse(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBooleanArray(new boolean[]{
                this.getPhoneValid(),
                this.getSuccess(),
                this.getHasMismatchedEmail(),
                this.getHasMismatchedPhone(),
                this.getContactVerificationDisabled(),
        });
    }

    public SaveNotificationPreferencesResponse(Parcel source){
        // The length must equal that of the array writeToParcel wrote (five). readBooleanArray
        // throws when the lengths differ, so adding a field means changing both places.
        boolean[] boolArr = new boolean[5]; // number of fields in this object
        source.readBooleanArray(boolArr);

        // Indexes follow the write order: 0 phoneValid, 1 success, 2 hasMismatchedEmail, 3
        // hasMismatchedPhone, 4 contactVerificationDisabled.
        this.phoneValid = boolArr[0];
        this.success = boolArr[1];
        this.hasMismatchedEmail = boolArr[2];
        this.hasMismatchedPhone = boolArr[3];
        this.contactVerificationDisabled = boolArr[4];
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<SaveNotificationPreferencesResponse> CREATOR
            = new Parcelable.Creator<SaveNotificationPreferencesResponse>() {
        @Override
        public SaveNotificationPreferencesResponse createFromParcel(Parcel in) {
            return new SaveNotificationPreferencesResponse(in);
        }

        @Override
        public SaveNotificationPreferencesResponse[] newArray(int size) {
            return new SaveNotificationPreferencesResponse[size];
        }
    };
}
