package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.NumberFormatUtil;
import epic.mychart.android.library.utilities.TextUtil;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a Flowsheet reading
 *
 */
public class FlowsheetReading implements IParcelable
{
    /**
     * Field order here has no effect on the parcel format; writeToParcel and the Parcel
     * constructor fix that order on their own.
     */
    private boolean abnormal;
    private boolean editable;
    private double numericValue;
    private CustomListOption customListOption;
    private FlowsheetReadingExternalSource externalSource;
    private Date instantTaken;
    private int line;
    private Date originalInstantTaken;
    private String rowId;
    private int dataType;
    private String stringValue;
    private FlowsheetRowValueType valueType;
    private String note;
    /**
     * Used only by getFormattedValue: numeric values with fixed decimals get 2 places, and
     * non-fixed numeric values get at most 5 significant digits.
     */
    private final int defaultDecimals = 2;
    private final int defaultMaxDigits = 5;
    /**
     * Raw map of metadata key to text, filled from XML or a parcel. It stays null until one of
     * those sets it, so readers must check for null.
     */
    private Map strictMetadata;

    /**
     * Creates a new Flowsheet reading
     */
    public FlowsheetReading()
    {
        // Defaults set so a reading built in code has a non-null source, an empty note and an
        // empty custom list option. instantTaken, originalInstantTaken and valueType still start
        // as null.
        externalSource = FlowsheetReadingExternalSource.UNKNOWN;
        note = "";
        customListOption = new CustomListOption();
    }

    /**
     * Creates a new Flowsheet reading using another reading
     */
    public FlowsheetReading(FlowsheetReading reading)
    {
        // Shallow copy: the custom list option, dates and metadata map are the same objects as in
        // the source reading. Changing one of them in place changes both readings.
        this.customListOption = reading.getCustomListOption();
        this.dataType = reading.getDataType();
        this.externalSource = reading.getExternalSource();
        this.instantTaken = reading.getInstantTaken();
        this.abnormal = reading.isAbnormal();
        this.editable = reading.isEditable();
        this.line = reading.getLine();
        this.numericValue = reading.getNumericValue();
        this.originalInstantTaken = reading.getOriginalInstantTaken();
        this.rowId = reading.getRowId();
        this.stringValue = reading.getStringValue();
        this.valueType = reading.getValueType();
        this.note = reading.getNote();
        this.strictMetadata = reading.getStrictMetadata();
    }

    /**
     * Creates a new Flowsheet reading from a Parcel
     */
    public FlowsheetReading(Parcel parcel)
    {
        // Reads must match writeToParcel field for field, in the same order and with the same
        // types. Any change to one side has to be made to the other.
        this.customListOption = parcel.readParcelable(CustomListOption.class.getClassLoader());
        this.dataType = parcel.readInt();

        this.externalSource = FlowsheetReadingExternalSource.getExternalSource(parcel.readInt());
        this.instantTaken = DateUtil.toDate(parcel.readLong());
        // The two flags go into a two-element boolean array. The array length must match what
        // writeToParcel writes, and its order is abnormal first, then editable.
        boolean[] booleans = new boolean[2];
        parcel.readBooleanArray(booleans);
        this.abnormal = booleans[0];
        this.editable = booleans[1];

        this.line = parcel.readInt();
        this.numericValue = parcel.readDouble();
        this.originalInstantTaken = DateUtil.toDate(parcel.readLong());
        this.rowId = parcel.readString();
        this.stringValue = parcel.readString();
        this.valueType = FlowsheetRowValueType.toRowValueType(parcel.readInt());
        this.note = parcel.readString();

        // A fresh map is always made here, so a reading rebuilt from a parcel has non-null
        // metadata even when the original's map was null.
        this.strictMetadata = new HashMap();
        parcel.readMap(strictMetadata, HashMap.class.getClassLoader());
    }

    /**
     * Gets the formatted value for this reading
     * @param isFixedDecimals whether or not it should be formatted with 2 fixed decimals
     * @return the formatted value
     */
    public String getFormattedValue(boolean isFixedDecimals)
    {
        // Non-fixed numeric values are capped by total digits rather than by decimal places. Every
        // other case uses the default of 2 decimals.
        if (getValueType() == FlowsheetRowValueType.NUMERIC && !isFixedDecimals)
        {
            return NumberFormatUtil.formatWithMaxDigits(getNumericValue(), defaultMaxDigits);
        }
        else //no specific digit option is passed in
        {
            return getFormattedValueWithDigits(isFixedDecimals, defaultDecimals);
        }
    }

    /**
     * Gets the formatted value for this reading with a specific number of digits
     * @param isFixedDecimals whether or not it should be formatted with fixed decimals
     * @param numDigits the number of digits to format with
     * @return the formatted value
     */
    public String getFormattedValueWithDigits(boolean isFixedDecimals, int numDigits)
    {
        String formattedValue;
        switch (getValueType())
        {
            case NUMERIC:
                // The number formatter reads the process-wide default locale, so the default is
                // swapped to the format locale for this call only. The old locale is restored
                // even if the formatter throws. The swap also touches every thread in the process
                // while it is in place.
                Locale previousLocale = Locale.getDefault();
                Locale.setDefault(LocaleUtil.getFormatLocale());
                try
                {
                    formattedValue = isFixedDecimals ? NumberFormatUtil.formatFixedDecimals(getNumericValue(), numDigits) : NumberFormatUtil.formatDecimals(getNumericValue(), numDigits);
                }
                finally
                {
                    Locale.setDefault(previousLocale);
                }
                return formattedValue;
            case STRING:
                return getStringValue();
            // CUSTOM_LIST and any other value type land here. The isFixedDecimals flag is reused
            // to choose the option's value (true) or its display name (false).
            default:
                formattedValue = isFixedDecimals ? getCustomListValue() : getCustomListName();
                return formattedValue;
        }
    }

    /**
     * Get the metadata value that exists in the passed in context.
     * @param context The context to get the metadata value from.
     * @return A string representation of the text from the metadata. null if nothing was found in
     * the passed in context.
     */
    public String getMetadataText(Context context)
    {
        if (getStrictMetadata() == null)
        {
            return null;
        }

        // Returns text for the first key that has any, in whatever order the map iterates. With
        // more than one key, a HashMap gives no fixed order, so the chosen entry can differ
        // between runs.
        for (String key: (Set<String>) getStrictMetadata().keySet())
        {
            String text = FlowsheetMetadataUtil.getMetadataText(context, key, (String) getStrictMetadata().get(key));
            if (text != null && text.length() > 0)
            {
                return text;
            }
        }

        return null;
    }

    /**
     * Gets the formatted value of this reading with fixed decimals
     * @param context the context of the request
     * @param numDigits the number of digits to format with
     * @return the formatted value
     */
    public String getFormattedValueInContext(Context context, int numDigits)
    {
        // The context argument is ignored; this always formats with fixed decimals.
        return getFormattedValueWithDigits(true, numDigits);
    }

    // region Properties

    /**
     * Gets value of line property
     * @return Returns line property's value
     */
    public int getLine()
    {
        return line;
    }

    /**
     * Sets value of _line property
     * @param line New value of line property
     */
    private void setLine(int line)
    {
        this.line = line;
    }

    /**
     * Gets value of customListOption property
     * @return Returns customListOption
     */
    public CustomListOption getCustomListOption()
    {
        return customListOption;
    }

    /**
     * Sets value of customListOption property
     * @param customListOption customListOption property's new value
     */
    public void setCustomListOption(CustomListOption customListOption)
    {
        this.customListOption = customListOption;
    }

    /**
     * Gets value of abnormal property
     * @return Returns if abnormal property is true or not
     */
    public boolean isAbnormal()
    {
        return abnormal;
    }

    private void setAbnormal(boolean abnormal)
    {
        this.abnormal = abnormal;
    }

    /**
     * Gets value of editable property
     */
    public boolean isEditable()
    {
        return editable;
    }

    /**
     * Sets value of editable property
     * @param editable property's new value
     */
    public void setEditable(boolean editable)
    {
        this.editable = editable;
    }

    /**
     * gets the name from the CustomListOption
     */
    public String getCustomListName()
    {
        return getCustomListOption().getName();
    }

    /**
     * gets the value from the CustomListOption
     */
    public String getCustomListValue()
    {
        return getCustomListOption().getValue();
    }

    /**
     * Gets value of value property
     */
    public double getNumericValue()
    {
        return numericValue;
    }

    /**
     * Sets value of value property
     * @param value property's new value
     */
    public void setNumericValue(double value)
    {
        this.numericValue = value;
    }

    /**
     * Gets value of externalSource property
     * @return Returns value of externalSource property
     */
    public FlowsheetReadingExternalSource getExternalSource()
    {
        return externalSource;
    }

    /**
     * Sets value of externalSource property
     * @param externalSource externalSource property's new value
     */
    public void setExternalSource(FlowsheetReadingExternalSource externalSource)
    {
        this.externalSource = externalSource;
    }

    /**
     * Gets value of instantTaken property
     * @return Returns value of instantTaken property
     */
    public Date getInstantTaken()
    {
        return instantTaken;
    }

    /**
     * Sets value of instantTaken property
     * @param instantTaken instantTaken property's new value
     */
    public void setInstantTaken(Date instantTaken)
    {
        this.instantTaken = instantTaken;
    }

    /**
     * Gets value of originalInstantTaken property
     * @return Returns value of originalInstantTaken property
     */
    public Date getOriginalInstantTaken()
    {
        return originalInstantTaken;
    }

    /**
     * Sets value of originalInstantTaken property
     * @param originalInstantTaken originalInstantTaken property's new value
     */
    public void setOriginalInstantTaken(Date originalInstantTaken)
    {
        this.originalInstantTaken = originalInstantTaken;
    }

    /**
     * Gets value of rowId property
     * @return Returns value of rowId property
     */
    public String getRowId()
    {
        return rowId;
    }

    /**
     * Sets value of rowId property
     * @param rowId rowId property's value
     */
    public void setRowId(String rowId)
    {
        this.rowId = rowId;
    }

    /**
     * Gets value of dataType property
     */
    public int getDataType()
    {
        return dataType;
    }

    /**
     * Sets value of dataType property
     * @param dataType dataType property's new value
     */
    public void setDataType(int dataType)
    {
        this.dataType = dataType;
    }

    /**
     * Gets value of StringValue property
     * @return Returns value of StringValue property
     */
    public String getStringValue()
    {
        return stringValue;
    }

    /**
     * Sets value of stringvalue property
     * @param value stringValue property's value
     */
    private void setStringValue(String value)
    {
        this.stringValue = value;
    }

    /**
     * Gets value of valueType property
     * @return Returns valueType property's value
     */
    public FlowsheetRowValueType getValueType()
    {
        return valueType;
    }

    /**
     * Sets value of valueType property
     *
     * @param valueType new value for valueType property
     */
    public void setValueType(FlowsheetRowValueType valueType)
    {
        this.valueType = valueType;
    }

    /**
     * Whether or not this flowsheet reading is for insulin delivery
     *
     * @return true if this flowsheet reading is for the basal insulin delivery data type
     */
    public boolean isInsulinDeliveryBasal()
    {
        return FlowsheetDataType.toDataType(getDataType()) == FlowsheetDataType.INSULIN_DELIVERY_BASAL;
    }

    /**
     * Whether or not this flowsheet reading is for insulin delivery
     *
     * @return true if this flowsheet reading is for the bolus insulin delivery data type
     */
    public boolean isInsulinDeliveryBolus()
    {
        return FlowsheetDataType.toDataType(getDataType()) == FlowsheetDataType.INSULIN_DELIVERY_BOLUS;
    }

    /**
     * Whether or not this flowsheet reading is a custom list value
     *
     * @return true if this flowsheet reading is of the custom list data type
     */
    public boolean isCustomList()
    {
        return getValueType() == FlowsheetRowValueType.CUSTOM_LIST;
    }

    /**
     * Determines if this value is a diastolic reading
     *
     * @return true if this value is actually a diastolic reading
     */
    public boolean isDiastolic()
    {
        return FlowsheetDataType.toDataType(getDataType()) == FlowsheetDataType.DIASTOLIC;
    }
    /**
     * Determines if this value is a numeric value
     *
     * @return true if this value is numeric
     */
    public boolean isNumeric()
    {
        return getValueType() == FlowsheetRowValueType.NUMERIC;
    }

    /**
     * Determines if this value is a systolic reading
     *
     * @return true if this value is actually a systolic BP reading
     */
    public boolean isSystolic()
    {
        return FlowsheetDataType.toDataType(getDataType()) == FlowsheetDataType.SYSTOLIC;
    }

    public String getNote()
    {
        return note;
    }

    public void setNote(String note)
    {
        this.note = note;
    }

    public Map getStrictMetadata()
    {
        return strictMetadata;
    }

    private void setStrictMetadata(Map strictMetadata)
    {
        this.strictMetadata = strictMetadata;
    }

    /**
     * Non-numeric readings always pass. A sign rule with no case below also passes. NaN fails
     * every rule shown, because each comparison is negated.
     */
    public boolean isValueSignValid()
    {
        if (!isNumeric())
        {
            return true;
        }
        boolean isSignValid = true;
        switch (FlowsheetDataType.toDataType(dataType).getSign())
        {
            case POSITIVE_OR_ZERO:
                if (!(numericValue >= 0))
                {
                    isSignValid = false;
                }
                break;
            case NEGATIVE_ONLY:
                if (!(numericValue < 0))
                {
                    isSignValid = false;
                }
                break;
            case NEGATIVE_OR_ZERO:
                if (!(numericValue <= 0))
                {
                    isSignValid = false;
                }
                break;
            case POSITIVE_ONLY:
                if (!(numericValue > 0))
                {
                    isSignValid = false;
                }
                break;
        }

        return isSignValid;
    }

    // endregion

    // region IParcelable Overrides

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Write order is the contract the Parcel constructor reads back. externalSource and valueType
     * are dereferenced, so a reading with either of them null cannot be parceled. For example, a
     * default-constructed reading fails at valueType.getValue().
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(customListOption, flags);
        dest.writeInt(dataType);

        dest.writeInt(externalSource.getValue());
        dest.writeLong(DateUtil.toMillis(instantTaken));
        dest.writeBooleanArray(new boolean[]{abnormal, editable});

        dest.writeInt(line);
        dest.writeDouble(numericValue);
        dest.writeLong(DateUtil.toMillis(originalInstantTaken));
        dest.writeString(rowId);
        dest.writeString(stringValue);
        dest.writeInt(valueType.getValue());
        dest.writeString(note);
        dest.writeMap(strictMetadata);
    }

    /**
     * Reads child elements until XmlUtils.shouldContinue reports the end of elementName. Element names
     * are matched case-insensitively. Unknown elements are skipped, and fields that are missing
     * keep their current values.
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
                    case "line":
                        setLine(FlowsheetValueParser.parseInt(parser.nextText()));
                        break;
                    //CustomListOption
                    case "customlistvalue":
                        CustomListOption option = new CustomListOption();
                        option.parseXml(parser, "CustomListValue");
                        setCustomListOption(option);
                        break;
                    case "stringvalue":
                        setStringValue(XmlUtils.escapeXml(parser.nextText(), true));
                        break;
                    case "externalsource":
                        String externalSourceInt = parser.nextText();
                        // Blank or non-integer text leaves the current external source unchanged;
                        // a parse failure is swallowed on purpose.
                        if (!StringUtils.isNullOrWhiteSpace(externalSourceInt))
                        {
                            try
                            {
                                setExternalSource(FlowsheetReadingExternalSource.getExternalSource(Integer.parseInt(externalSourceInt)));
                            }
                            catch (NumberFormatException e)
                            {
                                //Do nothing
                            }
                        }
                        break;
                    case "instanttaken":
                        String takenText = parser.nextText();
                        // Blank text leaves the date unchanged rather than clearing it.
                        if (!StringUtils.isNullOrWhiteSpace(takenText))
                        {
                            setInstantTaken(DateUtil.parseDate(takenText));
                        }
                        break;
                    case "valuetype":
                        setValueType(FlowsheetRowValueType.toRowValueType(FlowsheetValueParser.parseInt(parser.nextText())));
                        break;
                    case "numericvalue":
                        setNumericValue(FlowsheetValueParser.parseDouble(parser.nextText()));
                        break;
                    case "isabnormal":
                        setAbnormal(Boolean.valueOf(parser.nextText()));
                        break;
                    case "iseditable":
                        setEditable(Boolean.valueOf(parser.nextText()));
                        break;
                    case "originalinstanttaken":
                        String originalInstant = parser.nextText();
                        if (!StringUtils.isNullOrWhiteSpace(originalInstant))
                        {
                            setOriginalInstantTaken(DateUtil.parseDate(originalInstant));
                        }
                        break;
                    case "rowid":
                        setRowId(parser.nextText());
                        break;
                    case "datatype":
                        setDataType(FlowsheetValueParser.parseInt(parser.nextText()));
                        break;
                    case "strictmetadata":
                        setStrictMetadata(XmlUtils.parseStringMap(parser, "strictmetadata"));
                        break;
                }
            }
        } while (XmlUtils.shouldContinue(parser, eventType, elementName));
    }

    /**
     * Parcelable interface creator
     */
    public static final Parcelable.Creator<FlowsheetReading> CREATOR = new Parcelable.Creator<FlowsheetReading>()
    {
        public FlowsheetReading createFromParcel(Parcel in)
        {
            return new FlowsheetReading(in);
        }

        @Override
        public FlowsheetReading[] newArray(int size)
        {
            return new FlowsheetReading[size];
        }
    };

    // endregion
}
