/*
 * Describes a video room: its id, pin, occupancy, portal address, and the service endpoint and
 * namespace used with it. parseXml fills the fields from the child elements of a room element. The
 * Parcel constructor and writeToParcel copy all six fields in one fixed order. The endpoint can be
 * derived from the portal address, so the order of elements in the XML matters.
 */
package epic.mychart.android.library.telemedicine;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.TextUtil;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VideoRoom implements IParcelable {
    public String roomId = "";
    public void setRoomId(String roomId) { this.roomId = roomId; }

    public String roomPin = "";
    public void setRoomPin(String roomPin) { this.roomPin = roomPin; }

    public boolean occupied;
    public void setOccupied(boolean occupied) { this.occupied = occupied; }

    public String portalAddress = "";
    /**
     * A room counts as having a portal only when the address is non-empty; VideoVendor.isReady
     * depends on this.
     */
    public boolean hasPortalAddress() { return !TextUtil.isEmpty(portalAddress); }
    public void setPortalAddress(String address) {
        portalAddress = address.toLowerCase(Locale.US);
        if (TextUtil.isEmpty(serviceEndpoint)) { // should have been set to empty string by default
            serviceEndpoint = portalAddress + "/services/VidyoPortalUserService";
        }
    }

    public String serviceEndpoint = "";
    public void setServiceEndpoint(String endpoint) { this.serviceEndpoint = endpoint; }

    // Default value, replaced when the response carries a ServiceNamespace.
    public String serviceNamespace = "http://portal.vidyo.com/user";
    public void setServiceNamespace(String namespace) { this.serviceNamespace = namespace; }

    public VideoRoom() {}


    @Override
    public void parseXml(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (XmlUtils.shouldContinue(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = XmlUtils.currentLocalName(parser);
                // Child tags match case-insensitively and unknown tags are skipped; IsOccupied
                // becomes true only for the text "true" in any case, and any other text gives
                // false.
                if (tag.equalsIgnoreCase("RoomPin")) { setRoomPin(parser.nextText()); }
                else if (tag.equalsIgnoreCase("IsOccupied")) { setOccupied(Boolean.valueOf(parser.nextText())); }
                else if (tag.equalsIgnoreCase("RoomID")) { setRoomId(parser.nextText()); }
                else if (tag.equalsIgnoreCase("PortalAddress")) { setPortalAddress(parser.nextText()); }
                else if (tag.equalsIgnoreCase("ServiceEndpoint")) { setServiceEndpoint(parser.nextText()); }
                else if (tag.equalsIgnoreCase("ServiceNamespace")) { setServiceNamespace(parser.nextText()); }
            }
            eventType = parser.next();
        }
    }


    // <editor-fold defaultstate="collapsed" desc="IParcelable">
    @Override
    public int describeContents () { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is written as one byte; the Parcel constructor reads that byte and the five
        // strings in exactly this order, so a new field must go into both at the same position.
        dest.writeByte((byte)(occupied ? 1 : 0));
        dest.writeString(portalAddress);
        dest.writeString(roomId);
        dest.writeString(roomPin);
        dest.writeString(serviceEndpoint);
        dest.writeString(serviceNamespace);
    }

    public VideoRoom(Parcel in) {
        occupied = in.readByte() != 0;
        portalAddress = in.readString();
        roomId = in.readString();
        roomPin = in.readString();
        serviceEndpoint = in.readString();
        serviceNamespace = in.readString();
    }

    public static final Parcelable.Creator<VideoRoom> CREATOR = new Parcelable.Creator<VideoRoom>() {
        public VideoRoom createFromParcel(Parcel in) { return new VideoRoom(in); }
        public VideoRoom[] newArray(int size) { return new VideoRoom[size]; }
    };
    // </editor-fold>
}
