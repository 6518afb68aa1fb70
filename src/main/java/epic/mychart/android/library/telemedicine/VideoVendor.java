/*
 * Groups a vendor id with one VideoRoom and one VideoUser parsed from the same response. parseXml
 * hands member and room elements to the nested objects' own parsers. isReady checks both parts
 * together. Parceling writes the id and then the two nested objects, and reads them back in that
 * order.
 */
package epic.mychart.android.library.telemedicine;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VideoVendor implements IParcelable {
    public String id = "";
    public void setId(String id) { this.id = id; }

    /**
     * Both are final and are created in the default constructor, so parseXml fills them in place;
     * the Parcel constructor instead keeps the instances read from the Parcel.
     */
    public final VideoRoom room;
    public final VideoUser member;


    /**
     * Ready only when the room has a portal address and the member has both a username and a
     * password.
     */
    public boolean isReady() { return room.hasPortalAddress() && member.hasCredentials(); }
    /**
     * Negative codes and 5 count as errors: -1 and 5 give true, while 0 and 4 give false.
     */
    public static boolean isErrorCode(int errorCode) { return errorCode < 0 || errorCode == 5; }

    public VideoVendor() {
        room = new VideoRoom();
        member = new VideoUser();
    }


    @Override
    public void parseXml(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (XmlUtils.shouldContinue(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = XmlUtils.currentLocalName(parser);
                // member and room elements go to the nested parsers with their own tag as the end
                // tag; tags other than id, member and room are skipped.
                if (tag.equalsIgnoreCase("id")) { setId(parser.nextText()); }
                else if (tag.equalsIgnoreCase("member")) { member.parseXml(parser, tag); }
                else if (tag.equalsIgnoreCase("room")){ room.parseXml(parser, tag); }
            }
            eventType = parser.next();
        }
    }


    // <editor-fold defaultstate="collapsed" desc="IParcelable">
    @Override
    public int describeContents () { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeParcelable(room, flags);
        dest.writeParcelable(member, flags);
    }

    public VideoVendor(Parcel in) {
        id = in.readString();
        room = in.readParcelable(VideoRoom.class.getClassLoader());
        member = in.readParcelable(VideoUser.class.getClassLoader());
    }

    public static final Parcelable.Creator<VideoVendor> CREATOR = new Parcelable.Creator<VideoVendor>() {
        public VideoVendor createFromParcel(Parcel in) { return new VideoVendor(in); }
        public VideoVendor[] newArray(int size) { return new VideoVendor[size]; }
    };
    // </editor-fold>
}
