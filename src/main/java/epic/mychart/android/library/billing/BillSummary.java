/*
 * Holds one billing account's summary, read from the server's XML and passed between Android
 * components as a Parcelable. parseXml walks the children of the summary element. It fills the
 * account type, the payment flags, and the nested Account, RecentPayment, PaymentPlan and
 * Statement objects, plus the balance and payment amounts kept by PaymentDetails. The getters then
 * serve the billing screens, and isOutstandingBalanceHidden compares the two amounts.
 * writeToParcel and the Parcel constructor must write and read the same fields in the same order,
 * using empty strings and a null flag to carry absent values.
 */
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BillSummary extends PaymentDetails implements IParcelable
{
    /**
     * Null when the server sent no BillingAccountType, when getEnum does not know the code, or
     * when a parcel carried an empty name.
     */
    private BillingAccountType billingAccountType;
    private boolean acceptPayment;
    private Account account;
    private RecentPayment recentPayment;
    private Statement statement;
    private boolean hasNewInfo;

    public BillSummary() {}

    /**
     * Reads events until XmlUtils.shouldContinue stops at endTag. Tag names are lower-cased with
     * Locale.US, so matching ignores case, and start tags not named in the switch set nothing
     * themselves.
     */
    @Override
    public void parseXml(XmlPullParser xmlPullParser, String endTag) throws IOException, XmlPullParserException
    {
        BigDecimal amtDue;
        int eventType = xmlPullParser.next();
        while (XmlUtils.shouldContinue(xmlPullParser, eventType, endTag))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                String name = XmlUtils.currentLocalName(xmlPullParser);
                switch (name.toLowerCase(Locale.US))
                {
                    case "billingaccounttype":
                        // getEnum maps only the codes "0", "1" and "2"; any other text leaves the
                        // type null.
                        setBillingAccountType(BillingAccountType.getEnum(xmlPullParser.nextText()));
                        break;
                    case "acceptpayment":
                        // Boolean.valueOf yields true only for the text "true" in any letter case,
                        // so "1" or "yes" read as false.
                        setAcceptPayment(Boolean.valueOf(xmlPullParser.nextText()));
                        break;
                    case "hasnewinfo":
                        setHasNewInfo(Boolean.valueOf(xmlPullParser.nextText()));
                        break;
                    case "account":
                        Account account = new Account();
                        // Each nested object parses up to its own closing tag, so when it returns
                        // this loop resumes after that element.
                        account.parseXml(xmlPullParser, "Account");
                        setAccount(account);
                        break;
                    case "outstandingbalance":
                        try
                        {
                            // A balance that is not a valid decimal is skipped, and the balance
                            // set so far stays.
                            BigDecimal balance = new BigDecimal(xmlPullParser.nextText());
                            setBalance(balance);
                        }
                        catch (NumberFormatException e)
                        {
                            // Do nothing, just ignore this balance.
                        }
                        break;
                    case "amountdue":
                        try
                        {
                            // The amount due is stored as PaymentDetails' payment, which
                            // getAmountDue returns; unparseable text leaves it unchanged.
                            amtDue = new BigDecimal(xmlPullParser.nextText());
                            setPayment(amtDue);
                        }
                        catch (NumberFormatException e)
                        {
                            // Do nothing, just ignore this payment
                        }
                        break;
                    case "recentpayment":
                        RecentPayment rpayment = new RecentPayment();
                        rpayment.parseXml(xmlPullParser, "RecentPayment");
                        setRecentPayment(rpayment);
                        break;
                    case "paymentplan":
                        PaymentPlan plan = new PaymentPlan();
                        plan.parseXml(xmlPullParser, "PaymentPlan");

                        // A plan without a next due date is parsed but not kept, so
                        // getAmountDueDetails keeps its earlier value.
                        if(plan.getNextPaymentDueDate() != null) {
                            setPaymentPlan(plan);
                        }
                        break;
                    case "recentstatement":
                        Statement recentStatement= new Statement();
                        recentStatement.parseXml(xmlPullParser, "RecentStatement");

                        // Likewise a statement without a date is not kept, leaving getStatement at
                        // its previous value.
                        if(recentStatement.getDate() != null) {
                            setStatement(recentStatement);
                        }
                        break;
                }
            }
            eventType = xmlPullParser.next();
        }
    }

    public void setAcceptPayment(boolean acceptPayment)
    {
        this.acceptPayment = acceptPayment;
    }

    public void setBillingAccountType(BillingAccountType billingAccountType)
    {
        this.billingAccountType = billingAccountType;
    }

    public void setAccount(Account account)
    {
        this.account = account;
    }

    public void setRecentPayment(RecentPayment recentPayment)
    {
        this.recentPayment = recentPayment;
    }

    public void setStatement(Statement statement) { this.statement = statement; }

    public void setHasNewInfo(boolean hasNewInfo) { this.hasNewInfo = hasNewInfo; }

    public Account getAccount()
    {
        return account;
    }

    public BillingAccountType getAccountType()
    {
        return billingAccountType;
    }

    /**
     * Whether the account takes payments in the app (the server's AcceptPayment).
     */
    public boolean isPayable()
    {
        return acceptPayment;
    }

    public BigDecimal getAmountDue()
    {
        return payment;
    }

    public BigDecimal getOutstandingBalance()
    {
        return balance;
    }

    /**
     * True for any non-null balance, including zero: a parsed "0.00" still counts as an
     * outstanding balance.
     */
    public boolean hasOutstandingBalance()
    {
        return balance != null;
    }

    public Statement getStatement()
    {
        return statement;
    }

    /**
     * The account's payment plan, whose installment is the amount due of the plan; null when the
     * account has none.
     */
    public PaymentPlan getAmountDueDetails()
    {
        return paymentPlan;
    }

    /**
     * The outstanding balance is not offered apart when it equals the amount due: it would add
     * nothing to the amount due option.
     */
    public boolean isOutstandingBalanceHidden()
    {
        // compareTo ignores scale where BigDecimal.equals does not, so a balance of 100.0 and a
        // payment of 100.00 count as equal and the balance is hidden. If either amount is null,
        // nothing is hidden.
        return payment != null && balance != null && balance.compareTo(payment) == 0;
    }

    /**
     * Rebuilds a summary in the exact order writeToParcel wrote it: flags, optional balance, type
     * name, four nested parcelables, then the payment string.
     */
    public BillSummary(Parcel in)
    {
        boolean[] b = new boolean[3]; //order is (balanceIsNull, acceptPayment, hasNewInfo)
        // Length three matches the array writeToParcel wrote. Its first flag tells whether a
        // balance string follows, because no string is written for a null balance.
        in.readBooleanArray(b);
        //If balance was null then set a null balance
        if (b[0])
            this.setBalance(null);
        else
            this.setBalance(new BigDecimal(in.readString()));

        this.setAcceptPayment(b[1]);
        this.setHasNewInfo(b[2]);
        try
        {
            // An empty name, written for a null type, makes valueOf throw
            // IllegalArgumentException, which restores null.
            this.billingAccountType = BillingAccountType.valueOf(in.readString());
        }
        catch (IllegalArgumentException e)
        {
            this.billingAccountType = null;
        }
        this.account = in.readParcelable(Account.class.getClassLoader());
        this.recentPayment = in.readParcelable(RecentPayment.class.getClassLoader());
        this.paymentPlan = in.readParcelable(PaymentPlan.class.getClassLoader());
        this.statement = in.readParcelable(Statement.class.getClassLoader());

        try
        {
            // An empty string, written for a null payment, makes new BigDecimal throw
            // NumberFormatException, so payment stays null.
            this.payment = new BigDecimal(in.readString());
        }
        catch (NumberFormatException e)
        {
            //Do nothing, just ignore this payment
        }
    }

    public static final Parcelable.Creator<BillSummary> CREATOR = new Parcelable.Creator<BillSummary>()
    {
        public BillSummary createFromParcel(Parcel in)
        {
            return new BillSummary(in);
        }

        public BillSummary[] newArray(int size)
        {
            return new BillSummary[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // Balance nullness goes into the flag array rather than into an empty string, so the
        // reader knows whether to read a balance string at all.
        boolean[] b = {this.balance == null, this.acceptPayment, this.hasNewInfo}; //order is (balanceIsNull, acceptPayment, hasNewInfo)
        out.writeBooleanArray(b);
        if (this.balance != null)
        {
            out.writeString(this.balance.toString());
        }
        // The enum name is written, not getValue's number, because the reader turns it back with
        // valueOf.
        out.writeString(this.billingAccountType == null ? "" : this.billingAccountType.name());
        out.writeParcelable(this.account, flags);
        out.writeParcelable(this.recentPayment, flags);
        out.writeParcelable(this.paymentPlan, flags);
        out.writeParcelable(this.statement, flags);
        out.writeString(this.payment == null ? "" : this.payment.toString());
    }

    /**
     * Each constant keeps the integer code that the server sends as text. getEnum matches on that
     * text, while parcels use the constant's name.
     */
    public enum BillingAccountType
    {
        PB(0), HB(1), SBO(2);
        int value;

        BillingAccountType(int i)
        {
            this.value = i;
        }

        public static BillingAccountType getEnum(String s)
        {
            switch (s)
            {
                case "0":
                    return PB;
                case "1":
                    return HB;
                case "2":
                    return SBO;
            }
            return null;
        }

        public int getValue()
        {
            return value;
        }
    }
}
