/*
 * Holds one wait-list appointment read from an XML element: a csn string, a date-time, a time zone
 * taken from the same timestamp text, a visit-type Category and a list of Provider objects.
 * readXml, which parseXml calls, fills the fields as child tags arrive. The Parcel constructor and
 * writeToParcel copy the same fields in one fixed order so the object can be passed between
 * Android components. getTimeZone prefers the first provider's department time zone over the one
 * parsed from the timestamp.
 */
package epic.mychart.android.library.appointments;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.sharedmodel.Provider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This models an auto wait list appointment object
 *
 */
public class AutoWaitListAppointment implements IParcelable
{
    private String csn;
    private Date dateTime;
    private TimeZone timeZone;
    private Category visitType;
    /**
     * The list is final and parsed providers are appended to it, so reading XML twice into one
     * instance adds to the earlier entries.
     */
    private final ArrayList<Provider> providers = new ArrayList<>();

    public AutoWaitListAppointment() {}

    //region Getters/Setters

    String getCsn()
    {
        return csn;
    }

    private void setCsn(String csn)
    {
        this.csn = csn;
    }

    Date getDateTime()
    {
        return dateTime;
    }

    private void setDateTime(Date dateTime)
    {
        this.dateTime = dateTime;
    }

    public String getVisitTypeName()
    {
        // Needs a visit type to have been parsed or unparcelled first, because visitType starts
        // out null.
        return visitType.getName();
    }

    public Provider getFirstProvider()
    {
        // Returns null when no providers were read.
        return !providers.isEmpty() ? providers.get(0) : null;
    }

    public TimeZone getTimeZone()
    {
        Provider provider = getFirstProvider();
        TimeZone pTimeZone = provider != null ? provider.getDepartment().getTimeZone() : null;
        // The department zone wins when present. Without providers, or when that zone is null, the
        // zone parsed from the DateTime text is used, which may itself be null.
        return pTimeZone == null ? timeZone : pTimeZone;
    }
    //endregion

    @Override
    public void parseXml(final XmlPullParser xpp, final String name) throws IOException, XmlPullParserException
    {
        readXml(xpp, name);
    }

    public void readXml(final XmlPullParser xpp, final String name) throws IOException, XmlPullParserException
    {
        // Advancing once moves off the current event before the loop. XmlUtils.shouldContinue
        // decides, with the given tag name, when the element is done.
        int eventType = xpp.next();
        while (XmlUtils.shouldContinue(xpp, eventType, name))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                // Tag names are lowercased with US rules, so "DateTime" and "DATETIME" both reach
                // the "datetime" case.
                switch (TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(xpp)))
                {
                    case "csn":
                        setCsn(xpp.nextText());
                        break;
                    case "datetime":
                        // nextText consumes the text, so it is read once and both the date and the
                        // zone are taken from this one string.
                        String dateTimeString = xpp.nextText();
                        setDateTime(DateUtil.parseDate(dateTimeString, DateUtil.DateFormat.ISO_8601));
                        timeZone = DateUtil.parseTimeZone(dateTimeString);
                        break;
                    case "providers":
                        // parseList reads the Providers subtree, treating each Provider child as
                        // one item.
                        providers.addAll(XmlUtils.parseList(xpp, "Provider", "Providers", Provider.class).getItems());
                        break;
                    case "visittype":
                        visitType = new Category();
                        // Category reads its own subtree up to the VisitType end tag.
                        visitType.parseXml(xpp, "VisitType");
                        break;
                }
            }

            eventType = xpp.next();
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }
    /**
     * Reads fields in exactly the order writeToParcel writes them: csn, time, visit type,
     * providers, zone id.
     */
    public AutoWaitListAppointment(Parcel in)
    {
        csn = in.readString();
        long dateTime = in.readLong();
        // writeToParcel stores -1 for a null date. Only positive times are restored, so a time at
        // or before the epoch also comes back as null.
        if (dateTime > 0)
        {
            this.dateTime = new Date(dateTime);
        }
        visitType = in.readParcelable(Category.class.getClassLoader());
        in.readTypedList(providers, Provider.CREATOR);
        String id = in.readString();
        // An empty id stands for a null zone and leaves timeZone null.
        if (!StringUtils.isNullOrEmpty(id))
        {
            timeZone = TimeZone.getTimeZone(id);
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(csn);
        out.writeLong(dateTime == null ? -1 : dateTime.getTime());
        out.writeParcelable(visitType, flags);
        out.writeTypedList(providers);
        // Null zones are written as an empty string, so the reading side always finds a string
        // here.
        out.writeString(timeZone == null ? "" : timeZone.getID());
    }

    public static final Parcelable.Creator<AutoWaitListAppointment> CREATOR = new Parcelable.Creator<AutoWaitListAppointment>()
    {
        @Override
        public AutoWaitListAppointment createFromParcel(Parcel in)
        {
            return new AutoWaitListAppointment(in);
        }

        @Override
        public AutoWaitListAppointment[] newArray(int size)
        {
            return new AutoWaitListAppointment[size];
        }
    };
}
