/*
 * Parses a payment plan from an XML element and carries it between components as a Parcelable.
 * parseXml matches child tag names case-insensitively and ignores numbers it cannot parse, leaving
 * the previous value. The parcel starts with a five-slot boolean array: slot 0 holds the overdue
 * flag and slots 1 to 4 mark a null date or amount. Only the present values follow, then the
 * duration, so writeToParcel and the Parcel constructor must keep the same order. The static
 * semaphore is shared by every instance, so only one thread at a time runs server-date parsing
 * from this class.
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

public class PaymentPlan implements IParcelable {
    private static Semaphore parsingLock = new Semaphore(1);
    private boolean overdue;
    private Date nextPaymentDueDate;
    private BigDecimal amountDue;
    private BigDecimal totalDue;
    private BigDecimal overdueAmount;
    private int duration;

    public PaymentPlan() {
        super();
    }

    @Override
    public void parseXml(XmlPullParser parser, String endTagName) throws IOException, XmlPullParserException {
        // Walks parser events until XmlUtils.shouldContinue reports the end tag. Each nextText
        // call reads an element's text and leaves the parser on that element's end tag, so the
        // following next() moves past it. The isoverdue text goes through Boolean.valueOf, so only
        // "true" in any letter case gives true and any other text gives false.
        int eventType = parser.next();
        while (XmlUtils.shouldContinue(parser, eventType, endTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                // Lowercasing with Locale.US makes "AmountDue" and "amountdue" match the same
                // branch whatever the device locale.
                String tagName = XmlUtils.currentLocalName(parser).toLowerCase(Locale.US);
                if (tagName.equals("amountdue"))
                    try {
                        // A value that is not numeric is swallowed, and the field keeps its
                        // previous value, which is null on a fresh object.
                        setAmountDue(new BigDecimal(parser.nextText()));
                    } catch (NumberFormatException e) { }
                else if (tagName.equals("totaldue"))
                    try {
                        setTotalDue(new BigDecimal(parser.nextText()));
                    } catch (NumberFormatException e) { }
                else if (tagName.equals("overdueamount"))
                    try {
                        setOverdueAmount(new BigDecimal(parser.nextText()));
                    } catch (NumberFormatException e) { }
                else if (tagName.equals("nextpaymentduedate"))
                {
                    // acquireUninterruptibly keeps waiting even if the thread is interrupted, and
                    // the finally block releases the permit when date parsing throws.
                    parsingLock.acquireUninterruptibly();
                    try {
                        setNextPaymentDueDate(DateUtil.parseServerDate(parser.nextText()));
                    } finally {
                        parsingLock.release();
                    }
                }
                else if (tagName.equals("duration"))
                    try {
                        // A duration that cannot be parsed keeps its previous value, which is 0 on
                        // a fresh object.
                        setDuration(Integer.parseInt(parser.nextText()));
                    } catch (NumberFormatException e) { }
                else if (tagName.equals("isoverdue"))
                    setOverdue(Boolean.valueOf(parser.nextText()));
            }
            eventType = parser.next();
        }
    }

    public boolean getOverdue() {
        return overdue;
    }

    public void setOverdue(boolean overdue) {
        this.overdue = overdue;
    }

    public void setOverdueAmount(BigDecimal overdueAmount) {
        this.overdueAmount = overdueAmount;
    }

    public void setAmountDue(BigDecimal amountDue) {
        this.amountDue = amountDue;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public BigDecimal getAmount() {
        return amountDue;
    }

    public Date getNextPaymentDueDate() {
        return nextPaymentDueDate;
    }

    public void setNextPaymentDueDate(Date nextPaymentDueDate) {
        this.nextPaymentDueDate = nextPaymentDueDate;
    }

    public void setTotalDue(BigDecimal totalDue) {
        this.totalDue = totalDue;
    }

    public PaymentPlan(Parcel parcel) {
        // The length must equal the five-element array written by writeToParcel, because
        // Parcel.readBooleanArray expects the same length that was written.
        boolean[] bools = new boolean[5];
        parcel.readBooleanArray(bools);

        // Slot 0 is the overdue value itself, not a null marker.
        setOverdue(bools[0]);

        if (bools[1]) {
            // Next payment due date is null
            nextPaymentDueDate = null;
        } else {
            // Dates travel as epoch milliseconds.
            nextPaymentDueDate = new Date(parcel.readLong());
        }

        if (bools[2]) {
            // Amount due is null
            setAmountDue(null);
        } else {
            // Amounts travel as BigDecimal.toString text, which restores both value and scale; for
            // example, 12.50 stays 12.50.
            setAmountDue(new BigDecimal(parcel.readString()));
        }

        if (bools[3]) {
            // Total due is null
            setTotalDue(null);
        } else {
            setTotalDue(new BigDecimal(parcel.readString()));
        }

        if(bools[4]) {
            //Overdue amount is null
            setOverdueAmount(null);
        } else { setOverdueAmount(new BigDecimal(parcel.readString())); }

        // Read last, because writeToParcel writes it after all the optional values.
        setDuration(parcel.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel outParcel, int flags) {
        // Has to be first to deal with Nulls
        boolean[] nullItems = {getOverdue(), nextPaymentDueDate == null, amountDue == null, totalDue == null, overdueAmount == null};
        // The markers must come before the optional values so the constructor knows which reads to
        // perform. For example, a null due date with all three amounts set writes three strings
        // and no long.
        outParcel.writeBooleanArray(nullItems);
        // Only add the next payment due date if it isn't null
        if (getNextPaymentDueDate() != null) {
            outParcel.writeLong(getNextPaymentDueDate().getTime());
        }

        if (amountDue != null) {
            outParcel.writeString(amountDue.toString());
        }

        if (totalDue != null) {
            outParcel.writeString(totalDue.toString());
        }

        if (overdueAmount != null) {
            outParcel.writeString(overdueAmount.toString());
        }

        outParcel.writeInt(duration);
    }

    public static final Parcelable.Creator<PaymentPlan> CREATOR = new Parcelable.Creator<PaymentPlan>() {
        @Override
        public PaymentPlan createFromParcel(Parcel parcel) {
            return new PaymentPlan(parcel);
        }

        @Override
        public PaymentPlan[] newArray(int size) {
            return new PaymentPlan[size];
        }

    };
}
