/*
 * Holds one pool within a slot appointment: an index and a list of SlotAppointmentPoolOption.
 * parseXml fills it from XML, appendXml writes it back under SlotAppointmentPool, and a Parcel
 * carries the index followed by the options.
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
 * SlotAppointmentPool
 *
 * SlotAppointmentPool object for an individual slot appointment pool.
 *
 */
public class SlotAppointmentPool implements IParcelable {
    private int index;

    /**
     * Raw list of SlotAppointmentPoolOption; it is non-null after parseXml or the Parcel
     * constructor, and empty when no options were given.
     */
    private ArrayList options;

    public ArrayList getOptions() {
        return options;
    }

    // region XML Parsing
    @Override
    public void parseXml(XmlPullParser parser, String startElement) throws IOException, XmlPullParserException {
        // Keep reading until we get to the end tag
        int type = parser.next();
        // The parse ends at the close of the startElement passed in, so tags after this pool
        // belong to the caller.
        while (XmlUtils.shouldContinue(parser, type, startElement)) {
            // If a start tag is read, handle it
            if (type == XmlPullParser.START_TAG) {
                String name = XmlUtils.currentLocalName(parser);

                if (name.equals("Index")) {
                    setIndex(parser.nextText());
                }
                else if (name.equals("Options")) {
                    // Each SlotAppointmentPoolOption inside Options is parsed by its own parseXml
                    // through the list helper.
                    BundleBackedList<SlotAppointmentPoolOption> handler =
                            XmlUtils.parseList(parser,
                                    "SlotAppointmentPoolOption",
                                    "Options",
                                    SlotAppointmentPoolOption.class);
                    options = handler.getItems();
                }
            }

            type = parser.next();
        }

        // Default to empty array in case options parsing wasn't hit
        if (options == null) {
            // Without this, a pool with no Options element would leave a null list for appendXml
            // to loop over.
            options = new ArrayList(0);
        }
    }

    private void setIndex(String value) {
        // Non-numeric Index text throws NumberFormatException, while a missing Index leaves 0.
        index = Integer.parseInt(value);
    }
    // endregion

    public void appendXml(StringBuilder sb)
    {
        sb.append(XmlUtils.openTag("SlotAppointmentPool"));
        sb.append(XmlUtils.wrapElement("Index", Integer.toString(index)));
        sb.append(XmlUtils.openTag("Options"));
        // The cast relies on parsing and unparceling storing only options.
        for(SlotAppointmentPoolOption opt : (ArrayList<SlotAppointmentPoolOption>) options)
        {
            opt.appendXml(sb);
        }
        sb.append(XmlUtils.closeTag("Options"));
        sb.append(XmlUtils.closeTag("SlotAppointmentPool"));
    }

    // region IParcelable
    public SlotAppointmentPool(Parcel source) {
        // The read order matches writeToParcel: index first, then the typed option list.
        this.index = source.readInt();
        this.options = new ArrayList();
        source.readTypedList(this.options, SlotAppointmentPoolOption.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.index);
        dest.writeTypedList(this.options);
    }

    /**
     * Parsing needs an empty instance; options stays null until parseXml runs.
     */
    public SlotAppointmentPool() {
    }

    public static final Parcelable.Creator<SlotAppointmentPool> CREATOR = new Parcelable.Creator<SlotAppointmentPool>() {
        public SlotAppointmentPool createFromParcel(Parcel source) {
            return new SlotAppointmentPool(source);
        }

        public SlotAppointmentPool[] newArray(int size) {
            return new SlotAppointmentPool[size];
        }
    };
    // endregion
}
