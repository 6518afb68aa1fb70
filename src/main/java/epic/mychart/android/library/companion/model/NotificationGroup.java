/*
 * Holds one numbered group of tasks with a title, an abbreviation and two times, and fills it
 * either from XML through parseXml or from a Parcel. parseXml walks the child elements, converts
 * their text to numbers and ISO 8601 dates, and hands the nested Tasks element to
 * XmlUtils.parseList to build Task objects. writeToParcel and the Parcel constructor move the same
 * six fields in one fixed order, with the task list carried as a typed list through Task.CREATOR.
 * Equality is decided by the group number alone.
 */
package epic.mychart.android.library.companion.model;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.companion.utilities.ParcelDateHelper;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.TextUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This represents a notification group.
 */
public class NotificationGroup implements IParcelable {
    /**
     * This represents a time of the day.
     */
    public enum TimeOfDay {
        /**
         * Each constant carries a numeric code, 1 through 7 in sequence and 99 for OTHER, which
         * getValue returns.
         */
        MORNING(1L),
        MIDDAY(2L),
        AFTERNOON(3L),
        EVENING(4L),
        BEDTIME(5L),
        AS_NEEDED(6L),
        ANYTIME(7L),
        OTHER(99L);

        private final long mValue;

        TimeOfDay(long value) {
            mValue = value;
        }

        public long getValue() {
            return mValue;
        }
    }
    private long mNumber;
    private String mTitle;
    private String mAbbreviation;
    private Date mPersonalizedTime;
    private Date mDefaultTime;
    /**
     * Starts as an empty list so getTasks gives an empty list rather than null when no Tasks
     * element was parsed, and so the Parcel constructor has a list to fill.
     */
    private List<Task> mTasks = new ArrayList<>();

    /**
     * Standard constructor.
     */
    public NotificationGroup() {

    }

    /**
     * Parcel constructor.
     *
     * @param in The parcel to read from.
     */
    public NotificationGroup(Parcel in) {
        // Fields are read in the exact order writeToParcel writes them; moving any read or write
        // on one side alone would shift every later field onto the wrong value.
        mNumber = in.readLong();
        mTitle = in.readString();
        mAbbreviation = in.readString();

        mPersonalizedTime = ParcelDateHelper.readDate(in);
        mDefaultTime = ParcelDateHelper.readDate(in);

        // readTypedList fills the list created by the field initializer, rebuilding each Task
        // through Task.CREATOR.
        in.readTypedList(mTasks, Task.CREATOR);
    }

    /**
     * Implementation of {@link IParcelable#writeToParcel(Parcel, int)}.
     *
     * @param dest The {@link Parcel} to write to.
     * @param flags Additional flags for writing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mNumber);
        dest.writeString(this.mTitle);
        dest.writeString(this.mAbbreviation);
        ParcelDateHelper.writeDate(dest, mPersonalizedTime);
        ParcelDateHelper.writeDate(dest, mDefaultTime);
        dest.writeTypedList(mTasks);
    }

    /**
     * Implementation of {@link Parcelable.Creator}.
     */
    public static final Parcelable.Creator<NotificationGroup> CREATOR = new Parcelable.Creator<NotificationGroup>() {
        public NotificationGroup createFromParcel(Parcel in) {
            return new NotificationGroup(in);
        }

        public NotificationGroup[] newArray(int size) {
            return new NotificationGroup[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parses the notification group from XML.
     *
     * @param parser The {@link XmlPullParser} to read from.
     * @param parent_tag The tag that encloses the notification group.
     * @throws IOException
     * @throws XmlPullParserException
     */
    @Override
    public void parseXml(XmlPullParser parser, String parent_tag) throws IOException, XmlPullParserException {
        int event = parser.next();

        // Each start tag is matched by its exact, case-sensitive local name; tags with no matching
        // branch are passed over as the loop advances.
        while (XmlUtils.shouldContinue(parser, event, parent_tag)) {
            if (event == XmlPullParser.START_TAG)
            {
                String name = XmlUtils.currentLocalName(parser);

                if (name.equals("Number"))
                {
                    // The text is parsed as a long, with 0L passed to TextUtil.parseLongOrDefault
                    // as the fallback.
                    setNumber(TextUtil.parseLongOrDefault(parser.nextText(), 0L));
                }
                else if (name.equals("Title"))
                {
                    setTitle(parser.nextText());
                }
                else if (name.equals("Abbreviation"))
                {
                    setAbbreviation(parser.nextText());
                }
                else if (name.equals("PersonalizedTime"))
                {
                    // Both time elements are read as ISO 8601 text through DateUtil.
                    setPersonalizedTime(DateUtil.parseDate(parser.nextText(), DateUtil.DateFormat.ISO_8601));
                }
                else if (name.equals("DefaultTime"))
                {
                    setDefaultTime(DateUtil.parseDate(parser.nextText(), DateUtil.DateFormat.ISO_8601));
                }
                else if (name.equals("Tasks"))
                {
                    // parseList reads each Task element up to the closing Tasks tag, and its items
                    // replace the current list as a whole.
                    setTasks(XmlUtils.parseList(parser, "Task", "Tasks", Task.class).getItems());
                }
            }

            // After nextText the parser rests on that element's end tag, so this call moves on to
            // the next sibling event.
            event = parser.next();
        }
    }

    /**
     * Implementation of {@link Object#equals(Object)}.
     *
     * @param obj The object to compare to this one.
     * @return True if the objects are equal, and false if they are not.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof NotificationGroup)) {
            return false;
        }

        NotificationGroup ng = (NotificationGroup)obj;

        // Only the number is compared, so two groups with the same number but different titles,
        // times or tasks count as equal.
        return this.getNumber() == ng.getNumber();
    }

    public long getNumber() {
        return mNumber;
    }
    public void setNumber(long number) {
        mNumber = number;
    }

    public String getTitle() {
        return mTitle;
    }
    public void setTitle(String title) {
        mTitle = title;
    }

    public void setAbbreviation(String abbreviation) {
        mAbbreviation = abbreviation;
    }

    public Date getPersonalizedTime() {
        return mPersonalizedTime;
    }
    public void setPersonalizedTime(Date time) {
        mPersonalizedTime = time;
    }

    public Date getDefaultTime() {
        return mDefaultTime;
    }
    public void setDefaultTime(Date time) {
        mDefaultTime = time;
    }

    public List<Task> getTasks() {
        return mTasks;
    }
    public void setTasks(List<Task> tasks) {
        mTasks = tasks;
    }
}
