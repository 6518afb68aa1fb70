/*
 * Models one wait-list offer of an appointment slot, filled from XML by parseXml or from a Parcel,
 * and written back by writeToParcel in the same field order the Parcel constructor reads. Identity
 * for equals and hashCode is the offer ID plus the wait-list entry CSN. That CSN comes from the
 * attached WaitListEntry when one is set and from the cached entryId otherwise. compareTo orders
 * offers: active ones first, then earliest expiration, then most recent send, then earliest
 * appointment, with compareDates handling nulls and direction. The read and dismissed flags travel
 * through the Parcel but are never set from XML.
 */
package epic.mychart.android.library.appointments;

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

public class Offer implements IParcelable, Comparable {

    private String offerId;
    private AutoWaitListAppointment offeredAppointment;
    private java.util.Date sentDate;
    private java.util.Date expirationDate;
    /**
     * Starts as Error, so an Offer with a negative Parcel status code or no Status element in its
     * XML reports Error rather than null.
     */
    private OfferStatus status = OfferStatus.Error;
    private RespondingMyChartUser respondingUser;

    /**
     * Kept so getWaitListEntryId can still answer after a Parcel round trip, because waitListEntry
     * itself is never written to the Parcel.
     */
    private String entryId; // the cached csn
    private WaitListEntry waitListEntry;

    private boolean read;
    private boolean dismissed;

    /**
     * The numeric codes are the integers carried in the XML Status element and in the Parcel;
     * Error uses -1.
     */
    public enum OfferStatus {
        Error(-1),
        Active(0),
        Accepted(1),
        Declined(2),
        Expired(3),
        Unavailable(4),
        Deleted(5);

        private final int value;

        OfferStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Searches the constants one by one; a value with no match, such as 9, falls back to Error
         * instead of throwing.
         */
        public static OfferStatus fromValue(int value) {
            for (OfferStatus status : OfferStatus.values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }

            return OfferStatus.Error;
        }
    }

    // region Constructors

    public Offer() {

    }

    public static final Parcelable.Creator<Offer> CREATOR = new Parcelable.Creator<Offer>() {
        @Override
        public Offer createFromParcel(Parcel source) {
            return new Offer(source);
        }

        @Override
        public Offer[] newArray(int size) {
            return new Offer[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later read. A stored -1 marks a null date, and only positive times become
     * Date objects. A negative status code leaves the default Error in place.
     */
    public Offer(Parcel parcel) {
        offerId = parcel.readString();
        offeredAppointment = parcel.readParcelable(AutoWaitListAppointment.class.getClassLoader());
        long sentTime = parcel.readLong();
        if (sentTime > 0) {
            sentDate = new Date(sentTime);
        }
        long expirationTime = parcel.readLong();
        if (expirationTime > 0) {
            expirationDate = new Date(expirationTime);
        }
        int offerStatus = parcel.readInt();
        if (offerStatus >= 0) {
            status = OfferStatus.fromValue(offerStatus);
        }
        respondingUser = parcel.readParcelable(RespondingMyChartUser.class.getClassLoader());

        entryId = parcel.readString();

        // Both flags are packed into one two-element array, index 0 for read and index 1 for
        // dismissed, matching writeToParcel.
        boolean[] bools = new boolean[2];
        parcel.readBooleanArray(bools);
        read = bools[0];
        dismissed = bools[1];
    }

    // endregion

    // region Parcelable Implementation

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(offerId);
        dest.writeParcelable(offeredAppointment, flags);
        // -1 stands for a null date, which the constructor turns back into null.
        dest.writeLong(sentDate == null ? -1 : sentDate.getTime());
        dest.writeLong(expirationDate == null ? -1 : expirationDate.getTime());
        // A null status is written as -1, the same code as Error, so both read back as Error.
        dest.writeInt(status == null ? -1 : status.getValue());
        dest.writeParcelable(respondingUser, flags);
        dest.writeString(entryId);
        dest.writeBooleanArray(new boolean[]{read, dismissed});
    }

    // endregion

    // region IParcelable Implementation

    @Override
    public void parseXml(XmlPullParser parser, String endTag) throws IOException, XmlPullParserException {
        // Steps through events until XmlUtils.shouldContinue reports the end tag, looking only at
        // start tags. Names are lowercased with Locale.US, so matching ignores case and the device
        // locale. Elements not listed below are stepped over.
        int event = parser.next();

        while (XmlUtils.shouldContinue(parser, event, endTag)) {
            if (event == XmlPullParser.START_TAG) {
                String name = XmlUtils.currentLocalName(parser);
                switch (name.toLowerCase(Locale.US)) {
                    case "offeredappointment":
                        // The nested object parses up to its own closing tag, so this loop resumes
                        // after that element.
                        offeredAppointment = new AutoWaitListAppointment();
                        offeredAppointment.parseXml(parser, "OfferedAppointment");
                        break;
                    case "sentinstantutc":
                        sentDate = DateUtil.parseDate(parser.nextText(), DateUtil.DateFormat.ISO_8601);
                        break;
                    case "expirationinstantutc":
                        expirationDate = DateUtil.parseDate(parser.nextText(), DateUtil.DateFormat.ISO_8601);
                        break;
                    case "status":
                        // A missing or non-numeric Status value makes Integer.valueOf throw; the
                        // catch sets the status to Error.
                        try {
                            status = OfferStatus.fromValue(Integer.valueOf(parser.nextText()));
                        } catch (Exception e) {
                            status = OfferStatus.Error;
                        }
                        break;
                    case "respondingmychartuser":
                        // A nil element leaves respondingUser null instead of creating an empty
                        // user.
                        if (!XmlUtils.isNilElement(parser)) {
                            respondingUser = new RespondingMyChartUser();
                            respondingUser.parseXml(parser, "RespondingMyChartUser");
                        }
                        break;
                    case "id":
                        offerId = parser.nextText();
                        break;
                }
            }

            event = parser.next();
        }
    }

    // endregion

    // region Getters and Setters

    public AutoWaitListAppointment getOfferedAppointment() {
        return offeredAppointment;
    }

    public WaitListEntry getWaitListEntry() {
        return waitListEntry;
    }

    /**
     * Caches the entry's CSN in entryId so the identifier survives when only the parcelled fields
     * are available.
     */
    public void setWaitListEntry(WaitListEntry waitListEntry) {
        this.waitListEntry = waitListEntry;
        entryId = waitListEntry.getCsn();
    }

    /**
     * Prefers the live entry's CSN and falls back to the cached one; equals and hashCode both
     * depend on this value.
     */
    public String getWaitListEntryId() {
        return waitListEntry != null ? waitListEntry.getCsn() : entryId;
    }

    public OfferStatus getStatus() {
        return status;
    }

    public RespondingMyChartUser getRespondingUser() {
        return respondingUser;
    }

    public String getOfferId() {
        return offerId;
    }

    public java.util.Date getExpirationDate() {
        return expirationDate;
    }

    public java.util.Date getSentDate() {
        return sentDate;
    }

    public void setStatus(OfferStatus status) {
        this.status = status;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isRead() {
        return read;
    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    // endregion

    // region Utility Methods

    /**
     * Returns true if the other object is the same offer. That means same offer ID and same csn.
     *
     * @param obj1       The object being cast to an Offer
     */
    @Override
    public boolean equals(Object obj1) {

        if (obj1 == this) {
            return true;
        }
        if (!(obj1 instanceof Offer)) {
            return false;
        }
        Offer compareOffer = (Offer) obj1;

        // Only the offer ID and entry CSN are compared. An offer whose status, dates or flags have
        // changed still equals its earlier copy.
        if (!getOfferId().equals(compareOffer.getOfferId())) {
            return false;
        }
        if (!getWaitListEntryId().equals(compareOffer.getWaitListEntryId())) {
            return false;
        }

        return true;
    }

    /**
     * Compute an integer hashcode of the offer based on the offer and CSN ID values.
     * @return returns a hashcode.
     */
    @Override
    public int hashCode() {
        // Combines the same two values that equals uses, so equal offers always produce equal hash
        // codes.
        final int prime = 31;
        int result = 17;
        result = prime * result + this.getOfferId().hashCode();
        result = prime * result + this.getWaitListEntryId().hashCode();
        return result;
    }

    /**
     * Compares against another possible offer. A negative is returned if this item should be ordered
     * earlier.
     */
    @Override
    public int compareTo(Object obj1) {
        // The argument must be an Offer; anything else fails the cast with ClassCastException.
        return compareOffers((Offer) obj1);
    }

    /**
     * Example: an Active offer compared with a Declined one returns -1 at once. Two Expired offers
     * that expire at the same instant fall through to the sent date, where the one sent later
     * comes first.
     */
    public int compareOffers(Offer compareOffer) {
        // If they're exactly the same, they're equal
        if (equals(compareOffer)) {
            return 0;
        }
        // If the compare item is null, __this__ is earlier.
        if (compareOffer == null) {
            return -1;
        }
        // The active status should appear above other offers
        OfferStatus thisStatus = getStatus();
        OfferStatus compareStatus = compareOffer.getStatus();
        if (thisStatus == OfferStatus.Active) {
            if (compareStatus != OfferStatus.Active) {
                return -1;
            }
        } else {
            if (compareStatus == OfferStatus.Active) {
                return 1;
            }
        }
        // The offer that expires first should be higher
        int result = compareDates(getExpirationDate(), compareOffer.getExpirationDate(), true);
        if (result != 0) {
            return result;
        }
        // The most recent offer should be higher
        result = compareDates(getSentDate(), compareOffer.getSentDate(), false);
        if (result != 0) {
            return result;
        }
        // The earlier appointment should be higher
        result = compareDates(getOfferedAppointment().getDateTime(), compareOffer.getOfferedAppointment().getDateTime(), true);
        if (result != 0) {
            return result;
        }

        return 0;
    }

    /**
     * Returns -1 when thisDate should come first. Example with ascending false: thisDate before
     * compareDate returns beforeEarlier, which is 1, so this offer sorts after the later one. The
     * null checks ignore the direction flag.
     */
    private int compareDates(java.util.Date thisDate, java.util.Date compareDate, boolean ascending) {
        int beforeEarlier = -1;
        int afterEarlier = 1;
        if (!ascending) {
            beforeEarlier = 1;
            afterEarlier = -1;
        }
        // Non-null dates always appear ahead of null dates.
        // Otherwise dates are listed in ascending order, or in descending order if ascending is false.
        if (thisDate == null) {
            if (compareDate != null) {
                return 1;
            }
            // Else they both were null and dates are considered equal
        } else {
            if (compareDate == null) {
                return -1;
            } else if (thisDate.before(compareDate)) {
                return beforeEarlier;
            } else if (thisDate.after(compareDate)) {
                return afterEarlier;
            }
            // Else they're equal and the algorithm should continue
        }
        return 0;
    }

    // endregion
}
