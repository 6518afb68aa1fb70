/*
 * Models a single reading from the web service: its text and numeric values, a title, a date and a
 * compliance class. parseXml walks the child elements and converts the date and compliance text as
 * it reads them. writeToParcel and the Parcel constructor carry the same five values in one fixed
 * order, so CREATOR can rebuild an equal object. ComplianceClassEnum turns the server's compliance
 * text into one of three constants.
 */
package epic.mychart.android.library.clinical;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents the Reading object received from the web service.
 */
public class Reading implements IParcelable
{

    /**
     * Fields stay null for any tag the XML does not contain; numericValue is parsed and parceled
     * but has no getter.
     */
    private String value;
    private String numericValue;
    private String valueTitle;
    private Date dateIso;
    private ComplianceClassEnum complianceClass;

    public Reading()
    {
    }


    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException
    {
        String tagName;
        int eventType = xpp.next();
        while (XmlUtils.shouldContinue(xpp, eventType, endTag))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                // Lower-casing with US rules makes tag matching case-insensitive, so "DateISO"
                // hits the "dateiso" case; unlisted tags are ignored.
                tagName = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(xpp));
                switch (tagName)
                {
                    case "value":
                        value = xpp.nextText();
                        break;

                    case "numericvalue":
                        numericValue = xpp.nextText();
                        break;

                    case "valuetitle":
                        valueTitle = xpp.nextText();
                        break;

                    case "dateiso":
                        // The text is parsed in the server date format through DateUtil, and
                        // whatever that call returns is stored as is.
                        dateIso = DateUtil.parseDate(xpp.nextText(), DateUtil.DateFormatType.SERVER_DATE);
                        break;

                    case "complianceclass":
                        // getEnum never returns null, so once this tag is seen the field is always
                        // set, at worst to UNKNOWN.
                        complianceClass = ComplianceClassEnum.getEnum(xpp.nextText());
                        break;
                }
            }
            eventType = xpp.next();
        }
    }

    /**
     * Parcelable constructor
     *
     * @param in The parcel in which this object was written
     */
    public Reading(Parcel in)
    {
        value = in.readString();
        numericValue = in.readString();
        valueTitle = in.readString();
        // writeToParcel stores -1 for a missing date; only a value of zero or more is turned back
        // into a Date.
        long date = in.readLong();
        if (date >= 0)
        {
            dateIso = new Date(date);
        }
        // valueOf needs the exact constant name, which writeToParcel writes via toString; a null
        // string marks a missing compliance class.
        String compliance = in.readString();
        complianceClass = compliance == null ? null : ComplianceClassEnum.valueOf(compliance);
    }

    public ComplianceClassEnum getComplianceClass()
    {
        return complianceClass;
    }

    public Date getDateIso()
    {
        return dateIso;
    }

    public String getValue()
    {
        return value;
    }

    public String getValueTitle()
    {
        return valueTitle;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(value);
        out.writeString(numericValue);
        out.writeString(valueTitle);
        // A null date becomes -1 so that the Parcel constructor can leave dateIso null.
        out.writeLong(dateIso == null ? -1 : dateIso.getTime());
        // complianceClass is null when no complianceclass tag was parsed; a null string is written then.
        out.writeString(complianceClass == null ? null : complianceClass.toString());
    }

    public enum ComplianceClassEnum
    {
        COMPLIANT, NONCOMPLIANT, UNKNOWN;

        /**
         * Maps text case-insensitively: "Compliant" gives COMPLIANT, "NONCOMPLIANT" gives
         * NONCOMPLIANT, and null or any other text, including "", gives UNKNOWN.
         */
        public static ComplianceClassEnum getEnum(String value)
        {
            if (value == null)
            {
                return UNKNOWN;
            }
            switch (TextUtil.toLowerCaseUs(value))
            {
                case "compliant":
                    return COMPLIANT;

                case "noncompliant":
                    return NONCOMPLIANT;

                default:
                    return UNKNOWN;
            }
        }
    }

    public static final Parcelable.Creator<Reading> CREATOR = new Parcelable.Creator<Reading>()
    {
        @Override
        public Reading createFromParcel(Parcel in)
        {
            return new Reading(in);
        }

        @Override
        public Reading[] newArray(int size)
        {
            return new Reading[size];
        }
    };
}
