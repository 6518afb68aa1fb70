/*
 * Parses the XML reply to an offer response into an appointment, a redirect flag, an offer status
 * and a response status, and carries them across Android parcels. parseXml hands the nested
 * appointment element to the Appointment's own parser and converts numeric status texts to enums,
 * mapping non-numeric text to error or unknown values. writeToParcel and the Parcel constructor
 * must agree on field order: appointment, flag array, offer status int, then response status int.
 */
package epic.mychart.android.library.appointments.Services;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A model object to represent the XML response to responding to an offer.
 */
public class RespondToOfferResponse implements IParcelable {

    public enum OfferResponseStatus {
        Unknown(-1),
        Failure(0),
        Success(1),
        Pending(2);

        public int getValue() {
            return value;
        }

        private final int value;

        OfferResponseStatus(int value) {
            this.value = value;
        }

        /**
         * Runs a linear search over the constants. Any number without a match, such as 5, comes
         * back as Unknown, and -1 matches Unknown directly.
         */
        public static OfferResponseStatus valueOf(int value) {
            for (OfferResponseStatus status : OfferResponseStatus.values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }
            return Unknown;
        }
    }

    //region Member Variables
    private final Appointment appointment;
    /**
     * Boxed, so it stays null when the element is absent; parceling turns that null into false.
     */
    private Boolean canRedirect;
    private Offer.OfferStatus offerStatus;
    private OfferResponseStatus status;

    public RespondToOfferResponse() {
        // Starts with an empty Appointment so a nested appointment element can be parsed into it
        // in place.
        appointment = new Appointment();
    }

    //region Methods
    @Override
    public void parseXml(XmlPullParser parser, String endTag) throws IOException, XmlPullParserException {
        // Begins at the current event instead of advancing first, so a start tag the parser is
        // already on is examined too.
        int xpEventType = parser.getEventType();
        String localName;

        // Iterate through the xml until you reach the final close tag
        while (XmlUtils.shouldContinue(parser, xpEventType, endTag)) {
            // If start tag, parse the values
            if (xpEventType == XmlPullParser.START_TAG) {
                localName = XmlUtils.currentLocalName(parser).toLowerCase(Locale.US);
                if (localName.equals("appointment")) {
                    // Delegates the whole element to the Appointment, passing its closing tag
                    // name.
                    appointment.parseXml(parser, "Appointment");
                } else if (localName.equals("canredirect")) {
                    canRedirect = Boolean.valueOf(parser.nextText());
                } else if (localName.equals("offerstatus")) {
                    try {
                        offerStatus = Offer.OfferStatus.valueOf(Integer.parseInt(parser.nextText()));
                    }
                    catch (NumberFormatException ignore) {
                        // Only non-numeric text lands here; a numeric value that matches no status
                        // is left to OfferStatus.valueOf.
                        offerStatus = Offer.OfferStatus.Error;
                    }
                } else if (localName.equals("status")) {
                    try {
                        status = OfferResponseStatus.valueOf(Integer.parseInt(parser.nextText()));
                    }
                    catch (NumberFormatException ignore) {
                        status = OfferResponseStatus.Unknown;
                    }
                }
            }
            xpEventType = parser.next();
        }
    }

    //region IParcelable Overrides
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(appointment, i);
        boolean[] arr = new boolean[1];
        // A null flag is written as false, so after a round trip it reads back as false, never
        // null.
        arr[0] = canRedirect != null && canRedirect;

        parcel.writeBooleanArray(arr);
        // -1 is written for a null status. On reading, OfferResponseStatus.valueOf(-1) gives
        // Unknown, while the offer status depends on how OfferStatus.valueOf treats -1.
        parcel.writeInt(offerStatus == null ? -1 : offerStatus.getValue());
        parcel.writeInt(status == null ? -1 : status.getValue());
    }

    public static final Parcelable.Creator<RespondToOfferResponse> CREATOR = new Parcelable.Creator<RespondToOfferResponse>() {
        @Override
        public RespondToOfferResponse createFromParcel(Parcel source) {
            return new RespondToOfferResponse(source);
        }

        @Override
        public RespondToOfferResponse[] newArray(int size) {
            return new RespondToOfferResponse[size];
        }
    };

    public RespondToOfferResponse(Parcel parcel) {
        appointment = parcel.readParcelable(epic.mychart.android.library.appointments.Models.Appointment.class.getClassLoader());
        boolean[] arr = new boolean[1];
        parcel.readBooleanArray(arr);
        canRedirect = arr[0];
        offerStatus = Offer.OfferStatus.valueOf(parcel.readInt());
        status = OfferResponseStatus.valueOf(parcel.readInt());
    }
    //endregion
    //endregion
    //endregion

    //region Accessors
    public Appointment getAppointment() { return appointment; }
    public Offer.OfferStatus getOfferStatus() { return offerStatus; }
    public OfferResponseStatus getStatus() {return status; }
    //endregion
}
