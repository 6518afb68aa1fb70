/*
 * Parses one recent payment record from XML and carries it as a Parcelable. parseXml matches child
 * tags case-insensitively, stores the text fields directly, ignores an amount it cannot parse, and
 * parses the date under a static one-permit semaphore shared by all instances. The parcel holds
 * the three strings, then a two-slot null-marker array, then the date as epoch milliseconds and
 * the amount as text, each only when it is non-null. The Parcel constructor reads in exactly this
 * order.
 */
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RecentPayment implements IParcelable {
    /**
     * One permit shared by all instances, so only one thread at a time parses a server date from
     * this class.
     */
    private static Semaphore parsingLock = new Semaphore(1);
    private String source;
    private String description;
    private String reference;
    private Date date;
    private BigDecimal amount;

    public RecentPayment() {
        super();
    }

    @Override
    public void parseXml(XmlPullParser parser, String endTagName) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while (XmlUtils.shouldContinue(parser, eventType, endTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = XmlUtils.currentLocalName(parser).toLowerCase(Locale.US);
                if (tagName.equals("amount")) {
                    try {
                        // A malformed amount is swallowed and the field stays as it was, which is
                        // null on a fresh object.
                        setAmount(new BigDecimal(parser.nextText()));
                    } catch (NumberFormatException e) {
                    }
                } else if (tagName.equals("date")) {
                    parsingLock.acquireUninterruptibly();
                    // The finally block releases the permit even when date parsing throws, so
                    // later parses are not blocked.
                    try {
                        setDate(DateUtil.parseServerDate(parser.nextText()));
                    } finally {
                        parsingLock.release();
                    }
                } else if (tagName.equals("source")) {
                    setSource(parser.nextText());
                } else if (tagName.equals("description")) {
                    setDescription(parser.nextText());
                } else if (tagName.equals("reference")) {
                    setReference(parser.nextText());
                }
            }
            eventType = parser.next();
        }
    }

    public Date getDate() {
        return date;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getDescription() {
        return description;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public RecentPayment(Parcel parcel) {
        setSource(parcel.readString());
        setDescription(parcel.readString());
        setReference(parcel.readString());

        // Two slots, matching the array that writeToParcel writes: slot 0 marks a null date and
        // slot 1 a null amount.
        boolean[] bools = new boolean[2];
        parcel.readBooleanArray(bools);

        if (bools[0]) {
            // Date is null
            date = null;
        } else {
            date = new Date(parcel.readLong());
        }

        if (bools[1]) {
            // Amount is null
            amount = null;
        } else {
            // Rebuilt from its toString text, which keeps both value and scale.
            setAmount(new BigDecimal(parcel.readString()));
        }
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getReference() {
        return reference;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getSource() {
        return source;
    }

    @Override
    public void writeToParcel(Parcel outParcel, int flags) {
        // Parcel strings may be null, so these three fields need no null markers.
        outParcel.writeString(getSource());
        outParcel.writeString(getDescription());
        outParcel.writeString(getReference());

        // Written before the nullable values so the reader knows which ones follow
        boolean[] nullItems = {date == null, amount == null};
        // For example, a payment with a date but no amount writes {false, true}, then one long and
        // no amount string.
        outParcel.writeBooleanArray(nullItems);

        // Only add the date if it isn't null
        if (getDate() != null) {
            outParcel.writeLong(getDate().getTime());
        }

        // Only add amount if it isn't null
        if (getAmount() != null) {
            outParcel.writeString(getAmount().toString());
        }
    }

    public static final Parcelable.Creator<RecentPayment> CREATOR = new Parcelable.Creator<RecentPayment>() {
        @Override
        public RecentPayment createFromParcel(Parcel parcel) {
            return new RecentPayment(parcel);
        }

        @Override
        public RecentPayment[] newArray(int i) {
            return new RecentPayment[i];
        }
    };
}
