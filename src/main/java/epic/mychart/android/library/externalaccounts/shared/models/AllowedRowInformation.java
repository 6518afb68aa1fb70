package epic.mychart.android.library.externalaccounts.shared.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class contains information regarding a type of reading that the organization allows to be loaded.
 */
public class AllowedRowInformation implements IParcelable
{
    /**
     * Rebuilds from the parcel, reading type code then unit in the order writeToParcel writes
     * them.
     */
    public static final Parcelable.Creator<AllowedRowInformation> CREATOR = new Parcelable.Creator<AllowedRowInformation>()
    {
        public AllowedRowInformation createFromParcel(Parcel source)
        {
            return new AllowedRowInformation(source);
        }

        public AllowedRowInformation[] newArray(int size)
        {
            return new AllowedRowInformation[size];
        }
    };

    /**
     * The raw string as deserialized by Gson; typeCode is derived from it lazily in getTypeCode.
     */
    @SerializedName("Type")
    private String _typeString = "";
    /**
     * -1 means "not yet known or invalid"; Gson leaves it at -1 because it has no serialized name.
     */
    private int typeCode = -1;
    @SerializedName("Unit")
    private String _unit = "";

    /**
     * Creates an empty AllowedRowInformation object
     */
    public AllowedRowInformation()
    {
    }

    /**
     * Creates an AllowedRowInformation object with the given row type and unit
     *
     * @param type the type of Metric that should be loaded
     * @param unit the unit that values for this metric will be in.
     */
    public AllowedRowInformation(int type, String unit)
    {
        // Goes through setType so _typeString and typeCode stay consistent.
        setType(type);
        _unit = unit;
    }

    /**
     * Creates an AllowedRowInformation object from a parcel
     *
     * @param in the parcel to create the object from
     */
    public AllowedRowInformation(Parcel in)
    {
        // Must read in the same order writeToParcel writes: type code int, then unit string.
        setType(in.readInt());
        _unit = in.readString();
    }

    /**
     * Parse XML properties
     *
     * @param parentPullParser The parent XML parser
     * @param startTag         The XML tag from which to start parsing
     */
    @Override
    public void parseXml(XmlPullParser parentPullParser, String startTag) throws IOException, XmlPullParserException
    {
        boolean shouldContinue;
        do
        {
            // START, END_DOCUMENT, END_TAG, START_DOCUMENT, TEXT
            int eventType = parentPullParser.next();

            switch (eventType)
            {
                case XmlPullParser.START_TAG:
                    // Tag names are lower-cased with a fixed locale so matching does not vary by
                    // device locale.
                    String currentTag = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(parentPullParser));
                    switch (currentTag)
                    {
                        case "type":
                            setTypeFromString(parentPullParser.nextText());
                            break;
                        case "unit":
                            _unit = parentPullParser.nextText();
                            break;
                        default:
                            // Ignore unknown tags
                            break;
                    }
                    break;
                default:
                    break;
            }
            // Stops once the parser reaches the end tag matching startTag; unknown tags are
            // skipped meanwhile.
            shouldContinue = XmlUtils.shouldContinue(parentPullParser, eventType, startTag);
        }
        while (shouldContinue);
    }

    /**
     * Gets the integer type code for this row/metric, parsed from its string form when not yet known.
     */
    public int getTypeCode()
    {
        // Only tries to parse when no code is cached; an unparsable string leaves -1 and is
        // retried on every call.
        if (typeCode == -1)
        {
            if (!StringUtils.isNullOrWhiteSpace(_typeString))
            {
                try
                {
                    typeCode = Integer.parseInt(_typeString);
                }
                catch (NumberFormatException e)
                {
                    // A bad type string is only logged; the caller gets -1 rather than an
                    // exception.
                    Log.e("MyChartError", "Invalid AllowedRowInformation type string: " + _typeString);
                }
            }
        }
        return typeCode;
    }

    /**
     * Sets the type code for this row/metric from its string form
     */
    private void setTypeFromString(String type)
    {
        try
        {
            // typeCode is set before _typeString so a parse failure leaves neither field
            // half-updated.
            typeCode = Integer.parseInt(type);
            _typeString = type;
        }
        catch (NumberFormatException e)
        {
            Log.e("MyChartError", "Invalid AllowedRowInformation type string: " + type);
            // Both fields are reset so a bad value cannot leave a stale code from an earlier tag.
            typeCode = -1;
            _typeString = "";
        }
    }

    /**
     * Set the Type Code
     *
     * @param typeCode The Type code to set
     */
    private void setType(int typeCode)
    {
        this.typeCode = typeCode;
        this._typeString = String.valueOf(typeCode);
    }

    /**
     * Unit of the values for the Metric that this object represents.
     */
    public String getUnit()
    {
        return _unit;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Only the int code is written; _typeString is rebuilt from it by setType on read.
        dest.writeInt(getTypeCode());
        dest.writeString(_unit);
    }
}
