package epic.mychart.android.library.appointments.Services;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The results of sending a check in to the server.
 */
public class CheckInAppointmentResponse implements IParcelable {

    //region Subclasses
    public enum ArrivalStatus {
        /**
         * The ints are the server and parcel codes; getEnum matches on them, not on ordinal.
         */
        ERROR(-1), FRONT_DESK(0), SIT_DOWN(1), OTHER(2);
        private final int _value;

        ArrivalStatus(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Any code with no match falls back to FRONT_DESK, never ERROR.
         */
        public static ArrivalStatus getEnum(int value) {
            ArrivalStatus status = FRONT_DESK;
            for (ArrivalStatus s : values()) {
                if (s.getValue() == value) {
                    status = s;
                    break;
                }
            }
            return status;
        }
    }
    //endregion

    //region Member Variables
    private ArrivalStatus arrivalStatus;
    private String patientNextStepInstructions;
    private boolean promptForCheckin;
    //endregion


    //region Constructors
    public CheckInAppointmentResponse() {
        // Defaults apply when the response omits patientNextStep or promptForeCheckin.
        arrivalStatus = ArrivalStatus.FRONT_DESK;
        promptForCheckin = false;
    }
    //endregion


    //region Overrides
    @Override
    public void parseXml(XmlPullParser xpResponseParser, String xmlTag) throws IOException, XmlPullParserException {
        int xpEventType = xpResponseParser.next();
        String localName;

        while(XmlUtils.shouldContinue(xpResponseParser, xpEventType, xmlTag)) {
            if (xpEventType == XmlPullParser.START_TAG) {
                // Names are lowercased with a US locale so the case labels match whatever case the
                // server sends.
                localName = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(xpResponseParser));
                switch (localName) {
                    case "patientnextstep":
                        try {
                            // A non-numeric or empty value throws and is caught below, leaving the
                            // patient at FRONT_DESK.
                            arrivalStatus = ArrivalStatus.getEnum(Integer.parseInt(xpResponseParser.nextText()));
                        }
                        catch (Exception ignore) {
                            arrivalStatus = ArrivalStatus.FRONT_DESK;
                        }

                        break;
                    case "patientnextstepinstructions":
                        patientNextStepInstructions = xpResponseParser.nextText();
                        break;
                    // The tag is matched with the spelling "promptforecheckin"; other spellings
                    // leave the default false.
                    case "promptforecheckin":
                        promptForCheckin = Boolean.parseBoolean(xpResponseParser.nextText());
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
        // Order here is int, string, boolean array; the Parcel constructor reads in the same
        // order.
        parcel.writeInt(arrivalStatus.getValue());
        parcel.writeString(patientNextStepInstructions);
        boolean[] arr = new boolean[1];
        arr[0] = promptForCheckin;
        parcel.writeBooleanArray(arr);
    }

    public static final Parcelable.Creator<CheckInAppointmentResponse> CREATOR = new Parcelable.Creator<CheckInAppointmentResponse>() {
        @Override
        public CheckInAppointmentResponse createFromParcel(Parcel source) {
            return new CheckInAppointmentResponse(source);
        }

        @Override
        public CheckInAppointmentResponse[] newArray(int size) {
            return new CheckInAppointmentResponse[size];
        }
    };

    public CheckInAppointmentResponse(Parcel parcel) {
        // An unknown code read back becomes FRONT_DESK via getEnum.
        arrivalStatus = ArrivalStatus.getEnum(parcel.readInt());
        patientNextStepInstructions = parcel.readString();
        boolean[] arr = new boolean[1];
        parcel.readBooleanArray(arr);
        promptForCheckin = arr[0];
    }
    //endregion
    //endregion


    //region Accessors
    /**
     * The instructions on what you should do from this point.
     *
     * @return  The instructions on what you should do after you check in.
     */
    public String getPatientNextStepInstructions() {
        return patientNextStepInstructions;
    }

    /**
     * How the patient is to proceed, indicated by arrival status.
     *
     * @return  If the patient should check in at front desk, or proceed to a particular location.
     */
    public ArrivalStatus getArrivalStatus() {
        return arrivalStatus;
    }

    /**
     * Whether or not you should prompt the user for check in.
     *
     * @return  True if you should ask the user to check in first, false else.
     */
    public boolean getPromptForCheckin() {
        return promptForCheckin;
    }
    //endregion
}
