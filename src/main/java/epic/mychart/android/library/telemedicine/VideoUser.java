/*
 * Holds a video member's id, online flag, username and password, filled from XML or from a Parcel.
 * hasCredentials reports whether both login values are present. VideoVendor combines that check
 * with the room check to decide readiness.
 */
package epic.mychart.android.library.telemedicine;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.TextUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VideoUser implements IParcelable {
    public boolean online;
    public void setOnline(boolean online) { this.online = online; }

    public String memberId = "";
    public void setMemberId(String id) { this.memberId = id; }

    public String password = "";
    public void setPassword(String password) { this.password = password; }

    public String username = "";
    public void setUsername(String username) { this.username = username; }
    /**
     * Both username and password must be non-empty; a user with only one of them has no
     * credentials.
     */
    public boolean hasCredentials() { return !TextUtil.isEmpty(username) && !TextUtil.isEmpty(password); }

    public VideoUser() {}


    @Override
    public void parseXml(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (XmlUtils.shouldContinue(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = XmlUtils.currentLocalName(parser);
                // Child tags match case-insensitively and unknown ones are skipped; IsOnline
                // becomes true only for the text "true" in any case.
                if (tag.equalsIgnoreCase("MemberID")) { setMemberId(parser.nextText()); }
                else if (tag.equalsIgnoreCase("IsOnline")) { setOnline(Boolean.valueOf(parser.nextText())); }
                else if (tag.equalsIgnoreCase("Password")) { setPassword(parser.nextText()); }
                else if (tag.equalsIgnoreCase("Username")) { setUsername(parser.nextText()); }
            }
            eventType = parser.next();
        }
    }


    // <editor-fold defaultstate="collapsed" desc="IParcelable">
    @Override
    public int describeContents () { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is written as one byte, followed by the three strings; the Parcel constructor
        // must read them back in this same order.
        dest.writeByte((byte)(online ? 1 : 0));
        dest.writeString(memberId);
        dest.writeString(password);
        dest.writeString(username);
    }

    public VideoUser(Parcel in) {
        online = in.readByte() != 0;
        memberId = in.readString();
        password = in.readString();
        username = in.readString();
    }

    public static final Parcelable.Creator<VideoUser> CREATOR = new Parcelable.Creator<VideoUser>() {
        public VideoUser createFromParcel(Parcel in) { return new VideoUser(in); }
        public VideoUser[] newArray(int size) { return new VideoUser[size]; }
    };
    // </editor-fold>
}
