/*
 * Holds one message task (name, object ID, integer type, completion flag and ticket ID) that
 * parseXml fills from an XML element and that travels between Android components as a Parcelable.
 * Parcel storage is symmetric: writeToParcel writes the fields in a fixed order and the Parcel
 * constructor reads them back in that same order.
 */
package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.XmlParsable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a task related to messages that a patient must complete.
 */
public class MessageTask implements XmlParsable, Parcelable {

    /**
     * Android finds this static CREATOR to rebuild tasks from a Parcel; it delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<MessageTask> CREATOR = new Parcelable.Creator<MessageTask>() {
        @Override
        public MessageTask createFromParcel(Parcel source) { return new MessageTask(source); }

        @Override
        public MessageTask[] newArray(int size) {
            return new MessageTask[size];
        }
    };

    private String name;
    private String objectId;
    private int type;
    private boolean completed;
    private String ticketId;

    // Constructors
    public MessageTask() {

    }

    // Getters
    public String getObjectId() {
        return this.objectId;
    }

    public String getName() {
        return this.name;
    }

    public int getType() {
        return this.type;
    }

    public boolean isCompleted() {
        return this.completed;
    }

    public String getTicketId() {
        return this.ticketId;
    }

    // Setters
    public void setName(String name) {
        this.name = name;
    }

    public void setObjectId(String id) { this.objectId = id; }

    public void setType(int type) {
        this.type = type;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    /**
     * Private, so outside code cannot change the ticket ID; only parseXml and the Parcel
     * constructor set it.
     */
    private void setTicketId(String id) { this.ticketId = id; }

    // Public Methods
    @Override
    public void parseXml(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
        // Moves past the opening tag before the loop; matching on element names is
        // case-insensitive, and unknown elements are skipped.
        int eventType = parser.next();

        while (XmlUtils.shouldContinue(parser, eventType, tagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = XmlUtils.currentLocalName(parser);
                if (tag.equalsIgnoreCase("Name")) {
                    setName(parser.nextText());
                } else if (tag.equalsIgnoreCase("ObjectID")) {
                    setObjectId(parser.nextText());
                } else if (tag.equalsIgnoreCase("IsCompleted")) {
                    // Boolean.valueOf gives true only for "true" in any case; "1" or "yes" yield
                    // false.
                    setCompleted(Boolean.valueOf(parser.nextText()));
                } else if (tag.equalsIgnoreCase("Type")) {
                    // Non-numeric Type text is ignored, so type keeps its prior value, 0 for a new
                    // task.
                    try {
                        setType(Integer.parseInt(parser.nextText()));
                    } catch (NumberFormatException ignored) {
                    }
                } else if (tag.equalsIgnoreCase("TicketId")) {
                    setTicketId(parser.nextText());
                }
            }

            eventType = parser.next();
        }
    }

    /**
     * Reads name, objectId, type, the completed array and ticketId in exactly the order
     * writeToParcel writes them; reordering either side corrupts every later field.
     */
    public MessageTask(Parcel source) {
        this.name = source.readString();
        this.objectId = source.readString();
        this.type = source.readInt();
        // The flag was written as a one-element boolean array, so it is read back into an array of
        // the same length.
        boolean[] completedArr = new boolean[1];
        source.readBooleanArray(completedArr);
        this.completed = completedArr[0];
        this.ticketId = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.objectId);
        dest.writeInt(this.type);
        boolean[] completedArr = new boolean[1];
        completedArr[0] = this.completed;
        dest.writeBooleanArray(completedArr);
        dest.writeString(this.ticketId);
    }
}
