/*
 * Holds a video call error as an id and a description, filled either from an XML element by
 * parseXml or from a Parcel. Numeric codes from both sources go through VideoErrorID.getEnum, so
 * any code it does not map becomes Undefined. writeToParcel writes the description and then the
 * id's numeric value, and the Parcel constructor reads them back in that same order.
 */
package epic.mychart.android.library.telemedicine;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Describes an error that occurred during a video call.
 */
public class VideoError implements IParcelable {

    /**
     * Enumeration for video call error IDs.
     */
    public enum VideoErrorID {
        /**
         * Undefined (-1) is the fallback for every code that getEnum does not recognize.
         */
        Undefined(-1),
        UnknownError(0),
        TelemedError(1),
        DeviceNotFound(2),
        SetConnectionStatusError(3),
        RoomError(4),
        MemberError(5),
        StreamStatusError(6),
        PatientAlreadyConnected(7),
        AppointmentNotAvailableToJoin(8),
        VideoHangupError(9);

        /**
         * Text that is not an integer, including null, gives Undefined instead of throwing.
         */
        public static VideoErrorID getEnum(String val) {
            try {
                return getEnum(Integer.valueOf(val));
            } catch (NumberFormatException e) {
                return Undefined;
            }
        }

        /**
         * Codes outside 0 to 9, such as -1 or 42, give Undefined. Because 3 also gives Undefined,
         * a SetConnectionStatusError written to a Parcel as 3 is read back as Undefined.
         */
        public static VideoErrorID getEnum(int val) {
            switch (val) {
                case 0:
                    return UnknownError;
                case 1:
                    return TelemedError;
                case 2:
                    return DeviceNotFound;
                case 3:
                    return Undefined; // SetConnectionStatusError is not mapped
                case 4:
                    return RoomError;
                case 5:
                    return MemberError;
                case 6:
                    return StreamStatusError;
                case 7:
                    return PatientAlreadyConnected;
                case 8:
                    return AppointmentNotAvailableToJoin;
                case 9:
                    return VideoHangupError;
                default:
                    return Undefined;
            }
        }

        /**
         * This number is what writeToParcel stores and what getEnum later turns back into a
         * constant.
         */
        private int value;
        VideoErrorID(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * These defaults remain when the XML has no errorid or errordescription element.
     */
    private VideoErrorID errorId = VideoErrorID.Undefined;
    private String description = "";

    /**
     * Constructor.
     */
    public VideoError() {
        //Default constructor
    }

    /**
     * Parses a VideoError from XML.
     *
     * @param parser The XMLPullParser to parse the data.
     * @param startTag The start tag of this object.
     * @throws IOException
     * @throws XmlPullParserException
     */
    @Override
    @SuppressWarnings("QuestionableName")
    public void parseXml(XmlPullParser parser, String startTag) throws IOException, XmlPullParserException {
        // Steps past the start tag and reads until XmlUtils.shouldContinue reports the end of
        // startTag; tag names are matched ignoring case.
        int event = parser.next();
        while (XmlUtils.shouldContinue(parser, event, startTag)) {
            if (event == XmlPullParser.START_TAG) {
                String currentTag = XmlUtils.currentLocalName(parser);
                if (currentTag.equalsIgnoreCase("errordescription")) {
                    setDescription(parser.nextText());
                } else if (currentTag.equalsIgnoreCase("errorid")) {
                    // Unlike getEnum(String), Integer.valueOf here throws NumberFormatException
                    // out of parseXml when the text is not numeric.
                    setErrorIdFromCode(Integer.valueOf(parser.nextText()));
                }
            }
            event = parser.next();
        }
    }

    public static final Parcelable.Creator<VideoError> CREATOR = new Parcelable.Creator<VideoError>() {
        @Override
        public VideoError createFromParcel(Parcel in) {
            return new VideoError(in);
        }

        @Override
        public VideoError[] newArray(int size) {
            return new VideoError[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in VideoError(Parcel): description first, then the id
        // value.
        dest.writeString(description);
        dest.writeInt(errorId.getValue());
    }

    public VideoError(Parcel in) {
        description = in.readString();
        errorId = VideoErrorID.getEnum(in.readInt());
    }

    /**
     * Routing through getEnum means codes it does not map, such as 3, are stored as Undefined.
     */
    public void setErrorIdFromCode(int errorCode) {
        setErrorId(VideoErrorID.getEnum(errorCode));
    }

    public void setErrorId(VideoErrorID errorID) {
        errorId = errorID;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
