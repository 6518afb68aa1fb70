/*
 * Holds copay amounts and payment flags for an appointment, parsed from XML or carried through a
 * Parcel. parseXml maps lower-cased element names to amounts, flags, a nested VisitAutoPay and a
 * billing system code, and skips amounts whose text is not a valid number. The Parcel form carries
 * six flags, the amount when present, the VisitAutoPay and the billing system's integer code.
 * writeToParcel and the Parcel constructor must agree on that order. isPaid, amountPaid,
 * prepayAmount and amountDiscountedRaw are not parcelled and come back as defaults.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Model object for Copays in appointment details
 *
 */
@SuppressWarnings("UnusedDeclaration")
public class Copay implements IParcelable {

    /** Indicates which billing system the appointment was made thru. */
    public enum BillingSystem {
        None(0),
        PB(1),
        HB(2);

        /**
         * This integer code is what goes into a Parcel and what the billsysforsbtpspp element
         * holds.
         */
        private int _value;

        private BillingSystem(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Searches the constants one by one for a matching code and falls back to None for an
         * unknown code. For example, 2 gives HB and 7 gives None. An int argument selects this
         * method rather than the enum's built-in valueOf(String).
         */
        public static BillingSystem valueOf(int value) {
            BillingSystem[] bsArr = BillingSystem.values();
            for (BillingSystem bs : bsArr) {
                if (bs._value == value) {
                    return bs;
                }
            }
            return None;
        }
    }

    private boolean askPatient;
    private boolean enablePayment;
    private boolean authorized;
    /**
     * Stays null when the element is missing or its text is not a number; the Parcel form records
     * that null with a flag.
     */
    private BigDecimal amount;
    private boolean isPaid;
    private boolean mayOfferPaymentPlan;
    private boolean isOnPaymentPlan;
    private BigDecimal amountPaid;
    private BigDecimal prepayAmount;
    private VisitAutoPay visitAutoPay;
    /**
     * Defaults to None, so getBillingSystem returns a value even when the XML has no billing code.
     */
    private BillingSystem billingSystem = BillingSystem.None;
    private BigDecimal amountDiscountedRaw;

    public boolean isAuthorized() {
        return authorized;
    }

    public boolean isOnPaymentPlan() {
        return isOnPaymentPlan;
    }

    public boolean isPaid() {
        return isPaid;
    }

    public BigDecimal getAmountDiscountedRaw() {
        return amountDiscountedRaw;
    }

    public BigDecimal getAmountPaid() {
        return amountPaid;
    }

    public BigDecimal getPrepayAmount() {
        return prepayAmount;
    }

    public boolean isMayOfferPaymentPlan() {
        return mayOfferPaymentPlan;
    }

    public VisitAutoPay getVisitAutoPay() {
        return visitAutoPay;
    }

    public boolean isEnablePayment() {
        return enablePayment;
    }

    @Override
    public void parseXml(XmlPullParser xppIn, String untilIn) throws IOException, XmlPullParserException {
        int event = xppIn.next();
        while (XmlUtils.shouldContinue(xppIn, event, untilIn)) {
            if (event == XmlPullParser.START_TAG) {
                String name = XmlUtils.currentLocalName(xppIn).toLowerCase(Locale.US);
                if (name.equals("amount")) {
                    try {
                        // Malformed number text leaves amount unchanged instead of failing the
                        // whole parse, and the same pattern guards the other BigDecimal fields
                        // below.
                        this.setAmount(new BigDecimal(xppIn.nextText()));
                    } catch (NumberFormatException e) {

                    }
                } else if (name.equals("askpatient")) {
                    // Boolean.valueOf returns true only for "true" in any letter case; other text,
                    // such as "1", gives false.
                    this.setAskPatient(Boolean.valueOf(xppIn.nextText()));
                } else if (name.equals("enablepayment")) {
                    this.setEnablePayment(Boolean.valueOf(xppIn.nextText()));
                } else if (name.equals("authorized")) {
                    this.setAuthorized(Boolean.valueOf(xppIn.nextText()));
                } else if (name.equals("ispaid")) {
                    this.setPaid(Boolean.valueOf(xppIn.nextText()));
                } else if (name.equals("mayofferpaymentplan")) {
                    this.setMayOfferPaymentPlan(Boolean.valueOf(xppIn.nextText()));
                } else if (name.equals("isonpaymentplan")) {
                    this.setOnPaymentPlan(Boolean.valueOf(xppIn.nextText()));
                } else if (name.equals("amountpaid")) {
                    try {
                        this.setAmountPaid(new BigDecimal(xppIn.nextText()));
                    } catch (NumberFormatException e) {

                    }
                } else if (name.equals("prepayamount")) {
                    try {
                        this.setPrepayAmount(new BigDecimal(xppIn.nextText()));
                    } catch (NumberFormatException e) {

                    }
                } else if (name.equals("amountdiscountedraw")) {
                    try {
                        this.setAmountDiscountedRaw(new BigDecimal(xppIn.nextText()));
                    } catch (NumberFormatException e) {

                    }
                } else if (name.equals("visitautopay")) {
                    // A nil VisitAutoPay element leaves visitAutoPay as it was, which is null
                    // unless it was set earlier.
                    if (!XmlUtils.isNilElement(xppIn)) {
                        visitAutoPay = new VisitAutoPay();
                        visitAutoPay.parseXml(xppIn, "VisitAutoPay");
                        setVisitAutoPay(visitAutoPay);
                    }
                    break;
                } else if (name.equals("billsysforsbtpspp")) {
                    try {
                        // The text is parsed as an integer code and mapped through
                        // BillingSystem.valueOf(int). For example, "1" gives PB, while "abc"
                        // throws NumberFormatException and falls back to None.
                        billingSystem = BillingSystem.valueOf(Integer.parseInt(xppIn.nextText()));
                    } catch (NumberFormatException e) {
                        billingSystem = BillingSystem.None;
                    }
                }
            }

            event = xppIn.next();
        }
    }

    public BillingSystem getBillingSystem() {
        return billingSystem;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setAskPatient(boolean askPatient) {
        this.askPatient = askPatient;
    }

    public void setEnablePayment(boolean enablePayment) {
        this.enablePayment = enablePayment;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    public void setPaid(Boolean isPaid) {
        this.isPaid = isPaid;
    }

    public void setMayOfferPaymentPlan(boolean mayOfferPaymentPlan) {
        this.mayOfferPaymentPlan = mayOfferPaymentPlan;
    }

    public void setOnPaymentPlan(boolean onPaymentPlan) {
        isOnPaymentPlan = onPaymentPlan;
    }

    public void setAmountPaid(BigDecimal amountPaid) {
        this.amountPaid = amountPaid;
    }

    public void setVisitAutoPay(VisitAutoPay visitAutoPay) {
        this.visitAutoPay = visitAutoPay;
    }

    public void setPrepayAmount(BigDecimal prepayAmount) {
        this.prepayAmount = prepayAmount;
    }

    public void setAmountDiscountedRaw(BigDecimal amountDiscountedRaw) {
        this.amountDiscountedRaw = amountDiscountedRaw;
    }

    public void setBillingSystem(BillingSystem billingSystem) {
        this.billingSystem = billingSystem;
    }

    //region IParcelable
    @Override
    public int describeContents() {
        return 0;
    }

    public Copay() { }

    public Copay(Parcel in) {
        // The six flags come in the order writeToParcel writes them, and index 3 is true when
        // amount was null.
        boolean[] bools = new boolean[6];
        in.readBooleanArray(bools);

        this.setAskPatient(bools[0]);
        this.setEnablePayment(bools[1]);
        this.setAuthorized(bools[2]);
        // When bools[3] is true no amount string was written, so none is read. Otherwise the
        // BigDecimal constructor rebuilds the exact value from its string; for example, 12.50
        // travels as "12.50".
        if (bools[3]) {
            this.setAmount(null);
        } else {
            String bigDecimalStr = in.readString();
            this.setAmount(new BigDecimal(bigDecimalStr));
        }
        this.setMayOfferPaymentPlan(bools[4]);
        this.setOnPaymentPlan(bools[5]);

        // Read after the optional amount string, matching the order in which writeToParcel writes
        // them.
        visitAutoPay = in.readParcelable(VisitAutoPay.class.getClassLoader());

        int value = in.readInt();
        setBillingSystem(BillingSystem.valueOf(value));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBooleanArray(new boolean[]{ askPatient
                , enablePayment
                , authorized
                , amount == null
                , mayOfferPaymentPlan
                , isOnPaymentPlan});

        if (amount != null) {
            dest.writeString(amount.toString());
        }

        dest.writeParcelable(visitAutoPay, flags);
        // Written as its integer code and restored by BillingSystem.valueOf(int), which turns an
        // unknown code into None.
        dest.writeInt(billingSystem.getValue());
    }

    public static final Parcelable.Creator<Copay> CREATOR = new Parcelable.Creator<Copay>() {
        @Override
        public Copay createFromParcel(Parcel in) {
            return new Copay(in);
        }

        @Override
        public Copay[] newArray(int size) {
            return new Copay[size];
        }
    };

    //endregion
}
