package epic.mychart.android.library.messages;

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
 * A MessageViewer is a wrapper around a message viewer. It stores the viewer's name for display as well as the Object ID
 * used with Message Actions
 *
 */
public class MessageViewer implements IParcelable {

    private String objectId;
    private String name;
    private Date   readDate;

    /**
     * Sets the Object ID
     * @param objectId the Object ID
     */
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /**
     * Sets the name
     * @param name the name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Creates a new Message Viewer
     * @param name the name
     * @param objectId the object id
     */
    public MessageViewer(String name, String objectId) {
        this.name = name;
        this.objectId = objectId;
    }

    /**
     * Returns the object id
     * @return the object id
     */
    public String getObjectId() {
        return objectId;
    }

    /**
     * Returns the viewer's name
     * @return the name
     */
    public String getName () {return name;}

    /**
     * Sets the read date
     * @param readDate the read date
     */
    public void setReadDate(Date readDate) {
        this.readDate = readDate;
    }

    @Override
    public void parseXml(XmlPullParser parser, String enclosingTagName) throws IOException, XmlPullParserException {
        // Reads until XmlUtils.shouldContinue stops at the enclosing tag. Unknown child tags are
        // skipped, so fields missing from the XML keep their earlier values.
        int event = parser.next();

        while (XmlUtils.shouldContinue(parser, event, enclosingTagName)) {
            if (event == XmlPullParser.START_TAG) {
                String tagName = XmlUtils.currentLocalName(parser);

                if (tagName.equalsIgnoreCase("Name")) {
                    setName(parser.nextText());
                } else if (tagName.equalsIgnoreCase("ObjectID")) {
                    setObjectId(parser.nextText());
                } else if (tagName.equalsIgnoreCase("ReadDate")) {
                    // A ReadDate stays null until the server sends one, and writeToParcel writes
                    // that null as -1.
                    setReadDate(DateUtil.parseServerDate(parser.nextText()));
                }
            }
            event = parser.next();
        }
    }

    /*
        Parcelable Functions
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        // Equality rests only on objectId. The name and read date are ignored, and a viewer with a
        // null objectId throws when compared. hashCode is based on objectId to match.
        if (!(other instanceof MessageViewer)) {
            return false;
        }
        MessageViewer otherViewer = (MessageViewer) other;
        return this.objectId.equals(otherViewer.getObjectId());
    }

    @Override
    public int hashCode() {
        return objectId == null ? 0 : objectId.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor: name, objectId, then the read
        // date as epoch millis, with -1 meaning no date.
        dest.writeString(name);
        dest.writeString(objectId);
        dest.writeLong(readDate == null ? -1 : readDate.getTime());
    }

    public static final Parcelable.Creator<MessageViewer> CREATOR = new Parcelable.Creator<MessageViewer>() {
        @Override
        public MessageViewer createFromParcel(Parcel source) {
            return new MessageViewer(source);
        }

        @Override
        public MessageViewer[] newArray(int size) {
            return new MessageViewer[size];
        }
    };

    public MessageViewer(Parcel source) {
        this.name = source.readString();
        this.objectId = source.readString();

        long date = source.readLong();
        // A real read date of exactly -1 ms is also restored as null.
        if (date != -1) {
            readDate = new Date(date);
        }
    }

    public MessageViewer() {
    }
}
