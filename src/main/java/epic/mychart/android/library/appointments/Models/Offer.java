/*
 * Models a wait-list offer: its id, the offered appointment, the related wait-list entry, sent and
 * expiration times, a status and the responding user. parseXml fills it from server XML, and the
 * Parcel constructor and writeToParcel carry it between components. compareTo orders offers with
 * active ones first, then by dates. Equality and hashing use only the offer id and the wait-list
 * entry id, and getWaitListEntryId falls back to a stored id when no WaitListEntry object is
 * attached.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Object that represents a wait list offer */
public class Offer implements IParcelable, Comparable<Offer>
{
    // region Members

    private String offerId;
    private AutoWaitListAppointment offeredAppointment;
    private WaitListEntry waitListEntry;
    /**
     * Kept alongside waitListEntry because only this id, not the entry object, is written to the
     * Parcel.
     */
    private String waitListEntryId;
    private Date sentInstantUtc;
    private Date expirationInstantUtc;
    /**
     * Starts as Error, so an offer whose status is never parsed, or whose parceled status is
     * negative, reports Error.
     */
    private OfferStatus status = OfferStatus.Error;
    private RespondingMyChartUser respondingUser;
    /**
     * Set in this class only by the Parcel constructor; writeToParcel stores them as a two-element
     * boolean array.
     */
    private boolean isFirstFlag;
    private boolean isSecondFlag;

    // endregion

    // region Enums

    /** Status of an offer */
    public enum OfferStatus
    {
        Error(-1),
        Active(0),
        Accepted(1),
        Declined(2),
        Expired(3),
        Unavailable(4),
        Deleted(5);

        private final int value;
        OfferStatus(int v) { value = v; }
        public int getValue() { return value; }

        /**
         * Maps a server integer to its constant by linear search; a number with no match, such as
         * 7 or -2, yields Error rather than null.
         */
        public static OfferStatus valueOf(int i){
            for(OfferStatus e : OfferStatus.values()){
                if (e.getValue() == i) {
                    return e;
                }
            }
            return Error;
        }
    }

    // endregion

    // region Initialization

    public Offer()
    {

    }

    // endregion

    // region Setters

    public void setWaitListEntry (WaitListEntry waitListEntry)
    {
        // Also copies the entry's getCsn() value into waitListEntryId so the id survives
        // parceling, which drops the entry object.
        this.waitListEntry = waitListEntry;
        waitListEntryId = waitListEntry.getCsn();
    }

    // endregion

    // region Getters

    public String getOfferId()
    {
        return offerId;
    }

    public AutoWaitListAppointment getOfferedAppointment()
    {
        return offeredAppointment;
    }

    public WaitListEntry getWaitListEntry()
    {
        return waitListEntry;
    }

    public String getWaitListEntryId()
    {
        // Prefers the attached entry's getCsn() value and uses the stored id otherwise, as after
        // the Parcel constructor, which never restores waitListEntry.
        return waitListEntry != null ? waitListEntry.getCsn() : waitListEntryId;
    }

    public Date getSentInstantUtc()
    {
        return sentInstantUtc;
    }

    public Date getExpirationInstantUtc()
    {
        return expirationInstantUtc;
    }

    public OfferStatus getStatus()
    {
        return status;
    }

    public RespondingMyChartUser getRespondingUser()
    {
        return respondingUser;
    }

    // endregion

    // region Compare Overrides

    /**
     * Orders offers by...
     * 1. Status being active first
     * 2. Expiration date in ascending order
     * 3. Sent date in descending order
     * 4. Appointment time in ascending order
     */
    @Override
    public int compareTo(Offer offer)
    {
        // Offers with the same offer id and entry id compare as 0 before any other field is read;
        // a null argument returns -1, so null sorts after this offer.
        if (this.equals(offer)) {
            return 0;
        }
        if (offer == null) {
            return -1;
        }

        // First sort so Status active comes first in list.
        OfferStatus g1Status = getStatus();
        OfferStatus g2Status = offer.getStatus();
        // If exactly one of the two is Active, that one comes first; when both or neither are
        // Active the comparison falls through to the dates.
        if (g1Status == OfferStatus.Active) {
            if (g2Status != OfferStatus.Active) {
                return -1;
            }
        } else if (g2Status == OfferStatus.Active) {
            return 1;
        }

        // Then sort so the earliest expiration comes first
        int result = compareDates(getExpirationInstantUtc(), offer.getExpirationInstantUtc(), true);
        if (result != 0) {
            return result;
        }

        // Then sort so most recent past time comes first
        result = compareDates(getSentInstantUtc(), offer.getSentInstantUtc(), false);
        if (result != 0) {
            return result;
        }

        // Then sort so the soonest appointment time comes first
        result = compareDates(getOfferedAppointment().getDateTime(), offer.getOfferedAppointment().getDateTime(),
                              true);
        if (result != 0) {
            return result;
        }

        // Both are the same group, so return equal.
        return 0;
    }

    /**
     * Compares two dates; null dates sort last
     * @param date1   The first date
     * @param date2   The second date
     * @param future  Whether earlier dates sort first
     * @return int    -1 if date1 comes before date2 (1 when future is false)
     *                 1 if date1 comes after date2 (-1 when future is false)
     *                 0 if date1 matches date2
     */
    private int compareDates(Date date1, Date date2, boolean future)
    {
        // checkBefore is the result when date1 is earlier and otherResult when it is later;
        // future=true gives -1 and 1, false gives 1 and -1.
        int checkBefore;
        int otherResult;

        if (future) {
            checkBefore = -1;
            otherResult = 1;
        } else {
            checkBefore = 1;
            otherResult = -1;
        }

        // Null handling ignores the future flag: a null date sorts after any non-null date, and
        // two nulls compare equal.
        if (date1 == null) {
            if (date2 != null) {
                return 1;
            }
        } else if (date2 == null) {
            return -1;
        } else if (date1.before(date2)) {
            return checkBefore;
        } else if (date1.after(date2)) {
            return otherResult;
        }

        return 0;
    }

    // endregion

    // region Equality Override

    @Override
    public int hashCode()
    {
        // Combines the same two ids that equals compares, so equal offers hash alike: 17 times 31
        // plus the offer id's hash, that sum times 31, plus the entry id's hash.
        int result = 17;
        result = (result * 31) + getOfferId().hashCode();
        result = (result * 31) + getWaitListEntryId().hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Offer)) {
            return false;
        }

        Offer otherOffer = (Offer)obj;
        // Goes through getWaitListEntryId, so an offer holding a WaitListEntry and a parceled copy
        // holding only the id are equal when those ids match.
        return getOfferId().equals(otherOffer.getOfferId()) &&
               getWaitListEntryId().equals(otherOffer.getWaitListEntryId());
    }

    // endregion

    // region XML

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException
    {
        int eventType = xpp.next();
        String localName;

        while (XmlUtils.shouldContinue(xpp, eventType, endTag))
        {
            if(eventType == XmlPullParser.START_TAG)
            {
                // Lowercasing with Locale.US lets the switch match tags regardless of their case
                // and of the device locale.
                localName = XmlUtils.currentLocalName(xpp).toLowerCase(Locale.US);
                switch(localName)
                {
                    case "id":
                        offerId = xpp.nextText();
                        break;
                    case "offeredappointment":
                        offeredAppointment = new AutoWaitListAppointment();
                        // The appointment parses up to its own OfferedAppointment end tag, and
                        // this loop resumes after it.
                        offeredAppointment.parseXml(xpp, "OfferedAppointment");
                        break;
                    case "sentinstantutc":
                        // Sent and expiration instants are parsed as ISO 8601 text through
                        // DateUtil.
                        sentInstantUtc = DateUtil.parseDate(xpp.nextText(), DateUtil.DateFormatType.ISO_8601);
                        break;
                    case "expirationinstantutc":
                        expirationInstantUtc = DateUtil.parseDate(xpp.nextText(), DateUtil.DateFormatType.ISO_8601);
                        break;
                    case "status":
                    {
                        try {
                            // Text "2" maps to Declined; non-numeric text makes Integer.valueOf
                            // throw, which is caught here, and an unmatched number already comes
                            // back as Error from valueOf.
                            status = OfferStatus.valueOf(Integer.valueOf(xpp.nextText()));
                        } catch (Exception e) {
                            status = OfferStatus.Error;
                        }
                        break;
                    }
                    case "respondingmychartuser":
                        // A nil RespondingMyChartUser element leaves respondingUser null instead
                        // of building an empty object.
                        if(!XmlUtils.isNilElement(xpp))
                        {
                            respondingUser = new RespondingMyChartUser();
                            respondingUser.parseXml(xpp, "RespondingMyChartUser");
                        }
                        break;
                    default:
                        break;
                }
            }

            eventType = xpp.next();
        }
    }

    // endregion

    // region Parcelable

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(offerId);
        out.writeParcelable(offeredAppointment, flags);
        // -1 marks a missing date, and the Parcel constructor rebuilds a Date only from a positive
        // value; a null status is likewise written as -1.
        out.writeLong(sentInstantUtc == null ? -1 : sentInstantUtc.getTime());
        out.writeLong(expirationInstantUtc == null ? -1 : expirationInstantUtc.getTime());
        out.writeInt(status == null ? -1 : status.getValue());
        out.writeParcelable(respondingUser, flags);
        out.writeString(waitListEntryId);
        // The field order here has to match the reads in the Parcel constructor exactly.
        out.writeBooleanArray(new boolean[]{isFirstFlag, isSecondFlag});
    }

    public static final Parcelable.Creator<Offer> CREATOR = new Parcelable.Creator<Offer>(){
        public Offer createFromParcel(Parcel in) { return new Offer(in); }
        public Offer[] newArray(int size) { return new Offer[size]; }
    };

    public Offer(Parcel in)
    {
        offerId = in.readString();
        // readParcelable needs a class loader that can find AutoWaitListAppointment to recreate
        // it.
        offeredAppointment = in.readParcelable(AutoWaitListAppointment.class.getClassLoader());
        long sentTime = in.readLong();
        if (sentTime > 0) {
            sentInstantUtc = new Date(sentTime);
        }
        long expirationTime = in.readLong();
        if (expirationTime > 0) {
            expirationInstantUtc = new Date(expirationTime);
        }
        int statusInt = in.readInt();
        // A negative value, including the -1 written for null and Error's own value, keeps the
        // Error default.
        if (statusInt >= 0) {
            status = OfferStatus.valueOf(statusInt);
        }
        respondingUser = in.readParcelable(RespondingMyChartUser.class.getClassLoader());
        waitListEntryId = in.readString();
        boolean[] bools = new boolean[2];
        in.readBooleanArray(bools);
        isFirstFlag = bools[0];
        isSecondFlag = bools[1];
    }

    // endregion
}
