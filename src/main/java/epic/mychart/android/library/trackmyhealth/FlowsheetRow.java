package epic.mychart.android.library.trackmyhealth;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.graphics.GraphView;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.TextUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents an overview of a Flowsheet row
 *
 */
public class FlowsheetRow implements IParcelable
{
    /**
     * Raw lists. accumulationPeriods and graphTypes hold strings, because they are parceled with
     * writeStringList; customListOptions holds CustomListOption items.
     */
    private final List accumulationPeriods;
    private final List customListOptions;
    private int customListId;
    private int dataType;
    private final List graphTypes;
    private String rowId;
    private String instructions;

    /**
     * -1 marks a missing limit. The has* methods treat any negative value as unset, so a real
     * negative limit cannot be expressed.
     */
    private double maxValue = -1;
    private double minValue = -1;
    private String name;
    private String unit;
    private FlowsheetRowValueType valueType;
    private double warningMaxValue = -1;
    private double warningMinValue = -1;
    private String titleOverride = "";
    private String detailOverride = "";

    /**
     * Creates a new Flowsheet row
     */
    public FlowsheetRow()
    {
        accumulationPeriods = new ArrayList();
        customListOptions = new ArrayList();
        graphTypes = new ArrayList();
    }

    /**
     * Creates a new Flowsheet row
     */
    public FlowsheetRow(Parcel parcel)
    {
        //Read values into flowsheet (order matters)
        this.accumulationPeriods = new ArrayList();
        this.customListOptions = new ArrayList();
        this.graphTypes = new ArrayList();
        parcel.readStringList(accumulationPeriods);
        parcel.readList(customListOptions, CustomListOption.class.getClassLoader());
        this.customListId = parcel.readInt();
        this.dataType = parcel.readInt();
        parcel.readStringList(graphTypes);
        this.rowId = parcel.readString();
        this.instructions = parcel.readString();
        this.maxValue = parcel.readDouble();
        this.minValue = parcel.readDouble();
        this.name = parcel.readString();
        this.unit = parcel.readString();
        this.valueType = FlowsheetRowValueType.toRowValueType(parcel.readInt());
        this.warningMaxValue = parcel.readDouble();
        this.warningMinValue = parcel.readDouble();
        this.titleOverride = parcel.readString();
        this.detailOverride = parcel.readString();
    }

    /**
     * Creates a Flowsheet row from another Flowsheet row
     *
     * @param other the other Flowsheet row to copy
     */
    public FlowsheetRow(FlowsheetRow other)
    {
        // Shallow copy: the three lists are shared with the other row. Clearing or adding to one
        // row's list changes both rows.
        accumulationPeriods = other.getAccumulationPeriods();
        customListOptions = other.getCustomListOptions();
        customListId = other.getCustomListId();
        dataType = other.getDataType();
        graphTypes = other.getGraphTypes();
        rowId = other.getRowId();
        instructions = other.getInstructions();
        maxValue = other.getMaxValue();
        minValue = other.getMinValue();
        name = other.getName();
        unit = other.getUnit();
        valueType = other.getValueType();
        warningMaxValue = other.getWarningMaxValue();
        warningMinValue = other.getWarningMinValue();
        titleOverride = other.getTitle();
        detailOverride = other.getDetail();
    }

    // region Properties

    /**
     * Gets value of AccumulationPeriods property
     *
     * @return Returns value of AccumulationPeriods property
     */
    public List getAccumulationPeriods()
    {
        return accumulationPeriods;
    }

    /**
     * Sets value of CustomListOptions property
     *
     * @param listOfCustomListOptions CustomListOption property's new value
     */
    public void setCustomListOptions(List listOfCustomListOptions)
    {
        // Clears and refills the existing list so the field can stay final. If the list passed in
        // is this row's own list, clearing it empties the source too.
        customListOptions.clear();
        customListOptions.addAll(listOfCustomListOptions);
    }

    /**
     * Gets value of CustomListOptions property
     *
     * @return Returns value of CustomListOptions property
     */
    public List getCustomListOptions()
    {
        return customListOptions;
    }

    /**
     * Gets value of CustomListId property
     *
     * @return Returns value of CustomListId property
     */
    public int getCustomListId()
    {
        return customListId;
    }

    /**
     * Sets value of CustomListId property
     * FlowsheetDataType id used for look up various values
     */
    private void setCustomListId(int value)
    {
        customListId = value;
    }

    /**
     * Gets value of DataType property
     *
     * @return Returns value of DataType property
     */
    public int getDataType()
    {
        return dataType;
    }

    /**
     * Sets value of DataType property
     *
     * @param value additional option after customListId
     */
    public void setDataType(int value)
    {
        dataType = value;
    }

    public GraphView.GraphType getGraphType()
    {
        if (!isNumeric())
        {
            return GraphView.GraphType.POINT;
        }

        // The graph type is looked up by customListId, not by dataType. In this class customListId
        // is filled from the "datatype" element, and dataType from the "decimals" element.
        FlowsheetDataType flowsheetDataType = FlowsheetDataType.toDataType(getCustomListId());
        if (flowsheetDataType == FlowsheetDataType.BLOOD_GLUCOSE)
        {
            return GraphView.GraphType.LINE;
        }

        // Only the first graph type is used. It falls back to LINE when the list is empty.
        if (graphTypes.size() > 0)
        {
            return GraphView.GraphType.getEnum((String) graphTypes.get(0));
        }

        return GraphView.GraphType.LINE;
    }

    /**
     * Gets the list of graph types
     *
     * @return the list of graph types
     */
    public List getGraphTypes()
    {
        return graphTypes;
    }

    /**
     * Gets value of rowId property
     *
     * @return Returns value of rowId property
     */
    public String getRowId()
    {
        return rowId;
    }

    /**
     * Sets value of rowId property
     *
     * @param id unique identifier for Row
     */
    public void setRowId(String id)
    {
        rowId = id;
    }

    /**
     * Gets value of Instructions property
     *
     * @return Returns value of Instructions property
     */
    public String getInstructions()
    {
        return instructions;
    }

    /**
     * Sets value of _instructions property
     * for any instructions or notes associated with this row
     */
    private void setInstructions(String value)
    {
        // HTML is reduced to plain text. Null or blank instructions are stored as an empty string,
        // so getInstructions never returns null once this has run.
        if (!StringUtils.isNullOrWhiteSpace(value))
        {
            //Remove HTML tags
            this.instructions = Html.fromHtml(value).toString();
        }
        else
        {
            this.instructions = "";
        }
    }

    /**
     * Gets value of MaxValue property
     *
     * @return Returns value of MaxValue property
     */
    public double getMaxValue()
    {
        return maxValue;
    }

    /**
     * Sets value of MaxValue property
     *
     * @param value maximum valid value in range
     */
    private void setMaxValue(double value)
    {
        maxValue = value;
    }

    /**
     * Gets value of MinValue property
     *
     * @return Returns value of MinValue property
     */
    public double getMinValue()
    {
        return minValue;
    }

    /**
     * Sets value of MinValue property
     *
     * @param value minimum valied value in range
     */
    private void setMinValue(double value)
    {
        minValue = value;
    }

    /**
     * Gets value of Name property
     *
     * @return Returns value of Name property
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets value of Name property
     *
     * @param value display name of Row
     */
    private void setName(String value)
    {
        this.name = value;
    }

    /**
     * Gets value of ValueType property
     *
     * @return Returns value of ValueType property
     */
    public FlowsheetRowValueType getValueType()
    {
        return valueType;
    }

    /**
     * Sets value of ValueType property
     *
     * @param value data type of value to be logged with entry
     */
    public void setValueType(FlowsheetRowValueType value)
    {
        valueType = value;
    }

    /**
     * Gets value of Unit property
     *
     * @return Returns value of Unit property
     */
    public String getUnit()
    {
        return unit;
    }

    /**
     * Sets value of Unit property
     *
     * @param value unit of measurement for this Row
     */
    public void setUnit(String value)
    {
        this.unit = value;
    }

    /**
     * Gets value of WarningMaxValue property
     *
     * @return Returns value of WarningMaxValue property
     */
    public double getWarningMaxValue()
    {
        return warningMaxValue;
    }

    /**
     * Sets value of WarningMaxValue property
     *
     * @param value value above which this value requires a warning
     */
    private void setWarningMaxValue(double value)
    {
        warningMaxValue = value;
    }

    /**
     * Gets value of WarningMinValue property
     *
     * @return Returns value of WarningMinValue property
     */
    public double getWarningMinValue()
    {
        return warningMinValue;
    }

    /**
     * Sets value of WarningMinValue property
     *
     * @param value value below which this value requires a warning
     */
    private void setWarningMinValue(double value)
    {
        warningMinValue = value;
    }

    /**
     * Gets the row's title
     * If a title override is defined, this is what will be shown
     * Otherwise, will get the row id
     *
     * @return the row's title
     */
    public String getTitle()
    {
        // A null, empty or whitespace-only override falls back to the row id. The copy constructor
        // copies this resolved title, so a copied row's override holds the row id when the
        // original had none.
        if (StringUtils.isNullOrWhiteSpace(titleOverride))
        {
            return getRowId();
        }
        return titleOverride;
    }

    /**
     * Sets the title override
     *
     * @param value the row's title override
     */
    public void setTitleOverride(String value)
    {
        titleOverride = value;
    }

    /**
     * Gets the row's detail
     * If a detail override is defined, this is what will be shown
     * Otherwise, will get the name
     *
     * @return the row's detail
     */
    public String getDetail()
    {
        // Same fallback as getTitle, but to the name. After a copy, the detail override holds the
        // resolved name.
        if (StringUtils.isNullOrWhiteSpace(detailOverride))
        {
            return getName();
        }
        return detailOverride;
    }

    /**
     * Sets the detail override
     *
     * @param value the row's detail override
     */
    public void setDetailOverride(String value)
    {
        detailOverride = value;
    }

    /**
     * Whether or not this flowsheet row is for insulin delivery
     *
     * @return true if this flowsheet row is for the basal insulin delivery data type
     */
    public boolean isInsulinDeliveryBasal()
    {
        return FlowsheetDataType.toDataType(getCustomListId()) == FlowsheetDataType.INSULIN_DELIVERY_BASAL;
    }

    /**
     * Whether or not this flowsheet row is for insulin delivery
     *
     * @return true is this flowsheet row is for the bolus insulin delivery data type
     */
    public boolean isInsulinDeliveryBolus()
    {
        return FlowsheetDataType.toDataType(getCustomListId()) == FlowsheetDataType.INSULIN_DELIVERY_BOLUS;
    }

    /**
     * Whether or not this flowsheet row is a custom list value
     *
     * @return true if this flowsheet row is of the custom list data type
     */
    public boolean isCustomList()
    {
        return getValueType() == FlowsheetRowValueType.CUSTOM_LIST;
    }

    /**
     * Wheteher or not this flowsheet row is of the diastolic BP data type
     *
     * @return true if this flowsheet row is of the diastolic data type
     */
    public boolean isDiastolic()
    {
        return FlowsheetDataType.toDataType(getCustomListId()) == FlowsheetDataType.DIASTOLIC;
    }

    /**
     * Determines if this value is numeric
     *
     * @return true if this value is numeric
     */
    public boolean isNumeric()
    {
        return getValueType() == FlowsheetRowValueType.NUMERIC;
    }

    /**
     * Determines if this value is a String
     *
     * @return true if this value is a String
     */
    public boolean isString()
    {
        return getValueType() == FlowsheetRowValueType.STRING;
    }

    /**
     * Determines if this value is a systolic reading
     *
     * @return true if this value is actually a systolic BP reading
     */
    public boolean isSystolic()
    {
        return FlowsheetDataType.toDataType(getCustomListId()) == FlowsheetDataType.SYSTOLIC;
    }

    // region Comparators

    public boolean hasThreeMonthAccumulation()
    {
        // Checks only the first accumulation period and compares it with the string "3".
        if (this.accumulationPeriods == null || this.accumulationPeriods.isEmpty())
        {
            return false;
        }
        return this.accumulationPeriods.get(0).equals("3");
    }

    public boolean hasGraphTypeTwo()
    {
        // Checks only the first graph type and compares it with the string "2".
        if (getGraphTypes() == null || getGraphTypes().size() == 0)
        {
            return false;
        }
        return getGraphTypes().get(0).equals("2");
    }

    // endregion

    // region IParcelable Overrides

    /**
     * Parcelable interface describeContents method
     *
     * @return 0
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Parcelable interface writeToParcel method
     * Writes values in this Flowsheet row into the Parcel
     *
     * @param dest  the Parcel to write values to
     * @param flags flags passed on to the custom list options
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Order must match the Parcel constructor exactly. valueType must be non-null here, or
        // getValue throws.
        dest.writeStringList(accumulationPeriods);
        dest.writeList(customListOptions);
        dest.writeInt(customListId);
        dest.writeInt(dataType);
        dest.writeStringList(graphTypes);
        dest.writeString(rowId);
        dest.writeString(instructions);
        dest.writeDouble(maxValue);
        dest.writeDouble(minValue);
        dest.writeString(name);
        dest.writeString(unit);
        dest.writeInt(valueType.getValue());
        dest.writeDouble(warningMaxValue);
        dest.writeDouble(warningMinValue);
        dest.writeString(titleOverride);
        dest.writeString(detailOverride);
    }

    /**
     * Parses values from XML into this Flowsheet row, implementation from IParcelable
     *
     * @param parser      the XMLPullParser to get values from
     * @param elementName the name of the element to parse the values of
     */
    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException
    {
        int eventType;
        do
        {
            eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG)
            {
                String name = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(parser));
                switch (name)
                {
                    // Only these elements are read. titleOverride and detailOverride are never set
                    // from XML; they change only through their setters, parcels and copies.
                    case "id":
                        setRowId(parser.nextText());
                        break;
                    //Accumulation Periods
                    case "accumulationperiods":
                        // Parsed values are appended to the existing list, so parsing twice into
                        // one row keeps the earlier entries.
                        XmlUtils.collectStrings(parser, eventType, accumulationPeriods, "AccumulationPeriods");
                        break;
                    //CustomListOptions
                    case "customlist":
                        setCustomListOptions(XmlUtils.parseList(parser, "CustomListOption", "CustomList", CustomListOption.class).getItems());
                        break;
                    case "datatype":
                        // The XML "datatype" element maps to customListId, and "decimals" maps to
                        // dataType. The data type checks in this class use customListId.
                        setCustomListId(FlowsheetValueParser.parseInt(parser.nextText()));
                        break;
                    case "decimals":
                        setDataType(FlowsheetValueParser.parseInt(parser.nextText()));
                        break;
                    case "graphtypes":
                        XmlUtils.collectStrings(parser, eventType, graphTypes, "GraphTypes");
                        break;
                    case "instructions":
                        setInstructions(parser.nextText());
                        break;
                    case "maxvalue":
                        setMaxValue(FlowsheetValueParser.parseDouble(parser.nextText()));
                        break;
                    case "minvalue":
                        setMinValue(FlowsheetValueParser.parseDouble(parser.nextText()));
                        break;
                    case "name":
                        setName(parser.nextText());
                        break;
                    case "unit":
                        setUnit(parser.nextText());
                        break;
                    case "valuetype":
                        setValueType(FlowsheetRowValueType.toRowValueType(FlowsheetValueParser.parseInt(parser.nextText())));
                        break;
                    case "warningmaxvalue":
                        setWarningMaxValue(FlowsheetValueParser.parseDouble(parser.nextText()));
                        break;
                    case "warningminvalue":
                        setWarningMinValue(FlowsheetValueParser.parseDouble(parser.nextText()));
                        break;
                }
            }
        } while (XmlUtils.shouldContinue(parser, eventType, elementName));
    }

    /**
     * Parcelable interface creator
     * Note: the order of the values in the parcel is important, the values written and read from the parcel must be in the same order
     */
    public static final Parcelable.Creator<FlowsheetRow> CREATOR = new Parcelable.Creator<FlowsheetRow>()
    {
        public FlowsheetRow createFromParcel(Parcel in)
        {
            return new FlowsheetRow(in);
        }

        @Override
        public FlowsheetRow[] newArray(int size)
        {
            return new FlowsheetRow[size];
        }
    };

    // endregion

    // region Public Properties

    /**
     * Whether or not this flowsheet row has a maximum value
     *
     * @return true if this flowsheet row has a maximum value defined
     */
    public boolean hasMaxValue()
    {
        // Zero counts as a defined limit; only negative values mean none, with -1 as the default.
        return maxValue >= 0;
    }


    /**
     * Whether or not this flowsheet row has a minimum value
     *
     * @return true if this flowsheet row has a minimum value defined
     */
    public boolean hasMinValue()
    {
        return minValue >= 0;
    }

    /**
     * Whether or not this flowsheet row has a maximum warning value
     *
     * @return true if this flowsheet row has a maximum warning value defined
     */
    public boolean hasWarningMaxValue()
    {
        return warningMaxValue >= 0;
    }

    /**
     * Whether or not this flowsheet row has a minimum warning value
     *
     * @return true if this flowsheet row has a minimum warning value defined
     */
    public boolean hasWarningMinValue()
    {
        return warningMinValue >= 0;
    }

    // endregion
}
