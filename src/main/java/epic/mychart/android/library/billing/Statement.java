/*
 * Holds one billing statement: its date, balance, bill number, image path, service area, viewed
 * flag, and account type and ID. parseXml fills it from a statement element, and writeToParcel and
 * the Parcel constructor carry it between activities; the two must read and write fields in the
 * same order. Of the setters only setViewed is public, so the other fields change only through
 * parsing or unparceling.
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

public class Statement implements IParcelable
{
    public Statement()
    {
    }

    private String billNumber;

    public BigDecimal getBalance()
    {
        return balance;
    }

    public String getBillNumber()
    {
        return billNumber;
    }

    /**
     * Null when no date was parsed or when the parcel flagged it as absent.
     */
    private Date date;
    /**
     * Null when no balance was parsed; isBalanceAvailable reports this.
     */
    private BigDecimal balance;
    private String imagePath;
    private String serviceAreaName;
    private boolean viewed;
    private BillSummary.BillingAccountType accountType;
    private String accountId;
    /**
     * A single permit shared by every Statement instance, held around each date parse in parseXml.
     */
    private static Semaphore dateLock = new Semaphore(1);

    private void setBillNumber(String billnumber)
    {
        billNumber = billnumber;
    }

    private void setImagePath(String imagepath)
    {
        imagePath = imagepath;
    }

    private void setServiceAreaName(String serviceareaname)
    {
        serviceAreaName = serviceareaname;
    }

    public BillSummary.BillingAccountType getAccountType()
    {
        return accountType;
    }

    private void setBalance(BigDecimal balance)
    {
        this.balance = balance;
    }

    private void setDate(Date date)
    {
        this.date = date;
    }

    public void setViewed(boolean viewed)
    {
        this.viewed = viewed;
    }

    private void setAccountType(BillSummary.BillingAccountType type)
    {
        accountType = type;
    }

    private void setAccountId(String account)
    {
        this.accountId = account;
    }

    public String getAccountId()
    {
        return accountId;
    }

    public boolean isBalanceAvailable()
    {
        return balance != null;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException
    {
        String nodeName;
        // Element names are lower-cased with the US locale, so matching ignores case; elements
        // with any other name are skipped.
        int eventType = xpp.next();
        while(XmlUtils.shouldContinue(xpp, eventType, endTag))
        {
            switch(eventType)
            {
                case XmlPullParser.START_TAG:
                    nodeName = XmlUtils.currentLocalName(xpp).toLowerCase(Locale.US);
                    switch (nodeName)
                    {
                        case "date":
                            dateLock.acquireUninterruptibly(); // only one thread parses a date at a time
                            setDate(DateUtil.parseServerDate(xpp.nextText()));
                            dateLock.release();
                            break;
                        case "balance":
                            try
                            {
                                // A balance that BigDecimal can't parse is dropped, leaving the
                                // field unchanged, which is null on a fresh Statement.
                                setBalance(new BigDecimal(xpp.nextText()));
                            }
                            catch(NumberFormatException ex) {}
                            break;
                        case "billnumber":
                            setBillNumber(xpp.nextText());
                            break;
                        case "imagepath":
                            setImagePath(xpp.nextText());
                            break;
                        case "serviceareaname":
                            setServiceAreaName(xpp.nextText());
                            break;
                        case "isviewed":
                            // Boolean.valueOf yields true only for "true" in any case, so text
                            // such as "1" or "yes" reads as not viewed.
                            setViewed(Boolean.valueOf(xpp.nextText()));
                            break;
                        case "accounttype":
                            setAccountType(BillSummary.BillingAccountType.getEnum(xpp.nextText()));
                            break;
                        case "accountid":
                            setAccountId(xpp.nextText());
                            break;
                    }
                    break;
            }
            eventType = xpp.next();
        }
    }

    public Date getDate()
    {
        return date;
    }

    public boolean isViewed()
    {
        return viewed;
    }

    public static final Parcelable.Creator<Statement> CREATOR = new Parcelable.Creator<Statement>()
    {
        @Override
        public Statement createFromParcel(Parcel parcel)
        {
            return new Statement(parcel);
        }

        @Override
        public Statement[] newArray(int i)
        {
            return new Statement[i];
        }
    };

    public Statement(Parcel in)
    {
        // The three flags are viewed, date-is-null and balance-is-null. A long and a string follow
        // only for values that are present; for example, a dated statement with no balance writes
        // {v, false, true}, then the long, with no balance string.
        boolean[] booleans = new boolean[3];
        in.readBooleanArray(booleans);
        setViewed(booleans[0]);
        if (booleans[1])
            date = null;
        else
            setDate(new Date(in.readLong()));
        if (booleans[2])
            setBalance(null);
        else
            setBalance(new BigDecimal(in.readString()));
        setBillNumber(in.readString());
        setImagePath(in.readString());
        setServiceAreaName(in.readString());
        // The account type travels as an int and is turned back into text for getEnum.
        setAccountType(BillSummary.BillingAccountType.getEnum(Integer.toString(in.readInt())));
        setAccountId(in.readString());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // The order here must match the Parcel constructor exactly, or every later field is read
        // from the wrong position.
        parcel.writeBooleanArray(new boolean[]{viewed, date == null, balance == null});
        if (date != null)
            parcel.writeLong(date.getTime());
        if (balance != null)
            parcel.writeString(balance.toString());
        parcel.writeString(billNumber);
        parcel.writeString(imagePath);
        parcel.writeString(serviceAreaName);
        // A null account type still writes an int (-1), so the slot is always present and the
        // fields that follow stay aligned.
        if (accountType != null)
            parcel.writeInt(accountType.getValue());
        else
            parcel.writeInt(-1);

        parcel.writeString(accountId);
    }
}
