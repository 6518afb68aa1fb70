package epic.mychart.android.library.medications;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.billing.PaymentResponse;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds the result of a refill request: the status, the onShadow flag, an optional payment
 * response, and two lists of medications, refilled and RAR.
 */
public class MedicationRefillResponse implements IParcelable {
    private ArrayList refilledMedications;
    private ArrayList rarMedications;
    private String status;
    private boolean onShadow;
    private PaymentResponse paymentResponse;

    public MedicationRefillResponse() {}
    /**
     * The read order must match writeToParcel: status, the boolean array, payment response, RAR
     * list, then refilled list.
     */
    public MedicationRefillResponse(Parcel source){
        status = source.readString();

        // The boolean goes through a one-element array because it is written with
        // writeBooleanArray; the array length must match or reading fails.
        boolean[] tempBool = new boolean[1];
        source.readBooleanArray(tempBool);
        setOnShadow(tempBool[0]);

        // Read the payment response
        setPaymentResponse((PaymentResponse)source.readParcelable(PaymentResponse.class.getClassLoader()));
        // Read the RAR medications
        rarMedications = new ArrayList();
        source.readList(rarMedications, Medication.class.getClassLoader());
        // Read the refilled medications
        refilledMedications = new ArrayList();
        source.readList(refilledMedications, Medication.class.getClassLoader());
    }
    public void setStatus(String status) {
        this.status = status;
    }

    public void setOnShadow(boolean onShadow) {
        this.onShadow = onShadow;
    }

    /**
     * Parses the given {@link XmlPullParser} to determine the values of
     * this REST object.
     *
     * @param parser Parser containing data representing this REST object.
     * @param endTag Represents the end tag of the current REST object. Values in the body
     *               of the given {@link XmlPullParser} should be parsed until this end tag is encountered.
     */
    @Override
    public void parseXml(XmlPullParser parser, String endTag) throws IOException, XmlPullParserException {
        int next = parser.next();
        // Tag names are lowercased with Locale.US before matching, so case differences in the XML
        // do not matter. Unknown tags are skipped.
        while (XmlUtils.shouldContinue(parser, next, endTag)) {
            if (next == XmlPullParser.START_TAG) {
                String tagName = XmlUtils.currentLocalName(parser);
                tagName = tagName.toLowerCase(Locale.US);
                    if (tagName.equals("status")) {
                        setStatus(parser.nextText());
                    } else if (tagName.equals("onshadow")) {
                        setOnShadow(Boolean.parseBoolean(parser.nextText()));
                    } else if(tagName.equals("refilledmedications")){
                        refilledMedications = XmlUtils.parseCollection(parser, "RefillMedication",
                                "RefilledMedications", Medication.class).getObjectList();
                    } else if(tagName.equals("rarmedications")){
                        rarMedications = XmlUtils.parseCollection(parser, "RefillMedication",
                                "RARMedications", Medication.class).getObjectList();
                    } else if (tagName.equals("paymentresponse")) {
                        PaymentResponse paymentResponse = new PaymentResponse();
                        paymentResponse.parseXml(parser, "PaymentResponse");

                        // A payment response with no result status gets Undefined, so callers
                        // never see a null status from parsing.
                        if(paymentResponse.getResultStatus() == null){
                            paymentResponse.setResultStatus(PaymentResponse.ResultStatus.Undefined);
                        }

                        setPaymentResponse(paymentResponse);
                    }
                }
            next = parser.next();
        }
        // After parsing, both lists are never null, even if their tags were missing; the
        // no-argument constructor leaves them null until parse runs.
        if (refilledMedications == null) {
            refilledMedications = new ArrayList();
        }

        if (rarMedications == null) {
            rarMedications = new ArrayList();
        }
    }

    /**
     * Retrieves the PaymentResponse for this object
     *
     * @return A {@link PaymentResponse} for this object.
     */
    public PaymentResponse getPaymentResponse() {
        return paymentResponse;
    }

    /**
     * Sets/replaces the PaymentResponse for this object.
     *
     * @param paymentResponse A {@link PaymentResponse} for this object.
     */
    public void setPaymentResponse(PaymentResponse paymentResponse) {
        this.paymentResponse = paymentResponse;
    }

    public ArrayList getRarMedications() {
        return rarMedications;
    }

    public ArrayList getRefilledMedications() {
        return refilledMedications;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeBooleanArray(new boolean[]{onShadow});
        dest.writeParcelable(getPaymentResponse(), flags);
        dest.writeList(rarMedications);
        dest.writeList(refilledMedications);
    }

    // This field is needed for Android to be able to create new objects, individually or as arrays.
    public static final Parcelable.Creator<MedicationRefillResponse> CREATOR = new Parcelable.Creator() {
        public MedicationRefillResponse createFromParcel(Parcel in) {
            return new MedicationRefillResponse(in);
        }

        public MedicationRefillResponse[] newArray(int size) {
            return new MedicationRefillResponse[size];
        }
    };
}
