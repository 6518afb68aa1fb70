/*
 * Holds one choice inside a pool: line, visit type ID, date, time, length and a Resource. parseXml
 * reads it from XML, appendXml writes it back, and a Parcel carries it between components. Unlike
 * the list levels above it, the Resource is created in the constructor and parses its own element
 * into that same object.
 */
package epic.mychart.android.library.scheduling;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *
 * SlotAppointmentPoolOption
 *
 * SlotAppointmentPoolOption object for an individual slot appointment pool option.
 *
 */
public class SlotAppointmentPoolOption implements IParcelable {
    /**
     * Set by setLine, which falls back to -1 when the text is not a number.
     */
    private int line;

    /**
     * Stays null if the XML had no VisitTypeID element.
     */
    private String visitTypeId;

    private Date date;

    private Date time;

    private int length;

    /**
     * Final, so it is set once in each constructor and is never replaced during parsing; only its
     * contents change.
     */
    private final Resource resource;

    public Resource getResource() {
        return resource;
    }

    public SlotAppointmentPoolOption() {
        // Created up front so that parseXml can hand the parser to it when the Resource tag
        // appears.
        resource = new Resource();
    }

    // region XML Parsing
    @Override
    public void parseXml(XmlPullParser parser, String startElement) throws IOException, XmlPullParserException {
        // Keep reading until we get to the end tag
        int type = parser.next();
        while (XmlUtils.shouldContinue(parser, type, startElement)) {
            // If a start tag is read, handle it
            if (type == XmlPullParser.START_TAG) {
                String name = XmlUtils.currentLocalName(parser);

                if (name.equals("Line")) {
                    setLine(parser.nextText());
                }
                else if (name.equals("VisitTypeID")) {
                    setVisitTypeId(parser.nextText());
                }
                else if (name.equals("Date")) {
                    setDate(parser.nextText());
                }
                else if (name.equals("Time")) {
                    setTime(parser.nextText());
                }
                else if (name.equals("Length")) {
                    setLength(parser.nextText());
                }
                else if (name.equals("Resource")) {
                    // Resource reads its own subtree into the existing object, using "Resource" as
                    // the tag that ends its parse.
                    resource.parseXml(parser, "Resource");
                }
            }

            type = parser.next();
        }
    }

    private void setLine(String value) {
        try {
            // A bad Line value does not stop the parse: for example "abc" gives -1, whereas a bad
            // Length throws.
            line = Integer.parseInt(value);
        }
        catch (NumberFormatException ex) {
            line = -1;
        }
    }

    private void setVisitTypeId(String value) {
        visitTypeId = value;
    }

    private void setDate(String dateString) {
        date = DateUtil.parseDate(dateString, DateUtil.DateFormatType.SERVER_DATE);
    }

    private void setTime(String timeString) {
        time = DateUtil.parseDate(timeString, DateUtil.DateFormatType.SERVER_TIME);
    }

    private void setLength(String lengthString) {
        // Integer.parseInt throws NumberFormatException on empty or non-numeric Length text, and
        // that exception leaves parseXml.
        length = Integer.parseInt(lengthString);
    }
    // endregion

    public void appendXml(StringBuilder sb)
    {
        sb.append(XmlUtils.openTag("SlotAppointmentPoolOption"));
        sb.append(XmlUtils.wrapElement("Line", Integer.toString(line)));
        // visitTypeId is passed as stored and may be null when the XML lacked that element.
        sb.append(XmlUtils.wrapElement("VisitTypeID", visitTypeId));
        sb.append(XmlUtils.wrapElement("Date", DateUtil.formatDate(null, date, DateUtil.DateFormatType.SERVER_DATE)));
        sb.append(XmlUtils.wrapElement("Time", DateUtil.formatDate(null, time, DateUtil.DateFormatType.SERVER_TIME)));
        sb.append(XmlUtils.wrapElement("Length", Integer.toString(length)));
        // The Resource writes its own element between Length and the closing tag.
        resource.appendXml(sb);
        sb.append(XmlUtils.closeTag("SlotAppointmentPoolOption"));
    }

    // region IParcelable
    public SlotAppointmentPoolOption(Parcel source) {
        // The read order must match writeToParcel: line, visit type ID, date, time, length,
        // resource.
        this.line = source.readInt();
        this.visitTypeId = source.readString();
        long time = source.readLong();
        // Any non-negative value becomes a Date, so only the -1 written for a null date leaves the
        // field null.
        if ( time >= 0 ) {
            this.date = new Date(time);
        }
        time = source.readLong();
        if ( time >= 0 ) {
            this.time = new Date(time);
        }
        this.length = source.readInt();
        // Resource's class loader lets the Parcel rebuild the nested Resource object.
        this.resource = source.readParcelable(Resource.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.line);
        dest.writeString(this.visitTypeId);
        if ( this.date != null ) {
            dest.writeLong(this.date.getTime());
        } else {
            // -1 marks a missing date, and the Parcel constructor reads it back as null.
            dest.writeLong(-1);
        }
        if ( this.time != null ) {
            dest.writeLong(this.time.getTime());
        } else {
            dest.writeLong(-1);
        }
        dest.writeInt(this.length);
        // The nested Resource is written with its class name so readParcelable can find its
        // creator.
        dest.writeParcelable(this.resource, flags);
    }

    /**
     * Android uses this creator, including through the pool's readTypedList, to rebuild options
     * from a Parcel.
     */
    public static final Parcelable.Creator<SlotAppointmentPoolOption> CREATOR = new Parcelable.Creator<SlotAppointmentPoolOption>() {
        public SlotAppointmentPoolOption createFromParcel(Parcel source) {
            return new SlotAppointmentPoolOption(source);
        }

        public SlotAppointmentPoolOption[] newArray(int size) {
            return new SlotAppointmentPoolOption[size];
        }
    };
    // endregion
}
