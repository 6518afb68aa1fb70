/*
 * Groups one wait-list entry: a csn string, the current and linked appointments, and the offers
 * made for it. parseXml builds each nested appointment from its child element and gives every
 * parsed offer a back-reference to this entry before adding it to the list. The Parcel constructor
 * reads csn, the two appointments and the offer list in the order writeToParcel writes them.
 */
package epic.mychart.android.library.appointments;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WaitListEntry implements IParcelable
{
    /**
     * Final and shared: getOffers returns this same list, so changes made by callers alter the
     * entry, and both parsing and unparceling add to it.
     */
    private final ArrayList<Offer> offers = new ArrayList<>(3);
    private AutoWaitListAppointment currentAppointment;
    private AutoWaitListAppointment linkedAppointment;
    private String csn;

    public WaitListEntry()
    {

    }

    public AutoWaitListAppointment getCurrentAppointment()
    {
        return currentAppointment;
    }

    public AutoWaitListAppointment getLinkedAppointment()
    {
        return linkedAppointment;
    }

    public ArrayList<Offer> getOffers()
    {
        return offers;
    }

    public String getCsn()
    {
        return csn;
    }

    public WaitListEntry(Parcel in)
    {
        csn = in.readString();

        // Either appointment may come back null when it was null at write time.
        currentAppointment = in.readParcelable(AutoWaitListAppointment.class.getClassLoader());
        linkedAppointment = in.readParcelable(AutoWaitListAppointment.class.getClassLoader());
        in.readTypedList(offers, Offer.CREATOR);
    }

    public static final Parcelable.Creator<WaitListEntry> CREATOR = new Parcelable.Creator() {
        public WaitListEntry createFromParcel(Parcel in) {
            return new WaitListEntry(in);
        }

        public WaitListEntry[] newArray(int size) {
            return new WaitListEntry[size];
        }
    };

    public int describeContents()
    {
        return 0;
    }

    @Override
    public void parseXml(XmlPullParser xp, String containingTag) throws IOException, XmlPullParserException
    {
        String name;
        int eventType = xp.next();
        while (XmlUtils.shouldContinue(xp, eventType, containingTag))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                name = XmlUtils.currentLocalName(xp).toLowerCase(Locale.US);
                if (name.equals("linkedappointment"))
                {
                    // A nil element leaves the appointment null, so callers of the getters must
                    // handle null.
                    if (!XmlUtils.isNilElement(xp))
                    {
                        linkedAppointment = new AutoWaitListAppointment();
                        linkedAppointment.parseXml(xp, "LinkedAppointment");
                    }
                }
                else if (name.equals("currentappointment"))
                {
                    if (!XmlUtils.isNilElement(xp))
                    {
                        currentAppointment = new AutoWaitListAppointment();
                        currentAppointment.parseXml(xp, "CurrentAppointment");
                    }
                }
                else if (name.equals("csn"))
                {
                    csn = xp.nextText();
                }
                else if (name.equals("offers"))
                {
                    // Each parsed offer is linked to this entry before being added; a second
                    // Offers element appends to the list rather than replacing it.
                    for (Offer o : XmlUtils.parseList(xp, "Offer", "Offers", Offer.class).getItems())
                    {
                        o.setWaitListEntry(this);
                        offers.add(o);
                    }
                }
            }
            eventType = xp.next();
        }
    }

    public void writeToParcel(Parcel out, int flags)
    {
        // The write order csn, current appointment, linked appointment, offers must match the
        // Parcel constructor.
        out.writeString(csn);
        out.writeParcelable(currentAppointment, flags);
        out.writeParcelable(linkedAppointment, flags);
        out.writeTypedList(offers);
    }
}
