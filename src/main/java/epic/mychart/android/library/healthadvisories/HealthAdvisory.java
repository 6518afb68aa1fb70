/*
 * Models one health advisory, filled either from server XML by parseXml or from a Parcel.
 * writeToParcel writes it back in the same field order the Parcel constructor reads. Its status is
 * derived lazily from the raw status code, and a pending update in updateInfo overrides it; that
 * status decides isActionable. Priority comes from PriorityKey and orders advisories through
 * compareTo, with missing priorities moved behind the ones that are set.
 */
package epic.mychart.android.library.healthadvisories;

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
 * A model for thinking about the list of health advisories available to a given patient
 */
public class HealthAdvisory implements IParcelable, Comparable<HealthAdvisory> {
    private String topicId;
    private String name;

    private Date lastDoneDate;
    private Date postponedDate;
    private Date dueDate;

    private String statusCode;
    private HealthAdvisory.Status status;
    private String statusText;

    private String dueDateOverride;
    private HealthAdvisoryUpdateInfo updateInfo;
    private int priority;

    public HealthAdvisory() {}

    /**
     * Reads a date written by writeToParcel, where -1 stands for a null date.
     */
    private Date readDate(Parcel parcel) {
        long time = parcel.readLong();

        return (time != -1) ? new Date(time) : null;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other misreads every later field. The cached status is not parceled and is computed
     * again from statusCode on first use.
     */
    public HealthAdvisory(Parcel parcel) {
        topicId = parcel.readString();
        name = parcel.readString();
        lastDoneDate = readDate(parcel);
        postponedDate = readDate(parcel);
        dueDate = readDate(parcel);
        statusCode = parcel.readString();
        statusText = parcel.readString();
        dueDateOverride = parcel.readString();
        priority = parcel.readInt();
        updateInfo = (HealthAdvisoryUpdateInfo) parcel.readParcelable(HealthAdvisoryUpdateInfo.class.getClassLoader());
    }

    public void setUpdateInfo(HealthAdvisoryUpdateInfo info) {
        updateInfo = info ;
    }

    @Override
    public void parseXml(XmlPullParser pullParser, String endTag) throws IOException, XmlPullParserException {
        // Reads events until the END_TAG whose local name matches endTag, ignoring case. Child tag
        // names are matched case-sensitively, and unknown ones are skipped.
        int eventType = pullParser.next();

        String localTag = XmlUtils.currentLocalName(pullParser);

        while (!(eventType == XmlPullParser.END_TAG && localTag.equalsIgnoreCase(endTag))) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    switch (localTag) {
                        case "TopicId":
                            topicId = pullParser.nextText();
                            break;
                        case "Name":
                            name = pullParser.nextText();
                            break;
                        case "LastDoneDate":
                            lastDoneDate = DateUtil.parseDate(pullParser.nextText(), DateUtil.DateFormatType.SERVER_DATE);
                            break;
                        case "PostponedDate":
                            postponedDate = DateUtil.parseDate(pullParser.nextText(), DateUtil.DateFormatType.SERVER_DATE);
                            break;
                        case "DueDate":
                            dueDate = DateUtil.parseDate(pullParser.nextText(), DateUtil.DateFormatType.SERVER_DATE);
                            break;
                        case "Status":
                            statusCode = pullParser.nextText();
                            break;
                        case "StatusText":
                            statusText = pullParser.nextText();
                            break;
                        case "DueDateOverride":
                            dueDateOverride = pullParser.nextText();
                            break;
                        case "UpdateInformation":
                            // The nested element is handed to HealthAdvisoryUpdateInfo, with
                            // UpdateInformation as its end tag.
                            HealthAdvisoryUpdateInfo info = new HealthAdvisoryUpdateInfo();
                            info.parseXml(pullParser, "UpdateInformation");
                            setUpdateInfo(info);
                            break;
                        case "PriorityKey":
                            // A non-numeric PriorityKey is ignored, which leaves priority at 0 so
                            // it is treated as missing below.
                            try {
                                priority = Integer.parseInt(pullParser.nextText());
                            } catch (NumberFormatException e) { /* no op */ }
                            break;
                    }
                    break;
            }

            eventType = pullParser.next();
            localTag = XmlUtils.currentLocalName(pullParser);
        }

        // A missing or zero priority becomes Integer.MAX_VALUE, so such advisories sort after the
        // prioritized ones.
        if (priority == 0) {
            priority = Integer.MAX_VALUE;
        }
    }

    /**
     * Ascending by priority: priorities 3 and 7 give 3 - 7 = -4, so the priority 3 advisory comes
     * first.
     */
    public int compareTo(HealthAdvisory other) {
        return this.priority - other.priority;
    }


    /**
     * Pending is never produced from statusCode; getStatus returns it only for a pending update.
     */
    public enum Status {
        Unknown,
        Overdue,
        Due,
        DueSoon,
        Postponed,
        NotDue,
        Addressed,
        Completed,
        AgedOut,
        Excluded,
        Pending
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public String getDueDateOverride() {
        return dueDateOverride;
    }

    public Date getLastDoneDate() {
        return lastDoneDate;
    }

    public String getName() {
        return name;
    }

    public Date getPostponedDate() {
        return postponedDate;
    }

    public Status getStatus() {
        // A pending update is checked on every call and never cached, so the advisory reads
        // Pending only while updateInfo reports it, whatever its statusCode.
        if (updateInfo != null && updateInfo.getUpdatePending()) {
            return Status.Pending;
        }

        // The status derived from the code is computed once and then cached; for example,
        // 300_DUESOON maps to DueSoon, and any code not listed maps to Unknown.
        if (status == null) {
            switch (statusCode) {
                case "100_OVERDUE":
                    status = Status.Overdue;
                    break;
                case "200_DUE":
                    status = Status.Due;
                    break;
                case "300_DUESOON":
                    status = Status.DueSoon;
                    break;
                case "400_POSTPONED":
                    status = Status.Postponed;
                    break;
                case "500_NOTDUE":
                    status = Status.NotDue;
                    break;
                case "600_ADDRESSED":
                    status = Status.Addressed;
                    break;
                case "700_SATISFIED":
                    status = Status.Completed;
                    break;
                case "800_AGED_OUT":
                    status = Status.AgedOut;
                    break;
                case "900_EXCLUDED":
                    status = Status.Excluded;
                    break;
                default:
                    status = Status.Unknown;
                    break;
            }
        }

        return status;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getTopicId() {
        return topicId;
    }

    public HealthAdvisoryUpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    /**
     * Only Overdue, Due, DueSoon and Postponed are actionable; a pending update makes getStatus
     * return Pending, so the advisory is then not actionable.
     */
    public boolean isActionable() {
        switch (getStatus()) {
            case Overdue:
            case Due:
            case DueSoon:
            case Postponed:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(topicId);
        parcel.writeString(name);
        // Null dates are written as -1, which readDate turns back into null.
        parcel.writeLong(lastDoneDate != null ? lastDoneDate.getTime() : -1);
        parcel.writeLong(postponedDate != null ? postponedDate.getTime() : -1);
        parcel.writeLong(dueDate != null ? dueDate.getTime() : -1);
        parcel.writeString(statusCode);
        parcel.writeString(statusText);
        parcel.writeString(dueDateOverride);
        parcel.writeInt(priority);
        parcel.writeParcelable(updateInfo, flags);
    }

    public static final Parcelable.Creator<HealthAdvisory> CREATOR = new Parcelable.Creator<HealthAdvisory>() {
        @Override
        public HealthAdvisory createFromParcel(Parcel parcel) {
            return new HealthAdvisory(parcel);
        }

        @Override
        public HealthAdvisory[] newArray(int size) {
            return new HealthAdvisory[size];
        }
    };
}
