/*
 * Carries the result of a video start request: a visit key, a status, a nested VideoError, whether
 * the visit can be joined and the reason it cannot. parseXml fills the fields from child elements
 * of the root tag, hands the error element to VideoError's own parser, and turns numeric text into
 * enums through getEnum. writeToParcel writes the fields in a fixed order that the Parcel
 * constructor reads back, with each enum stored as its int code.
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
 * A class for the response after calling InitVideo.
 */
public class InitVideoResponse implements IParcelable {
    /**
     * Each reason has an int code, and codes not listed map to UNDEFINED.
     */
    public enum TelemedicineCannotJoinReason {
        NONE(0),
        OUTSIDE_WINDOW(1),
        ECHECK_IN_INCOMPLETE(2),
        CONFERENCE_FULL(3),
        HAS_DENY_JOINING_VISIT_SECURITY_POINT(4),
        RULE_PREVENTING_JOINING_VIDEO_VISIT(5),
        UNDEFINED(-1); // Backup value

        private int value;

        /**
         * Text that is not an integer, such as "abc", gives UNDEFINED; "3" gives CONFERENCE_FULL.
         */
        public static TelemedicineCannotJoinReason getEnum(String value) {
            try {
                return getEnum(Integer.valueOf(value));
            } catch (NumberFormatException ex) {
                return UNDEFINED;
            }
        }

        /**
         * Linear search over values(). A code such as 9 matches nothing and returns UNDEFINED, and
         * -1 returns UNDEFINED because that is its own code.
         */
        public static TelemedicineCannotJoinReason getEnum(int value) {
            for (TelemedicineCannotJoinReason v : values()) {
                if (v.getValue() == value)
                    return v;
            }
            return UNDEFINED;
        }

        TelemedicineCannotJoinReason(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public enum Status {
        Undefined(-1),
        Unsuccessful(0),
        Successful(1);

        private int value;

        /**
         * Same fallback as the reason enum: non-numeric text gives Undefined.
         */
        public static Status getEnum(String value) {
            try {
                return getEnum(Integer.valueOf(value));
            } catch (NumberFormatException ex) {
                return Undefined;
            }
        }

        /**
         * Only 0 and 1 are recognised; any other code, including -1, maps to Undefined.
         */
        public static Status getEnum(int value) {
            switch (value) {
                case 0:
                    return Unsuccessful;
                case 1:
                    return Successful;
                default:
                    return Undefined;
            }
        }

        Status(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private String videoVisitKey;
    /**
     * Starts as Undefined so writeToParcel has a code to write before a Status element is parsed.
     */
    private Status status = Status.Undefined;
    /**
     * Final, so it is assigned once in each constructor and later filled in place by parseXml.
     */
    private final VideoError error;
    /**
     * These defaults hold when the response has no CanJoinVideoVisit or CannotJoinReason element.
     */
    private boolean canJoinVideoVisit = false;
    private TelemedicineCannotJoinReason cannotJoinReason = TelemedicineCannotJoinReason.UNDEFINED;

    public InitVideoResponse() {
        super();
        // The key starts as an empty string rather than null.
        this.videoVisitKey = "";
        this.error = new VideoError();
    }

    @Override
    public void parseXml(XmlPullParser xpp, String rootTag) throws IOException, XmlPullParserException {
        for (int eventType = xpp.next(); XmlUtils.shouldContinue(xpp, eventType, rootTag); eventType = xpp.next()) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String localName = XmlUtils.currentLocalName(xpp);
                    if (localName.equalsIgnoreCase("VideoVisitKey")) {
                        setVideoVisitKey(xpp.nextText());
                    } else if (localName.equalsIgnoreCase("Status")) {
                        setStatus(Status.getEnum(xpp.nextText()));
                    } else if (localName.equalsIgnoreCase("error")) {
                        // Handed to VideoError with its own tag name as root tag, the same pattern
                        // this method follows for its own root.
                        error.parseXml(xpp, localName);
                    } else if (localName.equalsIgnoreCase("CanJoinVideoVisit")) {
                        // parseBoolean gives false for any text other than true, in any case.
                        setCanJoinVideoVisit(Boolean.parseBoolean(xpp.nextText()));
                    } else if (localName.equalsIgnoreCase("CannotJoinReason")) {
                        setCannotJoinReason(TelemedicineCannotJoinReason.getEnum(xpp.nextText()));
                    }
                    break;
                default:
                    //do nothing for event types we don't care about
                    break;
            }
        }
    }

    public static final Parcelable.Creator<InitVideoResponse> CREATOR = new Parcelable.Creator<InitVideoResponse>() {
        @Override
        public InitVideoResponse createFromParcel(Parcel in) {
            return new InitVideoResponse(in);
        }

        @Override
        public InitVideoResponse[] newArray(int size) {
            return new InitVideoResponse[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes: key, status code, error, one-element
     * boolean array, reason code. Changing either side alone misreads every later field.
     */
    public InitVideoResponse(Parcel in) {
        this.videoVisitKey = in.readString();
        // Codes go back through getEnum, so a written -1 comes back as Undefined.
        this.status = Status.getEnum(in.readInt());
        error = in.readParcelable(VideoError.class.getClassLoader());
        boolean[] arr = new boolean[1];
        in.readBooleanArray(arr);
        this.canJoinVideoVisit = arr[0];
        this.cannotJoinReason = TelemedicineCannotJoinReason.getEnum(in.readInt());
    }

    public void setVideoVisitKey(String videoVisitKey) {
        this.videoVisitKey = videoVisitKey;
    }

    private void setCanJoinVideoVisit(Boolean canJoinVideoVisit) {
        this.canJoinVideoVisit = canJoinVideoVisit;
    }

    private void setCannotJoinReason(TelemedicineCannotJoinReason cannotJoinReason) {
        this.cannotJoinReason = cannotJoinReason;
    }

    public String getVideoVisitKey() {
        return videoVisitKey;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.videoVisitKey);
        // Enums are written as their int codes rather than ordinals, so reordering the constants
        // does not change what is stored.
        dest.writeInt(status.getValue());
        dest.writeParcelable(this.error, flags);
        boolean[] arr = new boolean[1];
        arr[0] = this.canJoinVideoVisit;
        dest.writeBooleanArray(arr);
        dest.writeInt(this.cannotJoinReason.getValue());
    }
}
