/*
 * Represents one immunization: its name, an optional ID and the dates on which it was given.
 * parseXml reads the name and ID from child elements. It also reads a nested Dates element, whose
 * dateTime children are turned into Date objects by DateUtil.parseServerDate. For parcelling, the
 * dates are stored as a count followed by an array of epoch milliseconds, and a null ID is written
 * as an empty string. getInlineEducationSource builds an education lookup that uses the ID when
 * present and falls back to the name as a search term.
 */
package epic.mychart.android.library.healthsummary;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class used to interface with immunizations in the health summary component.
*/

public class Immunization extends HealthSummaryItem implements IParcelable
{
    //region Data members
    /**
     * Name of this immunization
     */

    private String name;
    /**
     * List of all taken dates for this immunization
     */
    private List<Date> dates;

    /**
     * Used as the inline education context ID. When blank, the name is used as the search term
     * instead.
     */
    private String immunizationId;

    //endregion

    //region Constructors
    public Immunization()
    {
        // Starts with an empty list so getDates and writeToParcel, which calls dates.size(), work
        // before any parsing.
        dates = new ArrayList<>(0);
    }

    //Constructor for parcelable
    public Immunization(Parcel parcel)
    {
        name = parcel.readString();
        immunizationId = parcel.readString();
        // The count written first sizes the array that readLongArray fills. It must equal the
        // array length written just after it.
        int datesSize = parcel.readInt();
        long[] dateLongs = new long[datesSize];
        parcel.readLongArray(dateLongs);
        // The list is sized to the count, and each long is converted back to a Date in order.
        dates = new ArrayList(datesSize);
        for (long dateLong : dateLongs)
        {
            dates.add(new Date(dateLong));
        }
    }
    //endregion

    //region Setters
    @SuppressWarnings("SameParameterValue")
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Accepts a raw List. Every element must be a Date, because writeToParcel casts each one.
     */
    @SuppressWarnings("SameParameterValue")
    public void setDates(List dates)
    {
        this.dates = dates;
    }

    //endregion

    //region Getters
    public List<Date> getDates() {
        return dates;
    }
    //endregion

    //region XML Parsing
    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException
    {
        int eventType = xpp.next();
        while (XmlUtils.shouldContinue(xpp, eventType, endTag))
        {
            if(eventType == XmlPullParser.START_TAG)
            {
                // Tag names pass through usLowerCase before being compared with the lowercase case
                // labels.
                String name = StringUtils.usLowerCase(XmlUtils.currentLocalName(xpp));

                switch(name)
                {
                    case "name":
                        setName(xpp.nextText());
                        break;
                    case "dates":
                        List dateList = new ArrayList();
                        // The inner loop starts on the Dates start tag and walks its events until
                        // shouldContinue stops at the "Dates" end tag. Only dateTime start tags
                        // contribute a date. The outer loop's next() then moves past that end tag.
                        while (XmlUtils.shouldContinue(xpp, eventType, "Dates"))
                        {
                            if(eventType == XmlPullParser.START_TAG && XmlUtils.currentLocalName(xpp).equalsIgnoreCase("dateTime"))
                            {
                                // Dates are kept in document order, one per dateTime element.
                                dateList.add(DateUtil.parseServerDate(xpp.nextText()));
                            }
                            eventType = xpp.next();
                        }
                        setDates(dateList);
                        break;
                    case "immid":
                        setImmunizationId(xpp.nextText());
                        break;
                }
            }
            eventType = xpp.next();
        }
    }
    //endregion


    public String getImmunizationId()
    {
        return immunizationId;
    }

    public void setImmunizationId(String id)
    {
        this.immunizationId = id;
    }

    public String getName(){
        return name;
    }

    /**
     * Returns an IInlineEducationSource that can be used to obtain inline education info for an immunization.
     */
    public IInlineEducationSource getInlineEducationSource() {
        return new IInlineEducationSource() {

            @Override
            public InlineEducationContextProvider.InlineEducationType getInlineEducationContext()
            {
                return InlineEducationContextProvider.InlineEducationType.IMMUNIZATIONS;
            }

            @Override
            public boolean hasEducationSource() {
                // True only when the name or ID is non-blank and the shared provider reports the
                // IMMUNIZATIONS context as available.
                return (!StringUtils.isNullOrWhiteSpace(getName()) || !StringUtils.isNullOrWhiteSpace(getImmunizationId())) &&
                        InlineEducationContextProvider.getInlineEducationContextProviderInstance().isContextAvailable(getInlineEducationContext());
            }

            // For example, a blank ID and name "Flu" give search term "Flu" and context ID "". An
            // ID "123" gives search term "" and context ID "123".
            @Override
            public String getInlineEducationSearchTerm() { return StringUtils.isNullOrWhiteSpace(getImmunizationId()) ? Immunization.this.getName() : ""; }

            @Override
            public String getInlineEducationContextID() {
                // A null ID is reported as "" rather than null.
                return getImmunizationId() != null ? getImmunizationId() : "";
            }
        };
    }

    //region Parcelable
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(name);
        // A null ID becomes "" after a round trip. getInlineEducationContextID returns "" in both
        // cases. The name is written as is.
        dest.writeString(immunizationId == null ? "" : immunizationId);
        dest.writeInt(dates.size());
        long[] longDates = new long[dates.size()];
        int i = 0;
        // Iterates as Object because the list may come from the raw setDates. A non-Date element
        // would throw ClassCastException here.
        for (Object date : dates)
        {
            longDates[i] = ((Date)date).getTime();
            i++;
        }
        dest.writeLongArray(longDates);
    }

    /**
     * Android uses this creator to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<Immunization> CREATOR = new Parcelable.Creator<Immunization>()
    {
        @Override
        public Immunization createFromParcel(Parcel in)
        {
            return new Immunization(in);
        }

        @Override
        public Immunization[] newArray(int size)
        {
            return new Immunization[size];
        }
    };
    //endregion
}
