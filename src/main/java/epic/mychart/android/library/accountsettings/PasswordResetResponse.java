package epic.mychart.android.library.accountsettings;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Response class for reset password service requests.
 *
 */
public class PasswordResetResponse implements IParcelable {
    /**
     * Stays null when the XML had no non-empty passwordstatus tag. writeToParcel then writes PasswordStatusUnknown.
     */
    private PasswordStatus passwordStatus;
    private int minPasswordLength;
    private int maxPasswordLength;

    /**
     * Creates a blank PasswordResetResponse{@link epic.mychart.android.library.accountsettings.PasswordResetResponse}
     * which should be populated by parseXml.
     *
     */
    public PasswordResetResponse() {
        // This constructor is purposely empty.
    }

    /**
     * Initializer from XML
     * @param resultsReader The parser initialized with the XML data
     * @param detailLevel Passed on to decide when parsing should stop
     * @throws IOException Thrown if reading the data fails
     * @throws XmlPullParserException Thrown if the XML value cannot be parsed correctly
     */
    @Override
    public void parseXml(XmlPullParser resultsReader, String detailLevel) throws IOException, XmlPullParserException {
        // Starts at the parser's current event rather than advancing. The caller must position the
        // reader at the element that starts this response.
        int eventType = resultsReader.getEventType();
        boolean shouldContinue = XmlUtils.shouldContinue(resultsReader, eventType, detailLevel);

        // Loop through the items until the end is reached
        while (shouldContinue) {
            if (eventType == XmlPullParser.START_TAG) {
                String xmlTagNameLower = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(resultsReader));
                if (xmlTagNameLower.equals("passwordstatus")) {
                    //Preliminary check for null or empty string
                    String tempValue = resultsReader.nextText().trim();
                    if(!tempValue.isEmpty()) {
                        // Integer.valueOf throws NumberFormatException for non-numeric text.
                        // Unknown numbers map to PasswordStatusUnknown.
                        this.passwordStatus = PasswordStatus.getEnum(Integer.valueOf(tempValue));
                    }
                } else if (xmlTagNameLower.equals("minpasswordlength")) {
                    //Preliminary check for null or empty string
                    String tempValue = resultsReader.nextText().trim();
                    if(!tempValue.isEmpty()) {
                        // An empty or missing tag leaves the length at 0.
                        this.minPasswordLength = Integer.valueOf(tempValue);
                    }
                } else if (xmlTagNameLower.equals("maxpasswordlength")) {
                    //Preliminary check for null or empty string
                    String tempValue = resultsReader.nextText().trim();
                    if(!tempValue.isEmpty()) {
                        this.maxPasswordLength = Integer.valueOf(tempValue);
                    }
                }
            }
            eventType = resultsReader.next();
            shouldContinue = XmlUtils.shouldContinue(resultsReader, eventType, detailLevel);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Initializer from Parcel
     * @param parcel Parcel variable with relevant info
     */
    public PasswordResetResponse(Parcel parcel) {
        // The read order must match writeToParcel: status value, then min, then max.
        this.passwordStatus = PasswordStatus.getEnum(parcel.readInt());
        this.minPasswordLength = parcel.readInt();
        this.maxPasswordLength = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(passwordStatus != null ? passwordStatus.getValue() : PasswordStatus.PasswordStatusUnknown.getValue());
        parcel.writeInt(minPasswordLength);
        parcel.writeInt(maxPasswordLength);
    }

    /**
     * CREATOR initializes an array of PasswordResetResponse
     */
    public static final Parcelable.Creator<PasswordResetResponse> CREATOR = new Parcelable.Creator<PasswordResetResponse>() {
        @Override
        public PasswordResetResponse createFromParcel(Parcel parcel) {
            return new PasswordResetResponse(parcel);
        }

        @Override
        public PasswordResetResponse[] newArray(int i) {
            return new PasswordResetResponse[i];
        }
    };

    /**
     * Gets the maximum length of a password
     *
     * @return maximum password length
     */
    public int getMaxPasswordLength() {
        return maxPasswordLength;
    }

    /**
     * Gets the minimum length of a password
     *
     * @return minimum password length
     */
    public int getMinPasswordLength() {
        return minPasswordLength;
    }

    public PasswordStatus getPasswordStatus() {
        return passwordStatus;
    }

    /**
     * Enum for PasswordStatus Cases
     *
     */
    public enum PasswordStatus {
        /**
         * The numbers are the server's status codes and the value written to parcels, so they must
         * not be renumbered.
         */
        PasswordStatusUnknown (0),
        PasswordStatusSuccess(1),
        PasswordStatusErrorIncorrectOld (2),
        PasswordStatusErrorIncorrectLength (3),
        PasswordStatusErrorAlphanumeric (4),
        PasswordStatusErrorCase (5),
        PasswordStatusErrorSpecialCharacters (6),
        PasswordStatusErrorID (7),
        PasswordStatusTooManyAttempts (8),
        PasswordStatusExpired (9),
        PasswordStatusErrorReusedTooSoon (10);

        int mValue;

        PasswordStatus(int value) {
            this.mValue = value;
        }

        /**
         * getEnum gets the PasswordStatus enum that corresponds with the given int value
         *
         * @param value the int value to look for
         * @return a PasswordStatus enum value for that enum
         */
        public static PasswordStatus getEnum(int value) {
            for (PasswordStatus status : PasswordStatus.values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }

            // No value for the int passed in, return PasswordStatusUnknown
            return PasswordStatusUnknown;
        }

        public int getValue() {
            return mValue;
        }
    }
}
