/*
 * Carries the reply to an offer response: an overall ResponseStatus, the resulting offer status,
 * an appointment and a redirect flag. parseXml fills these from XML and hands the appointment
 * element to Appointment.parseXml on the object the constructor created. The Parcel constructor
 * and writeToParcel copy the same four values in a fixed order: appointment, flag, offer status,
 * status. Status text that is not a number is mapped to a fallback value instead of throwing.
 */
package epic.mychart.android.library.appointments;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RespondToOfferResponse implements IParcelable
{
    private ResponseStatus status;
    private Offer.OfferStatus offerStatus;
    /**
     * Final and assigned in both constructors; the no-arg constructor creates an empty Appointment
     * that parseXml then fills in place.
     */
    private final Appointment appointment;
    private Boolean canRedirect;

    public RespondToOfferResponse()
    {
        appointment = new Appointment();
    }

    public Appointment getAppointment()
    {
        return appointment;
    }

    public Offer.OfferStatus getOfferStatus()
    {
        return offerStatus;
    }

    public ResponseStatus getStatus()
    {
        return status;
    }

    public RespondToOfferResponse(Parcel in)
    {
        appointment = (Appointment)in.readParcelable(Appointment.class.getClassLoader());

        // Read back as a one-element array because writeToParcel stores the flag that way; a null
        // flag was written as false, so it returns as false, not null.
        boolean[] canRedirectArruh = new boolean[1];
        in.readBooleanArray(canRedirectArruh);
        canRedirect = canRedirectArruh[0];

        offerStatus = Offer.OfferStatus.fromValue(in.readInt());
        status = ResponseStatus.fromValue(in.readInt());
    }

    public static final Parcelable.Creator<RespondToOfferResponse> CREATOR = new Parcelable.Creator() {
        public RespondToOfferResponse createFromParcel(Parcel in) {
            return new RespondToOfferResponse(in);
        }

        public RespondToOfferResponse[] newArray(int size) {
            return new RespondToOfferResponse[size];
        }
    };

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags)
    {
        out.writeParcelable(appointment, flags);
        out.writeBooleanArray(new boolean[] { canRedirect != null && canRedirect });
        // Null statuses are written as -1; on reading, ResponseStatus.fromValue(-1) yields
        // Unknown.
        out.writeInt(offerStatus == null ? -1 : offerStatus.getValue());
        out.writeInt(status != null ? status.getValue() : -1);
    }

    @Override
    public void parseXml(XmlPullParser xp, String containingTag) throws IOException, XmlPullParserException
    {
        // Starts from the current event instead of advancing, so the start tag the parser is
        // already on is examined as well.
        int eventType = xp.getEventType();
        while (XmlUtils.shouldContinue(xp, eventType, containingTag))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                // Lower-casing with Locale.US makes the tag match case-insensitive regardless of
                // the device's default locale.
                String name = XmlUtils.currentLocalName(xp).toLowerCase(Locale.US);
                if (name.equals("appointment"))
                {
                    appointment.parseXml(xp, "Appointment");
                }
                else if (name.equals("canredirect"))
                {
                    // Boolean.valueOf gives true only for the text "true" in any letter case; any
                    // other text gives false.
                    canRedirect = Boolean.valueOf(xp.nextText());
                }
                else if (name.equals("offerstatus"))
                {
                    try
                    {
                        offerStatus = Offer.OfferStatus.fromValue(Integer.parseInt(xp.nextText()));
                    }
                    catch (NumberFormatException e)
                    {
                        // Text that is not a number sets Error instead of letting the exception
                        // escape; the status branch below falls back to Unknown in the same way.
                        offerStatus = Offer.OfferStatus.Error;
                    }
                }
                else if (name.equals("status"))
                {
                    try
                    {
                        status = ResponseStatus.fromValue(Integer.parseInt(xp.nextText()));
                    }
                    catch (NumberFormatException e)
                    {
                        status = ResponseStatus.Unknown;
                    }
                }
            }

            eventType = xp.next();
        }
    }

    public enum ResponseStatus
    {
        Unknown(-1),
        Failure(0),
        Success(1),
        Pending(2);

        private final int _val;

        ResponseStatus(int value)
        {
            _val = value;
        }

        /**
         * Linear search over the constants; an unmatched code such as 5 returns Unknown, while 2
         * returns Pending.
         */
        static ResponseStatus fromValue(int value)
        {
            for (ResponseStatus t : ResponseStatus.values())
            {
                if (t.getValue() == value)
                {
                    return t;
                }
            }
            return Unknown;
        }

        public int getValue()
        {
            return _val;
        }
    }
}
