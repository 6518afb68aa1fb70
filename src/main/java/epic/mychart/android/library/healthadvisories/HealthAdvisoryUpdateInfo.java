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
 * Stores additional values needed for certain functions that are not already
 * present in Health Advisory or related fields in this class.
 */
public class HealthAdvisoryUpdateInfo implements IParcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeBooleanArray(new boolean[] { canMarkComplete, updatePending });

        // A null date is written as -1 and readDate turns -1 back into null. Because of this, a
        // real date exactly one millisecond before the epoch would also come back as null.
        parcel.writeLong(earliestCompletionDate == null ? -1 : earliestCompletionDate.getTime());
        parcel.writeLong(enteredDate == null ? -1 : enteredDate.getTime());
    }

    // region Public Properties
    /**
     * Flag, if "true", that the health advisory can be user-selected "Complete".
     */
    private boolean canMarkComplete;
    public boolean getCanMarkComplete() {
        return canMarkComplete;
    }

    private Date earliestCompletionDate;
    private Date enteredDate; // If a pending edit is present, this is the (future) date that the advisory will go into effect
    public Date getEnteredDate() {
        return enteredDate;
    }

    private boolean updatePending; // Flag, if "true", that this advisory will be updated in the future.
    public boolean getUpdatePending() {
        return updatePending;
    }
    // endregion

    // region Constructors
    public HealthAdvisoryUpdateInfo() {}

    // Constructor to use when re-constructing object from a parcel
    public HealthAdvisoryUpdateInfo(Parcel in) {
        // The array size must match the two booleans writeToParcel writes.
        boolean[] boolArray = new boolean[2];
        in.readBooleanArray(boolArray);
        canMarkComplete = boolArray[0];
        earliestCompletionDate = readDate(in);
        enteredDate = readDate(in);
        updatePending = boolArray[1];
    }
    // endregion

    // region Parcelable and XML dataset Parsers/Creators
    @Override
    public void parseXml(XmlPullParser parser, String endTag) throws IOException, XmlPullParserException {
        // Reads child elements until endTag. Unknown elements are skipped and missing ones keep
        // their defaults (false or null).
        int type = parser.next();
        while (XmlUtils.shouldContinue(parser, type, endTag)) {
            if (type == XmlPullParser.START_TAG) {
                String currentName = XmlUtils.currentLocalName(parser);
                switch (currentName) {
                    case "CanMarkAsComplete":
                        // Boolean.valueOf is true only for "true" in any letter case; any other
                        // text gives false.
                        canMarkComplete = Boolean.valueOf(parser.nextText());
                        break;
                    case "IsUpdatePending":
                        updatePending = Boolean.valueOf(parser.nextText());
                        break;
                    case "EarliestCompletionDateISO":
                        earliestCompletionDate = DateUtil.parseDate(parser.nextText(),DateUtil.DateFormatType.SERVER_DATE);
                        break;
                    case "EnteredDateISO":
                        enteredDate = DateUtil.parseDate(parser.nextText(),DateUtil.DateFormatType.SERVER_DATE);
                        break;
                }
            }
            type = parser.next();
        }
    }

    public static final Parcelable.Creator<HealthAdvisoryUpdateInfo> CREATOR = new Parcelable.Creator() {
        @Override
        public HealthAdvisoryUpdateInfo createFromParcel(Parcel parcel) {
            return new HealthAdvisoryUpdateInfo(parcel);
        }

        @Override
        public HealthAdvisoryUpdateInfo[] newArray(int size) {
            return new HealthAdvisoryUpdateInfo[size];
        }
    };

    private Date readDate(Parcel in) {
        long temp = in.readLong();
        return temp != -1 ? new Date(temp) : null;
    }
    // endregion
}
