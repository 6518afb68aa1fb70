/*
 * Holds one appointment within a slot: an index and a list of SlotAppointmentPool. parseXml reads
 * it from XML, appendXml writes it back, and a Parcel carries it with index first and pools
 * second.
 */
package epic.mychart.android.library.scheduling;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.BundleBackedList;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *
 * SlotAppointment
 *
 * SlotAppointment object for an individual slot appointment.
 *
 */
public class SlotAppointment implements IParcelable {
    private int index;

    /**
     * Raw list of SlotAppointmentPool; it is non-null after parseXml or the Parcel constructor.
     */
    private ArrayList pools;

    public ArrayList getPools() {
        return pools;
    }

    // region XML Parsing
    @Override
    public void parseXml(XmlPullParser parser, String startElement) throws IOException, XmlPullParserException {
        // Keep reading until we get to the end tag
        int type = parser.next();
        // The parse stops where XmlUtils.shouldContinue reports the end of the startElement passed
        // in, which is "SlotAppointment" when the list helper calls it.
        while (XmlUtils.shouldContinue(parser, type, startElement)) {
            // If a start tag is read, handle it
            if (type == XmlPullParser.START_TAG) {
                String name = XmlUtils.currentLocalName(parser);

                if (name.equals("Index")) {
                    setIndex(parser.nextText());
                }
                else if (name.equals("Pools")) {
                    // The list helper parses each SlotAppointmentPool inside Pools, and the
                    // returned items become the pool list.
                    BundleBackedList<SlotAppointmentPool> handler =
                            XmlUtils.parseList(parser,
                                    "SlotAppointmentPool",
                                    "Pools",
                                    SlotAppointmentPool.class);
                    pools = handler.getItems();
                }
            }

            type = parser.next();
        }

        // Default to empty array in case pools parsing wasn't hit
        if (pools == null) {
            // An absent Pools element leaves an empty list, so appendXml still writes an empty
            // Pools element.
            pools = new ArrayList(0);
        }
    }

    private void setIndex(String value) {
        // Non-numeric Index text throws NumberFormatException out of parseXml, and a missing Index
        // leaves 0.
        index = Integer.parseInt(value);
    }
    // endregion

    public void appendXml(StringBuilder sb)
    {
        sb.append(XmlUtils.openTag("SlotAppointment"));
        sb.append(XmlUtils.wrapElement("Index", Integer.toString(index)));
        sb.append(XmlUtils.openTag("Pools"));
        // The cast matches what parsing stores, and the loop needs pools to be set.
        for(SlotAppointmentPool pool : (ArrayList<SlotAppointmentPool>) pools)
        {
            pool.appendXml(sb);
        }
        sb.append(XmlUtils.closeTag("Pools"));
        sb.append(XmlUtils.closeTag("SlotAppointment"));
    }

    // region IParcelable
    public SlotAppointment(Parcel source) {
        // The read order, index then pools, must mirror writeToParcel.
        this.index = source.readInt();
        this.pools = new ArrayList();
        source.readTypedList(this.pools, SlotAppointmentPool.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.index);
        // writeTypedList writes each pool through its own writeToParcel.
        dest.writeTypedList(this.pools);
    }

    /**
     * Used before parseXml; pools stays null until then.
     */
    public SlotAppointment() {
    }

    public static final Parcelable.Creator<SlotAppointment> CREATOR = new Parcelable.Creator<SlotAppointment>() {
        public SlotAppointment createFromParcel(Parcel source) {
            return new SlotAppointment(source);
        }

        public SlotAppointment[] newArray(int size) {
            return new SlotAppointment[size];
        }
    };
    // endregion
}
