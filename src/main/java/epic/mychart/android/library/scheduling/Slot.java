/*
 * Holds one scheduling slot (date, time, length and its SlotAppointment list) and moves it between
 * server XML read by parseXml, XML text rebuilt by appendXml, and an Android Parcel written by
 * writeToParcel and read by the Parcel constructor. The data forms a tree of slot, appointment,
 * pool and option, and each level writes its own element by calling appendXml on its children. The
 * Parcel constructor must read the fields in exactly the order writeToParcel writes them.
 */
package epic.mychart.android.library.scheduling;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.customobjects.BundleBackedList;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *
 * Slot
 *
 * Represents an individual scheduling appointment slot.
 *
 */
public class Slot implements IParcelable {
    /**
     * Raw list of SlotAppointment; after parseXml or the Parcel constructor it is never null, only
     * empty when the input held no appointments.
     */
    private ArrayList appointments;

    public ArrayList getAppointments() {
        return appointments;
    }

    private Date date;

    private int length;

    private Date time;

    public Date getTime() {
        return time;
    }

    // region XML Parsing
    @Override
    public void parseXml(XmlPullParser parser, String startElement) throws IOException, XmlPullParserException {
        // Keep reading until we get to the end tag
        int type = parser.next();
        // Each pass looks at the current event and then advances; tags with other names are passed
        // over event by event rather than skipped as a block.
        while (XmlUtils.shouldContinue(parser, type, startElement)) {
            // If a start tag is read, handle it
            if (type == XmlPullParser.START_TAG) {
                String name = XmlUtils.currentLocalName(parser);

                if (name.equals("Date")) {
                    setDate(parser.nextText());
                }
                else if (name.equals("Time")) {
                    setTime(parser.nextText());
                }
                else if (name.equals("Length")) {
                    setLength(parser.nextText());
                }
                else if (name.equals("Appointments")) {
                    // The list helper is given the item tag, the enclosing tag and the item class,
                    // and the finished items replace any earlier list.
                    BundleBackedList<SlotAppointment> handler =
                            XmlUtils.parseList(parser,
                                    "SlotAppointment",
                                    "Appointments",
                                    SlotAppointment.class);
                    // The raw list is stored as is.
                    appointments = handler.getItems();
                }
            }

            type = parser.next();
        }

        // Default to empty array in case appointments parsing wasn't hit
        if (appointments == null) {
            // This keeps appendXml's loop and later reads from meeting a null list when no
            // Appointments element was present.
            appointments = new ArrayList(0);
        }
    }

    private void setDate(String dateString) {
        // Date and time arrive as separate elements with different server formats, so they are
        // stored as two Date objects.
        date = DateUtil.parseDate(dateString, DateUtil.DateFormatType.SERVER_DATE);
    }

    private void setTime(String timeString) {
        time = DateUtil.parseDate(timeString, DateUtil.DateFormatType.SERVER_TIME);
    }

    private void setLength(String lengthString) {
        // Integer.parseInt throws NumberFormatException on empty or non-numeric text, and the
        // exception leaves parseXml; a missing Length element leaves length at 0.
        length = Integer.parseInt(lengthString);
    }
    // endregion

    public void appendXml(StringBuilder sb)
    {
        sb.append(XmlUtils.openTag("Slot"));
        sb.append(XmlUtils.wrapElement("Date", DateUtil.formatDate(null, date, DateUtil.DateFormatType.SERVER_DATE)));
        sb.append(XmlUtils.wrapElement("Time", DateUtil.formatDate(null, time, DateUtil.DateFormatType.SERVER_TIME)));
        sb.append(XmlUtils.wrapElement("Length", Integer.toString(length)));
        sb.append(XmlUtils.openTag("Appointments"));
        // The cast matches the element type that parseXml and the Parcel constructor store, and
        // the loop needs appointments to be non-null.
        for(SlotAppointment appt : (ArrayList<SlotAppointment>) appointments)
        {
            appt.appendXml(sb);
        }
        sb.append(XmlUtils.closeTag("Appointments"));
        sb.append(XmlUtils.closeTag("Slot"));
    }

    // region IParcelable
    public Slot(Parcel source) {
        // writeToParcel writes -1 for a null date, and any value not above 0 leaves the field
        // null; for example, -1 gives date == null.
        long time = source.readLong();
        if ( time > 0 ) {
            this.date = new Date(time);
        }
        time = source.readLong();
        if ( time > 0 ) {
            this.time = new Date(time);
        }
        // Length follows the two timestamps, matching the write order.
        this.length = source.readInt();
        this.appointments = new ArrayList();
        // Each element of the typed list is rebuilt through SlotAppointment.CREATOR.
        source.readTypedList(this.appointments, SlotAppointment.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if ( this.date != null ) {
            dest.writeLong(this.date.getTime());
        } else {
            // -1 marks a missing date, and the Parcel constructor turns it back into null.
            dest.writeLong(-1);
        }
        if ( this.time != null ) {
            dest.writeLong(this.time.getTime());
        } else {
            dest.writeLong(-1);
        }
        dest.writeInt(this.length);
        dest.writeTypedList(this.appointments);
    }

    /**
     * Empty instance for parseXml to fill; appointments stays null until parsing finishes.
     */
    public Slot() {
    }

    /**
     * Android uses this creator to rebuild slots and slot arrays from a Parcel.
     */
    public static final Parcelable.Creator<Slot> CREATOR = new Parcelable.Creator<Slot>() {
        public Slot createFromParcel(Parcel source) {
            return new Slot(source);
        }

        public Slot[] newArray(int size) {
            return new Slot[size];
        }
    };
    // endregion
}
