/*
 * Holds a billing summary made of a bill list, a past-statement list, a paperless status and a
 * cancel-paperless flag. parseXml fills it from a pull-parser stream, and the Parcel constructor
 * fills it from data that writeToParcel produced. parseXml walks events up to the end tag and
 * passes each recognised child element to its setter, with XmlUtils.parseList handling both lists.
 * The Parcel format is positional, so writeToParcel and the Parcel constructor must keep the same
 * order: a three-entry boolean array, then the status name, then one bundle for each list that is
 * present.
 */
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.BundleBackedList;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *  Holds the bills, past statements and paperless settings parsed from the billing summary response.
 */
public class BillingAccountsSummary implements IParcelable
{
    //region Members
    public BundleBackedList<BillSummary> bills;
    public BundleBackedList<epic.mychart.android.library.billing.Statement> pastStatements;
    public PaperlessStatus paperlessStatus;

    public boolean allowCancelPaperless;
    //endregion

    //region Constructors
    public BillingAccountsSummary() {}
    //endregion

    //region XML Parsing

    /**
     * {@inheritDoc}
     */
    @Override
    public void parseXml(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException
    {
        // The parser moves past its current event first, so the event the caller left it on is
        // never examined by the switch.
        int eventType = parser.next();

        while (XmlUtils.shouldContinue(parser, eventType, endTag))
        {
            if(eventType == XmlPullParser.START_TAG)
            {
                // Names are lower-cased with a fixed locale, so matching ignores case and does not
                // depend on the device language; an element with no matching case is skipped.
                switch(XmlUtils.currentLocalName(parser).toLowerCase(Locale.US))
                {
                    case "bills":
                        setBills(XmlUtils.parseList(parser, "BillSummary", "Bills", BillSummary.class));
                        break;
                    case "paststatements":
                        setPastStatements(XmlUtils.parseList(parser, "Statement", "PastStatements", Statement.class));
                        break;
                    case "paperlessstatus":
                        setPaperlessStatus(PaperlessStatus.getEnum(parser.nextText()));
                        break;
                    case "allowcancelpaperless":
                        // Boolean.valueOf gives true only for the text "true" in any letter case;
                        // any other text, including empty text, gives false.
                        setAllowCancelPaperless(Boolean.valueOf(parser.nextText()));
                        break;
                }
            }

            eventType = parser.next();
        }
    }

    //endregion

    //region Getters and Setters

    public void setBills(BundleBackedList<BillSummary> bills)
    {
        this.bills = bills;
    }

    /**
     * Returns the list of bills.
     * */
    public BundleBackedList<BillSummary> getBills()
    {
        return this.bills;
    }

    public void setPastStatements(BundleBackedList<Statement> stmts)
    {
        this.pastStatements = stmts;
    }

    /**
     * Returns the list of past statements.
     * */
    public BundleBackedList<epic.mychart.android.library.billing.Statement> getPastStatements()
    {
        return this.pastStatements;
    }

    public void setPaperlessStatus(PaperlessStatus status)
    {
        this.paperlessStatus = status;
    }

    public PaperlessStatus getPaperlessStatus()
    {
        return this.paperlessStatus;
    }

    public void setAllowCancelPaperless(boolean isAllowCancelPaperless)
    {
        this.allowCancelPaperless = isAllowCancelPaperless;
    }

    public boolean isAllowCancelPaperless()
    {
        return this.allowCancelPaperless;
    }
    //endregion

    //region Parcelable

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // Index 0 carries the flag itself, and indexes 1 and 2 record whether each list is null,
        // so the reader knows whether a bundle follows. For example, with bills present and
        // statements null, {flag, false, true} is written and then only one bundle follows.
        boolean[] boolFields = {this.allowCancelPaperless, this.bills == null, this.pastStatements == null};
        out.writeBooleanArray(boolFields);

        // A null status is written as an empty string, so the string slot is always present and
        // the reads after it stay aligned.
        out.writeString(paperlessStatus == null ? "" : paperlessStatus.name());
        if (this.bills != null)
        {
            out.writeBundle(getBills().toBundle());
        }
        if (this.pastStatements != null)
        {
            out.writeBundle(getPastStatements().toBundle());
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<BillingAccountsSummary> CREATOR = new Parcelable.Creator<BillingAccountsSummary>()
        {
        public BillingAccountsSummary createFromParcel(Parcel in)
        {
            return new BillingAccountsSummary(in);
        }

        public BillingAccountsSummary[] newArray(int size)
        {
            return new BillingAccountsSummary[size];
        }
    };

    public BillingAccountsSummary(Parcel in)
    {
        // The array length must match the three entries written, and every read below follows the
        // exact write order.
        boolean[] boolFields = new boolean[3];
        in.readBooleanArray(boolFields);

        this.setAllowCancelPaperless(boolFields[0]);
        // An IllegalArgumentException while converting the stored name leaves the status null
        // instead of failing the whole restore.
        try
        {
            String paperlessStatusVal = in.readString();
            this.paperlessStatus = PaperlessStatus.getEnum(paperlessStatusVal);
        }
        catch (IllegalArgumentException e)
        {
            paperlessStatus = null;
        }

        // A false entry means the list was non-null when written, so exactly one bundle is read
        // for it; bills come before statements to match the write order.
        if(!boolFields[1])
        {
            this.setBills(new BundleBackedList<BillSummary>(in.readBundle(BillingAccountsSummary.class.getClassLoader())));
        }
        if (!boolFields[2])
        {
            this.setPastStatements(new BundleBackedList<epic.mychart.android.library.billing.Statement>(in.readBundle(BillingAccountsSummary.class.getClassLoader())));
        }

    }
    //endregion
}
