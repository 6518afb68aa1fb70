/*
 * Parses one page of flowsheet readings and carries it across Android parcels: hasMoreData and
 * success flags, an optional nextEndInstant, string lists of dates and instants, and a list of
 * FlowsheetReading. parseXml dispatches on lower-cased tag names until XmlUtils.shouldContinue
 * stops at the end of parentTag. Dates and instants are appended to their lists, while readings
 * replace the list's contents through replaceReadings. The Parcel constructor and writeToParcel
 * must stay in step field by field.
 */
package epic.mychart.android.library.trackmyhealth;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.customobjects.BundleBackedList;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.TextUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents the summary of a Flowsheet's readings.
 */
public class GetReadingsResponse implements IParcelable
{

    /**
     * Set through Boolean.valueOf, so only the text "true", ignoring case, makes it true.
     */
    private boolean hasMoreData;
    private boolean success;
    /**
     * Left null when the element is missing or blank; writeToParcel records whether it is set.
     */
    private Date nextEndInstant;
    /**
     * Both string lists are final and are only added to; a repeated Dates or Instants element
     * appends to what earlier ones collected.
     */
    private final List<String> dates = new ArrayList<>();
    private final List<String> instants = new ArrayList<>();
    /**
     * Holds an ArrayList when built empty and a LinkedList when read from a parcel; the reference
     * never changes, because replaceReadings refills it in place.
     */
    private final List<FlowsheetReading> readings;

    //region Accessors

    public Date getNextEndInstant()
    {
        return nextEndInstant;
    }

    public List<FlowsheetReading> getReadings()
    {
        // Returns the live list, so replaceReadings changes what earlier callers already hold.
        return readings;
    }

    private void setNextEndInstant(Date nextEndInstant)
    {
        this.nextEndInstant = nextEndInstant;
    }

    private void setSuccess(boolean success)
    {
        this.success = success;
    }

    private void setHasMoreData(boolean hasMoreData)
    {
        this.hasMoreData = hasMoreData;
    }

    //endregion

    //region Constructors
    public GetReadingsResponse()
    {
        readings = new ArrayList<>();
    }

    //region Parsing

    @Override
    public void parseXml(XmlPullParser pullParser, String parentTag) throws IOException, XmlPullParserException
    {
        int eventType;
        String tag;
        do
        {
            eventType = pullParser.next();

            if (eventType == XmlPullParser.START_TAG)
            {
                tag = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(pullParser));
                switch (tag)
                {
                    case "hasmoredata":
                        // Text such as "1" or "yes" yields false, because Boolean.valueOf accepts
                        // only "true".
                        setHasMoreData(Boolean.valueOf(pullParser.nextText()));
                        break;
                    case "nextendinstant":
                        String nextEndInstantStr = pullParser.nextText();
                        // Blank or whitespace-only text is skipped, leaving the previous value,
                        // which is null on a new instance.
                        if(!StringUtils.isNullOrWhiteSpace(nextEndInstantStr)) {
                            setNextEndInstant(DateUtil.parseDate(nextEndInstantStr));
                        }
                        break;
                    case "status":
                        String statusText = pullParser.nextText();
                        setSuccess("SUCCESS".equalsIgnoreCase(statusText));
                        break;
                    case "dates":
                        // The start event and the end tag name Dates are passed to collectStrings,
                        // which adds into the final dates list.
                        XmlUtils.collectStrings(pullParser, eventType, dates, "Dates");
                        break;
                    case "instants":
                        XmlUtils.collectStrings(pullParser, eventType, instants, "Instants");
                        break;
                    case "readings":
                        // The parsed items replace any earlier readings instead of adding to them,
                        // so if two Readings elements appear, the last one wins.
                        BundleBackedList<FlowsheetReading> fr = XmlUtils.parseList(pullParser, "FlowsheetReading", "Readings", FlowsheetReading.class);
                        replaceReadings(fr.getItems());
                        break;
                }
            }
        } while(XmlUtils.shouldContinue(pullParser, eventType, parentTag));
    }

    //endregion

    //region Parcelable

    public static final Parcelable.Creator<GetReadingsResponse> CREATOR = new Parcelable.Creator<GetReadingsResponse>()
    {

        @Override
        public GetReadingsResponse createFromParcel(Parcel in)
        {
            return new GetReadingsResponse(in);
        }

        @Override
        public GetReadingsResponse[] newArray(int size)
        {
            return new GetReadingsResponse[size];
        }
    };

    public GetReadingsResponse(Parcel in)
    {
        // Field order must match writeToParcel exactly: dates, the flag pair [success,
        // hasMoreData], instants, a presence flag then nextEndInstant as epoch milliseconds when
        // present, readings.
        readings = new LinkedList<>();
        // readList fills the already-created final list, so it must be read here in the same slot
        // writeToParcel used.
        in.readList(dates, String.class.getClassLoader());
        // Index 0 is success and index 1 is hasMoreData, matching the array order in
        // writeToParcel.
        boolean[] success = new boolean[2];
        in.readBooleanArray(success);
        this.success = success[0];
        this.hasMoreData = success[1];
        in.readList(instants, String.class.getClassLoader());
        // A Date is rebuilt only when one was written, so a null nextEndInstant stays null.
        nextEndInstant = in.readInt() != 0 ? new Date(in.readLong()) : null;
        in.readList(readings, FlowsheetReading.class.getClassLoader());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeList(dates);
        dest.writeBooleanArray(new boolean[]{success, hasMoreData});
        dest.writeList(instants);
        // Example: with a null nextEndInstant only the int 0 is written and no long follows; the
        // constructor reads 0 and skips readLong.
        dest.writeInt(nextEndInstant != null ? 1 : 0);
        if (nextEndInstant != null)
        {
            dest.writeLong(nextEndInstant.getTime());
        }
        // Written last, because the constructor reads it after the optional date.
        dest.writeList(readings);
    }

    //endregion

    //region Helper methods

    private void replaceReadings(List<FlowsheetReading> readings)
    {
        // Clears and refills the existing list rather than reassigning the field, so the field can
        // stay final and references from getReadings stay current.
        this.readings.clear();
        this.readings.addAll(readings);
    }

    public boolean isHasMoreData()
    {
        return hasMoreData;
    }

    public boolean isSuccess()
    {
        return success;
    }

    //endregion
}
