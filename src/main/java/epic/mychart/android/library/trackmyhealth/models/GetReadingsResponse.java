/*
 * Holds the parsed result of a request for flowsheet readings: status, whether more data remains,
 * the readings, two string lists of dates and instants, and an optional next end instant. parseXml
 * fills these as matching child elements of tagName appear, and the public getters expose the
 * flags, readings and end instant afterwards. For Parcel transport the fields are written and read
 * in one fixed order: dates, the two flags, instants, the end instant as a long, then readings.
 */
package epic.mychart.android.library.trackmyhealth.models;

import android.os.Parcel;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A response object holding parsed flowsheet readings.
 */
public class GetReadingsResponse implements IParcelable {
    private boolean success;
    private boolean hasMoreData;
    /**
     * Fixed reference whose contents setReadings replaces; getReadings hands out this live list.
     */
    private final List<FlowsheetReading> readings;
    private final List<String> dates = new ArrayList<>();
    private final List<String> instants = new ArrayList<>();
    /**
     * Stays null unless the XML has a non-blank NextEndInstant element.
     */
    private Date nextEndInstant;

    public GetReadingsResponse() {
        readings = new ArrayList<>();
    }

    @Override
    public void parseXml(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
        // Each pass reads one event; START_TAG events are routed by their lowercased local name,
        // so tag matching ignores case, and the loop ends once XmlUtils.shouldContinue returns
        // false for tagName.
        while (true){
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG){
                String name = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(parser));
                switch (name) {
                    case "status":
                        setSuccess("SUCCESS".equalsIgnoreCase(parser.nextText()));
                        break;
                    case "hasmoredata":
                        // Boolean.parseBoolean yields true only for the text true in any letter
                        // case; anything else, including empty text, gives false.
                        setHasMoreData(Boolean.parseBoolean(parser.nextText()));
                        break;
                    case "instants":
                        XmlUtils.collectStrings(parser, eventType, instants, "Instants");
                        break;
                    case "dates":
                        XmlUtils.collectStrings(parser, eventType, dates, "Dates");
                        break;
                    case "nextendinstant":
                        String dateStr = parser.nextText();
                        // Blank or whitespace-only text leaves nextEndInstant unchanged instead of
                        // being handed to the date parser.
                        if (!StringUtils.isNullOrWhiteSpace(dateStr)) {
                            Date date = DateUtil.parseServerDate(dateStr);
                            setNextEndInstant(date);
                        }
                        break;
                    case "readings":
                        // Replaces any readings already held with the FlowsheetReading objects
                        // parsed from the Readings collection.
                        setReadings(XmlUtils.parseCollection(parser, "FlowsheetReading", "Readings", FlowsheetReading.class).getObjectList());
                        break;
                }
            }
            if (!XmlUtils.shouldContinue(parser, eventType, tagName)) {
                break;
            }
        }
    }

    private void setSuccess(boolean success) {
        this.success = success;
    }

    private void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    private void setReadings(List<FlowsheetReading> readings) {
        this.readings.clear();
        this.readings.addAll(readings);
    }

    public List<FlowsheetReading> getReadings() {
        return readings;
    }

    public boolean hasMoreData() {
        return hasMoreData;
    }

    public boolean isSuccess() {
        return success;
    }

    public Date getNextEndInstant() { return nextEndInstant; }

    private void setNextEndInstant(Date nextEndInstant) {
        this.nextEndInstant = nextEndInstant;
    }

    /**
     * Parcel constructor, used for deserializing this object.
     */
    public GetReadingsResponse(Parcel in) {
        readings = new LinkedList<>();

        // Reads must follow writeToParcel's order exactly: dates, flags, instants, end instant,
        // readings.
        in.readList(dates, String.class.getClassLoader());

        // Both flags share one two-element array: index 0 is success and index 1 is hasMoreData,
        // as packed in writeToParcel.
        boolean[] success = new boolean[2];
        in.readBooleanArray(success);
        this.success = success[0];
        this.hasMoreData = success[1];

        in.readList(instants, String.class.getClassLoader());

        // DateUtil reads -1 back as null, so a null value stays null after a Parcel round trip.
        nextEndInstant = DateUtil.dateFromMillis(in.readLong());

        in.readList(readings, FlowsheetReading.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract with the Parcel constructor; adding or moving a field means
        // changing both sides.
        dest.writeList(dates);
        dest.writeBooleanArray(new boolean[] { success, hasMoreData });
        dest.writeList(instants);
        // nextEndInstant may never have been set, for example when the XML had no NextEndInstant
        // or it was blank, so it goes through DateUtil, which writes -1 for null.
        dest.writeLong(DateUtil.toMillis(nextEndInstant));
        dest.writeList(readings);
    }

    public static final Creator<GetReadingsResponse> CREATOR =
            new Creator<GetReadingsResponse>() {
                @Override
                public GetReadingsResponse createFromParcel(Parcel in) {
                    return new GetReadingsResponse(in);
                }

                @Override
                public GetReadingsResponse[] newArray(int size) {
                    return new GetReadingsResponse[size];
                }
            };
}
