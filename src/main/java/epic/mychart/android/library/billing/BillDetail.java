/*
 * Extends PaymentDetails with account demographics, statements, recent payments and two flags,
 * parsed from XML and carried through a Parcel. The amount due and outstanding balance are the
 * inherited payment and balance fields, and the payment plan is also inherited. getAmountDueInfo
 * and getStatements return the same statement list. The Parcel constructor must mirror the exact
 * order and null encoding used by writeToParcel.
 */
package epic.mychart.android.library.billing;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.BundleBackedList;
import epic.mychart.android.library.customobjects.BundleObjectContainer;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BillDetail extends PaymentDetails implements IParcelable {

    /**
     * Stays null when no AccountDemographics element was parsed.
     */
    private AccountDemographics accountDemographics;
    // The account's statements (amountDueInfo) and recent payments (paymentInfo).
    private BundleBackedList<Statement> amountDueInfo;
    private BundleBackedList<RecentPayment> paymentInfo;
    /**
     * Both flags default to false when their elements are absent.
     */
    private boolean recentStatementsEnabled;
    private boolean unviewableStatementsAvailable;

    private void setAccountDemographics(AccountDemographics accountDemographics) {
        this.accountDemographics = accountDemographics;
    }

    public void setAmountDueInfo(BundleBackedList<Statement> amountDueInfo) {
        this.amountDueInfo = amountDueInfo;
    }

    private void setPaymentInfo(BundleBackedList<RecentPayment> paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    public BundleObjectContainer getAmountDueInfo() {
        return amountDueInfo;
    }

    private void setUnviewableStatementsAvailable(boolean unviewableStatementsAvailable) {
        this.unviewableStatementsAvailable = unviewableStatementsAvailable;
    }

    private void setRecentStatementsEnabled(boolean recentStatementsEnabled) {
        this.recentStatementsEnabled = recentStatementsEnabled;
    }

    public boolean isUnviewableStatementsAvailable() {
        return unviewableStatementsAvailable;
    }

    public BundleBackedList<Statement> getStatements() {
        return amountDueInfo;
    }

    public BundleBackedList<RecentPayment> getRecentPayments() {
        return paymentInfo;
    }

    public boolean isStatementsEnabled() {
        return recentStatementsEnabled;
    }

    public BigDecimal getAmountDue() {
        return payment;
    }

    public BigDecimal getOutstandingBalance() {
        return balance;
    }

    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
        for (int eventType = parser.next(); XmlUtils.shouldContinue(parser, eventType, elementName); eventType = parser.next()) {
            if (eventType != XmlPullParser.START_TAG) {
                //we only need to do something if this is the start of a tag
                continue;
            }

            // Nested elements are handed to child parsers with their own element names, so each
            // consumes input through its end tag before this loop resumes. Unknown tags are
            // ignored.
            switch (XmlUtils.currentLocalName(parser).toLowerCase(Locale.US)) {
                case "accountdemographics":
                    AccountDemographics accountDemographics = new AccountDemographics();
                    accountDemographics.parseXml(parser, "AccountDemographics");
                    setAccountDemographics(accountDemographics);
                    break;
                case "amountdue":
                    // Unparsable text such as "abc" or an empty string is ignored, leaving any
                    // earlier payment value in place.
                    try {
                        setPayment(new BigDecimal(parser.nextText()));
                    } catch (NumberFormatException ignored) {
                    }
                    break;
                case "outstandingbalance":
                    try {
                        setBalance(new BigDecimal(parser.nextText()));
                    } catch (NumberFormatException ignored) {
                    }
                    break;
                case "statements":
                    // Builds the list from each Statement element inside Statements.
                    setAmountDueInfo(XmlUtils.parseList(parser, "Statement", "Statements", Statement.class));
                    break;
                case "unviewablestatementsavailable":
                    // Boolean.valueOf gives true only for "true" in any case; any other text,
                    // including "1", gives false.
                    setUnviewableStatementsAvailable(Boolean.valueOf(parser.nextText()));
                    break;
                case "recentpayments":
                    setPaymentInfo(XmlUtils.parseList(parser, "RecentPayment", "RecentPayments", RecentPayment.class));
                    break;
                case "recentstatementsenabled":
                    setRecentStatementsEnabled(Boolean.valueOf(parser.nextText()));
                    break;
                case "paymentplan":
                    PaymentPlan paymentPlan = new PaymentPlan();
                    paymentPlan.parseXml(parser, "PaymentPlan");
                    setPaymentPlan(paymentPlan);
                    break;
            }
        }
    }

    public BillDetail() { }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is demographics, payment plan, statement bundle, payment bundle, balance
        // flag plus balance string, then payment string.
        dest.writeParcelable(this.accountDemographics, flags);
        dest.writeParcelable(this.paymentPlan, flags);
        // A null amountDueInfo or paymentInfo is written as a null bundle and read back as null.
        dest.writeBundle((this.amountDueInfo == null) ? null : this.amountDueInfo.toBundle());
        dest.writeBundle((this.paymentInfo == null) ? null : this.paymentInfo.toBundle());
        // A one-element flag records whether the balance is null. The balance string follows only
        // when it is not, so the reader must check the flag before reading a string.
        dest.writeBooleanArray(new boolean[] {this.balance == null});
        if(this.balance != null) {
            dest.writeString(this.balance.toString());
        }
        // A null payment is written as "". On reading, new BigDecimal("") throws
        // NumberFormatException, which is caught, so payment stays null. A payment of 12.50
        // round-trips as "12.50".
        dest.writeString((this.payment == null) ? "" : this.payment.toString());
    }

    @SuppressWarnings("ConstantConditions")
    private BillDetail(Parcel in) {
        // The demographics and payment plan are read in the same order they were written.
        setAccountDemographics(in.<AccountDemographics>readParcelable(AccountDemographics.class.getClassLoader()));
        setPaymentPlan(in.<PaymentPlan>readParcelable(PaymentPlan.class.getClassLoader()));
        Bundle statements = in.readBundle();
        setAmountDueInfo((statements == null) ? null : new BundleBackedList<Statement>(statements));
        Bundle payments = in.readBundle();
        setPaymentInfo((payments == null) ? null : new BundleBackedList<RecentPayment>(payments));

        // Reads the flag written before the balance string. True means no string follows.
        boolean[] nullBalance = new boolean[1];
        in.readBooleanArray(nullBalance);
        if(nullBalance[0]) {
            setBalance((BigDecimal)null);
        } else {
            // BigDecimal.toString may give scientific notation such as "1E+3", which this
            // constructor parses back to an equal value.
            setBalance(new BigDecimal(in.readString()));
        }

        // Catches the exception from the "" written for a null payment, leaving payment null.
        try {
            this.payment = new BigDecimal(in.readString());
        } catch (NumberFormatException ignored) {
        }
    }

    public static final Parcelable.Creator<BillDetail> CREATOR = new Parcelable.Creator<BillDetail>() {

        @Override
        public BillDetail createFromParcel(Parcel parcel) {
            return new BillDetail(parcel);
        }

        @Override
        public BillDetail[] newArray(int size) {
            return new BillDetail[size];
        }
    };
}
