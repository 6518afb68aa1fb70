package epic.mychart.android.library.companion.model;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This represents an education point of a task.
 */
public class EducationPoint implements IParcelable {
    /**
     * This represents the status of the {@link EducationPoint}.
     */
    public enum Status {
        /**
         * Numeric codes match the values read from a parcel or a parsed category; the odd codes 1
         * and 3 have no constant here.
         */
        GENERIC(0L),
        UNDERSTAND(2L),
        QUESTIONS(4L);

        private final long mValue;

        Status(long value) {
            mValue = value;
        }

        public long getValue() {
            return mValue;
        }

        /**
         * Any code without a matching constant, such as 1 or 7, maps to GENERIC, so an unknown
         * value never throws.
         */
        public static Status fromValue(long value) {
            Status status = GENERIC;

            for (Status s : Status.values()) {
                if (s.getValue() == value) {
                    status = s;
                    break;
                }
            }

            return status;
        }
    }

    private String mPointId;
    /**
     * Defaults to GENERIC so writeToParcel can always call getValue, even before a status is
     * parsed or set.
     */
    private Status mStatus = Status.GENERIC;

    /**
     * Standard constructor.
     */
    public EducationPoint() {

    }

    /**
     * Parcel constructor.
     *
     * @param in The parcel to read from.
     */
    public EducationPoint(Parcel in) {
        // Read order must match writeToParcel: the ID string first, then the status code as a
        // long.
        mPointId = in.readString();
        mStatus = Status.fromValue(in.readLong());
    }

    /**
     * Parses the education point from XML.
     *
     * @param parser The {@link XmlPullParser} to read from.
     * @param parentTag The tag that encloses the education point.
     * @throws IOException
     * @throws XmlPullParserException
     */
    @Override
    public void parseXml(XmlPullParser parser, String parentTag) throws IOException, XmlPullParserException {
        // Step past the start tag of parentTag; the loop then runs until the matching end tag
        // closes the element.
        int event = parser.next();

        while (XmlUtils.shouldContinue(parser, event, parentTag)) {
            if (event == XmlPullParser.START_TAG) {
                String name = XmlUtils.currentLocalName(parser);

                // Tag names here match regardless of case, unlike NotificationGroup, which needs
                // exact case.
                if (name.equalsIgnoreCase("EducationPointID")) {
                    setPointId(parser.nextText());
                }
                else if (name.equalsIgnoreCase("EducationPointStatus")) {
                    Category category = new Category();
                    // The enclosing tag is passed in lower camel case; the category parser relies
                    // on XmlUtils.shouldContinue to match it against "EducationPointStatus".
                    category.parseXml(parser, "educationPointStatus");
                    setStatusFromCategory(category);
                }
            }

            event = parser.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire format the Parcel constructor reads back; change both
        // together.
        dest.writeString(mPointId);
        dest.writeLong(mStatus.getValue());
    }

    public static final Parcelable.Creator<EducationPoint> CREATOR = new Parcelable.Creator<EducationPoint>() {
        public EducationPoint createFromParcel(Parcel in) {
            return new EducationPoint(in);
        }

        public EducationPoint[] newArray(int size) {
            return new EducationPoint[size];
        }
    };

    public String getPointId() {
        return mPointId;
    }
    public void setPointId(String pointId) {
        mPointId = pointId;
    }

    public Status getStatus() {
        return mStatus;
    }

    /**
     * An unrecognised category value leaves the status as GENERIC rather than failing.
     */
    public void setStatusFromCategory(Category category) {
        mStatus = Status.fromValue(category.getValue());
    }
}
