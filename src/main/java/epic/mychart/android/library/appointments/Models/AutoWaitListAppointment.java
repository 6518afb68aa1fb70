/*
 * Holds an appointment from an automatic wait list, parsed from XML or restored from a Parcel.
 * parseXml fills the serial number, date and time, visit type, in-home flag and provider list. The
 * time-zone getters then prefer the first provider's department time zone over the zone parsed
 * from the date text. writeToParcel and the Parcel constructor must keep the same field order, and
 * they use sentinel values in place of a null date or a null time zone.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.TextUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AutoWaitListAppointment implements IParcelable {
    private String contactSerialNumber;
    private Date dateTime;
    private Category visitType;
    /**
     * getProvider and the time-zone getters use only the first provider in this list.
     */
    private final ArrayList<Provider> providers = new ArrayList<>();
    private TimeZone timeZone;
    private boolean inHomeVisit;

    public AutoWaitListAppointment() { }

    @Override
    public void parseXml(XmlPullParser xppIn, String untilIn) throws IOException, XmlPullParserException {
        int event = xppIn.next();
        while (XmlUtils.shouldContinue(xppIn, event, untilIn)) {
            if (event == XmlPullParser.START_TAG) {
                String name = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(xppIn));
                switch (name){
                    case "csn": setContactSerialNumber(xppIn.nextText()); break;
                    case "datetime":
                        // The same ISO 8601 text yields both the instant and its time zone, so the
                        // text is read once and kept for both calls.
                        String txt = xppIn.nextText();
                        setDateTime(DateUtil.parseDate(txt, DateUtil.DateFormatType.ISO_8601));
                        timeZone = DateUtil.parseTimeZone(txt);
                        break;
                    case "visittype":
                        visitType = new Category();
                        visitType.parseXml(xppIn, "VisitType");
                        break;
                    case "isinhomevisit":  inHomeVisit = Boolean.valueOf(xppIn.nextText()); break;
                    case "providers":
                        // Each Provider under Providers is appended, so the list grows if a second
                        // Providers element appears.
                        providers.addAll(XmlUtils
                                .parseCollection(xppIn, "Provider", "Providers", Provider.class)
                                .getObjectList());
                        break;
                }
            }

            event = xppIn.next();
        }
    }

    public String getContactSerialNumber() { return contactSerialNumber; }
    private void setContactSerialNumber(String value) { contactSerialNumber = value; }

    private void setDateTime(Date value) { this.dateTime = value; }
    public Date getDateTime() { return dateTime; }

    /**
     * Returns null when there is no provider or its department has no time zone. Otherwise it
     * returns the device default zone for in-home visits and the department's zone for the rest.
     * For example, a department zone that is set plus inHomeVisit true gives
     * TimeZone.getDefault().
     */
    public TimeZone getDisplayTimeZone() {
        Provider provider = getProvider();
        TimeZone tz = (provider != null) ? provider.getDepartment().getTimeZone() : null;
        return (tz == null)
                ? null
                : (isInHomeVisit()) ? TimeZone.getDefault() : tz;
    }

    public Provider getProvider() { return !providers.isEmpty() ? providers.get(0) : null; }

    /**
     * Uses the zone parsed from the DateTime text when the first provider's department has none,
     * so the result is still null if neither was set.
     */
    public TimeZone getAppointmentTimeZone() {
        Provider provider = getProvider();
        TimeZone tz = (provider != null) ? provider.getDepartment().getTimeZone() : null;
        return tz == null ? timeZone : tz;
    }

    public String getVisitTypeName() { return visitType.getName(); }

    public boolean isInHomeVisit() { return inHomeVisit; }

    //region IParcelable
    public AutoWaitListAppointment(Parcel parcel) {
        contactSerialNumber = parcel.readString();

        // writeToParcel stores -1 for a null date, so only a positive value rebuilds a Date.
        long dateTimeVal = parcel.readLong();
        if (dateTimeVal > 0) { dateTime = new Date(dateTimeVal); }

        visitType = parcel.readParcelable(Category.class.getClassLoader());

        parcel.readTypedList(providers, Provider.CREATOR);

        String timeZoneId = parcel.readString();
        // An empty ID is what writeToParcel writes for a null zone, so in that case timeZone stays
        // null instead of going through getTimeZone.
        if(!TextUtil.isEmpty(timeZoneId)) {  timeZone = TimeZone.getTimeZone(timeZoneId); }

        // The flag travels as a one-element boolean array, so the array read here must have the
        // same length.
        boolean[] boolParams = new boolean[1];
        parcel.readBooleanArray(boolParams);
        inHomeVisit = boolParams[0];
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contactSerialNumber);
        dest.writeLong(dateTime == null ? -1 : dateTime.getTime());
        dest.writeParcelable(visitType, flags);
        dest.writeTypedList(providers);
        dest.writeString(timeZone == null ? "" : timeZone.getID());
        dest.writeBooleanArray(new boolean[] { inHomeVisit });
    }

    public static final Parcelable.Creator<AutoWaitListAppointment> CREATOR = new Parcelable.Creator<AutoWaitListAppointment>() {
        @Override
        public AutoWaitListAppointment createFromParcel(Parcel in) {
            return new AutoWaitListAppointment(in);
        }

        @Override
        public AutoWaitListAppointment[] newArray(int size) {

            return new AutoWaitListAppointment[size];
        }
    };
    //endregion
}
