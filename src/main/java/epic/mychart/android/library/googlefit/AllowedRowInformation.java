package epic.mychart.android.library.googlefit;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.trackmyhealth.FlowsheetDataType;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.TextUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Contains data for one row from an allowed rows list for a
 * linked Google device.
 */
public class AllowedRowInformation implements IParcelable
{
    /**
     * Starts as UNKNOWN so a row with no type tag, or an unparsable one, still has a data type.
     */
    private FlowsheetDataType _dataType = FlowsheetDataType.UNKNOWN;
    /**
     * Empty rather than null when no unit tag is read; a parcel can still set it to null if null
     * was written.
     */
    private String _unit = "";

    /**
     * Gets the type of this data row.
     *
     * @return  The data type.
     */
    public FlowsheetDataType getDataType() { return _dataType; }

    /**
     * Gets the unit stored data values are recorded in.
     *
     * @return  The recording stored unit.
     */
    public String getUnit() { return _unit; }

    /**
     * Loads data from xml.
     * @param xpp   The XmlPullParser that is currently parsing the xml.
     * @param tag   The tag to stop loading data at.
     * @throws IOException
     * @throws XmlPullParserException
     */
    @Override
    public void parse(@NonNull XmlPullParser xpp, @NonNull String tag) throws IOException, XmlPullParserException
    {
        int xmlEventType;
        do
        {
            xmlEventType = xpp.next();

            if (xmlEventType == XmlPullParser.START_TAG)
            {
                // Tag names are lowercased, so the case labels below must stay lowercase and
                // matching ignores case.
                String xmlTagName = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(xpp));

                switch (xmlTagName)
                {
                    case "unit":
                        // nextText consumes the element's text and its end tag, so the loop
                        // resumes after this element.
                        _unit = xpp.nextText();
                        break;
                    case "type":
                        try
                        {
                            // The parsed integer is mapped through toDataType; unknown values
                            // depend on that mapping.
                            _dataType = FlowsheetDataType.toDataType(Integer.parseInt(xpp.nextText()));
                        }
                        catch (NumberFormatException e)
                        {
                            // An unparsable type value leaves the current data type unchanged.
                        }
                        break;
                }
            }
        } while (XmlUtils.shouldContinue(xpp, xmlEventType, tag));
    }

    /**
     * Creates an instance from the data in a parcel.
     * @param container The parcel to read the data from.
     */
    public AllowedRowInformation(@NonNull Parcel container)
    {
        // The reads must follow the same order as writeToParcel: type value first, then unit.
        _dataType = FlowsheetDataType.toDataType(container.readInt());
        _unit = container.readString();
    }

    public AllowedRowInformation() {}

    /**
     * Describes the special objects contained in this parcelable.
     * @return Always 0.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes the data in this object to a parcel.
     * @param container The parcel to write data to.
     * @param i The flags that specify extra information if necessary.
     */
    @Override
    public void writeToParcel(@NonNull Parcel container, int i)
    {
        // The write order here is the parcel format the Parcel constructor reads back.
        container.writeInt(_dataType.getValue());
        container.writeString(_unit);
    }

    /**
     * The interface that must be implemented and provided as a public CREATOR field that generates instances of the
     * Parcelable class from a {@link Parcel}.
     */
    public static final Parcelable.Creator<AllowedRowInformation> CREATOR = new Parcelable.Creator<AllowedRowInformation>()
    {
        @Override
        public AllowedRowInformation createFromParcel(Parcel source)
        {
            return new AllowedRowInformation(source);
        }

        @Override
        public AllowedRowInformation[] newArray(int size)
        {
            return new AllowedRowInformation[size];
        }
    };
}
