/*
 * Holds the outcome of one payment attempt, parsed from XML and passed between screens as a
 * Parcelable. Top-level child elements set the transaction id, authorization code, message and
 * amount as text, and a top-level resultcode becomes a ResultStatus. Inside a StoreCardResponse
 * element, parseResultCode takes over and stores that element's resultcode as the plain int
 * resultCode instead. Statuses travel as their numeric code, and a code that matches no constant
 * maps to Undefined. The parcel holds four strings, the status code and resultCode, read in the
 * same order they are written.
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

/**
 * Represents the response from a payment attempt.
 * PaymentResponse uses the "Undefined" result status to indicate there was not a valid or
 * recognized result.
 */
public class PaymentResponse implements IParcelable {
    /**
     * The defined result statuses available for a payment response.
     */
    public enum ResultStatus {
        /**
         * These numbers are the codes that getEnum matches and that are written to the parcel;
         * they are not the ordinals.
         */
        Undefined(0),
        Success(1),
        Declined(2),
        SuccessButFailedToPostToCache(101),
        SuccessButFailedToSaveCreditCard(102);

        private int value;

        /**
         * Text that does not parse as an integer, including null, gives Undefined. "102" gives
         * SuccessButFailedToSaveCreditCard, and "7" gives Undefined through the int overload.
         */
        public static ResultStatus getEnum(String statusText) {
            try {
                return getEnum(Integer.valueOf(statusText));
            } catch (NumberFormatException ex) {
                return ResultStatus.Undefined;
            }
        }

        public static ResultStatus getEnum(int status) {
            // A linear scan over the five constants, where the first match wins.
            for (ResultStatus enumStatus : ResultStatus.values()) {
                if (enumStatus.getValue() == status) {
                    return enumStatus;
                }
            }

            return ResultStatus.Undefined;
        }

        ResultStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Stays Undefined when the XML has no top-level resultcode.
     */
    private ResultStatus resultStatus = ResultStatus.Undefined;
    private String amount;
    private String authorizationCode;
    private String transactionId;
    private String resultMessage;
    private int resultCode;

    public PaymentResponse() {
        super();
    }

    public ResultStatus getResultStatus() {
        return resultStatus;
    }

    /**
     * Reads the nested store-card block up to its end tag. A resultcode that is not numeric stores
     * 0.
     */
    private void parseResultCode(XmlPullParser parser, String endTagName) throws IOException, XmlPullParserException {
        int eventType = parser.next();

        while (XmlUtils.shouldContinue(parser, eventType, endTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String currentElement = XmlUtils.currentLocalName(parser).toLowerCase(Locale.US);
                if (currentElement.equals("resultcode")) {
                    try {
                        setResultCode(Integer.parseInt(parser.nextText()));
                    } catch (NumberFormatException ex) {
                        setResultCode(0);
                    }
                }
            }
            eventType = parser.next();
        }
    }

    @Override
    public void parseXml(XmlPullParser parser, String endTagName) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while (XmlUtils.shouldContinue(parser, eventType, endTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String currentElement = XmlUtils.currentLocalName(parser).toLowerCase(Locale.US);
                switch (currentElement) {
                    case "transactionid":
                        setTransactionId(parser.nextText());
                        break;
                    case "authorizationcode":
                        setAuthorizationCode(parser.nextText());
                        break;
                    case "resultcode":
                        setResultStatus(ResultStatus.getEnum(parser.nextText()));
                        break;
                    case "resultmessage":
                        setResultMessage(parser.nextText());
                        break;
                    case "amount":
                        setAmount(parser.nextText());
                        break;
                    case "storecardresponse":
                        // The nested parse consumes everything up to the StoreCardResponse end
                        // tag. As a result, the store-card resultcode never reaches the
                        // "resultcode" case above and cannot overwrite resultStatus.
                        parseResultCode(parser, "StoreCardResponse");
                        break;
                }
            }

            eventType = parser.next();
        }
    }

    public PaymentResponse(Parcel parcel) {
        amount = parcel.readString();
        authorizationCode = parcel.readString();
        transactionId = parcel.readString();
        resultMessage = parcel.readString();
        // Stored codes that match no constant come back as Undefined.
        resultStatus = ResultStatus.getEnum(parcel.readInt());
        resultCode = parcel.readInt();
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel outParcel, int flags) {
        outParcel.writeString(amount);
        outParcel.writeString(authorizationCode);
        outParcel.writeString(transactionId);
        outParcel.writeString(resultMessage);
        // Writes the numeric code, such as 101, rather than the ordinal, matching getEnum(int) in
        // the Parcel constructor.
        outParcel.writeInt(resultStatus.getValue());
        outParcel.writeInt(resultCode);
    }

    public void setResultStatus(ResultStatus resultStatus) {
        this.resultStatus = resultStatus;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public static final Parcelable.Creator<PaymentResponse> CREATOR = new Parcelable.Creator<PaymentResponse>() {
        @Override
        public PaymentResponse createFromParcel(Parcel parcel) {
            return new PaymentResponse(parcel);
        }

        @Override
        public PaymentResponse[] newArray(int size) {
            return new PaymentResponse[size];
        }
    };

}
