/*
 * Models one flowsheet reading: a value that is numeric, a string or a custom list option,
 * together with its type code, timestamps, abnormal and editable flags, external source and two
 * metadata maps. Readings are filled by parseXml from a server XML element, by the setters, by
 * copying another reading or from a Parcel, and writeToParcel and the Parcel constructor must use
 * the same field order. formatValue turns the stored value into display text according to
 * valueType. The isPrimaryType and isSecondaryType checks are what
 * FlowsheetInsulinRowWithReadings.addReading uses to route readings into its two sub-rows, and
 * setExternalSource and putStrictMetadata keep the metadata maps in step with parsed values.
 */
package epic.mychart.android.library.trackmyhealth.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.externalaccounts.shared.enums.FlowsheetReadingUnit;
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource;
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetRowValueType;
import epic.mychart.android.library.trackmyhealth.enums.MetadataValues;
import epic.mychart.android.library.trackmyhealth.supportclasses.TrackMyHealthUtils;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.NumberFormatUtil;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FlowsheetReading implements IParcelable
{
    //region Fields
    private final int defaultDecimals = 2;
    private final int maxDecimals = 5;
    /**
     * The no-argument constructor starts this as an empty option so getCustomListValue and
     * getDisplayValue can dereference it; parseXml replaces it when a customlistvalue element
     * appears.
     */
    private CustomListOption customListOption;
    private String rowId;
    /**
     * Set from the datatype element and compared against fixed codes by isType32007, isType32008,
     * isPrimaryType and isSecondaryType.
     */
    private int typeCode;
    private FlowsheetRowValueType valueType;
    private double numericValue;
    private String stringValue;
    private FlowsheetReadingUnit unit;
    private Date instantTaken;
    /**
     * Defaults to UNKNOWN, which stays in place when the parsed externalsource text is blank or
     * not an integer.
     */
    private FlowsheetReadingExternalSource externalSource = FlowsheetReadingExternalSource.UNKNOWN;
    /**
     * Keys are StrictMetadataKey values and values are strings; putStrictMetadata is the only
     * method here that adds entries.
     */
    private Map strictMetadata = new HashMap<>();
    /**
     * Keyed by LooseMetadataKey; setExternalSource adds the ExternalSourceName entry here.
     */
    private Map looseMetadata = new HashMap<>();
    private boolean abnormal, editable;
    private Date originalInstantTaken;
    /**
     * Private setter, so only parseXml, the Parcel constructor and the copy constructor give it a
     * value.
     */
    private int line;
    //endregion

    //region Getters
    public CustomListOption getCustomListOption() {
        return customListOption;
    }

    public double getNumericValue() {
        return numericValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    public String getRowId() {
        return rowId;
    }

    public Map getStrictMetadata() {
        return strictMetadata;
    }

    public Map getLooseMetadata() {
        return looseMetadata;
    }

    public FlowsheetRowValueType getValueType() {
        return valueType;
    }

    public FlowsheetReadingUnit getUnit() {
        return unit;
    }

    public Date getOriginalInstantTaken() {
        return originalInstantTaken;
    }

    public FlowsheetReadingExternalSource getExternalSource() {
        return externalSource;
    }

    public Date getInstantTaken() {
        return instantTaken;
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public int describeContents() {
        return 0;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public int getLine() {
        return line;
    }

    //endregion

    //region Setters
    public void setCustomListOption(CustomListOption customListOption){
        this.customListOption = customListOption;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    public void setInstantTaken(Date instantTaken) {
        this.instantTaken = instantTaken;
    }

    public void setValueType(FlowsheetRowValueType valueType) {
        this.valueType = valueType;
    }

    public void setNumericValue(double numericValue) {
        this.numericValue = numericValue;
    }

    public void setOriginalInstantTaken(Date originalInstantTaken) {
        this.originalInstantTaken = originalInstantTaken;
    }

    private void setAbnormal(boolean abnormal) {
        this.abnormal = abnormal;
    }

    public void setExternalSource(FlowsheetReadingExternalSource externalSource)
    {
        this.externalSource = externalSource;

        // Only GOOGLE_FIT and HEALTH_CONNECT map to a source name; for any other source the loose
        // metadata is left untouched, so an ExternalSourceName entry stored earlier is not
        // removed.
        String externalSourceName = null;
        switch (externalSource)
        {
            case GOOGLE_FIT:
                externalSourceName = MetadataValues.ExternalSourceName.GoogleFit.toString();
                break;
            case HEALTH_CONNECT:
                externalSourceName = MetadataValues.ExternalSourceName.HealthConnect.toString();
                break;
        }

        if (externalSourceName != null)
        {
            looseMetadata.put(MetadataValues.LooseMetadataKey.ExternalSourceName, externalSourceName);
        }
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    private void setLine(int line) {
        this.line = line;
    }

    private void putStrictMetadata(Map values){
        // Each key of the parsed map is looked up by name with StrictMetadataKey.getEnum; names
        // the enum does not know come back null and are dropped, so the map holds only enum keys,
        // which getStrictMetadataValue relies on when it casts them back. A key already present is
        // overwritten.
        for(Object keyObject : values.keySet()){
            String key = (String)keyObject;
            MetadataValues.StrictMetadataKey metadataKey = MetadataValues.StrictMetadataKey.getEnum(key);
            if(metadataKey != null){
                strictMetadata.put(metadataKey, (String) values.get(key));
            }
        }
    }

    public void setEditable(boolean editable){
        this.editable = editable;
    }
    //endregion

    public FlowsheetReading(){
        customListOption = new CustomListOption();
    }

    /**
     * Returns the first non-empty display text of the strict metadata, or null if there is none.
     */
    public String getStrictMetadataValue(Context context)
    {
        // Entries are visited in HashMap iteration order, which Java leaves unspecified, so with
        // more than one non-empty entry the map's internal order decides which text is returned.
        for(Object keyObject : strictMetadata.keySet())
        {
            MetadataValues.StrictMetadataKey key = (MetadataValues.StrictMetadataKey) keyObject;
            String metadata = MetadataValues.getLocalizedValue(context, key, (String) strictMetadata.get(key));
            if(metadata != null && !metadata.isEmpty())
                return metadata;
        }

        return null;
    }

    //region Constructors
    /**
     * Construct a new Flowsheet reading using data from another Flowsheet reading.
     * @param other Flowsheet reading to use.
     */
    @SuppressWarnings("CloneConstructor")
    public FlowsheetReading(FlowsheetReading other){
        // The new reading shares the same CustomListOption and both metadata map objects with
        // other, because the getters return the fields themselves; putting metadata into one
        // reading shows in the other.
        customListOption = other.getCustomListOption();
        typeCode = other.getTypeCode();
        externalSource = other.getExternalSource();
        instantTaken = other.getInstantTaken();
        abnormal = other.isAbnormal();
        editable = other.isEditable();
        line = other.getLine();
        numericValue = other.getNumericValue();
        unit = other.getUnit();
        originalInstantTaken = other.getOriginalInstantTaken();
        rowId = other.getRowId();
        stringValue = other.getStringValue();
        valueType = other.getValueType();
        strictMetadata = other.getStrictMetadata();
        looseMetadata = other.getLooseMetadata();
    }

    /**
     * Construct a new Flowsheet reading using a parcel object.
     * @param source Parcel object passed from which to create values.
     */
    public FlowsheetReading(Parcel source){
        // Reads fields in exactly the order writeToParcel writes them; adding or moving a field
        // needs the same change on both sides, or every later field is read from the wrong
        // position. Dates come back through DateUtil.dateFromMillis, the counterpart of
        // DateUtil.toMillis on the write side.
        customListOption = source.readParcelable(CustomListOption.class.getClassLoader());
        typeCode = source.readInt();
        externalSource = FlowsheetReadingExternalSource.getExternalSource(source.readInt());
        instantTaken = DateUtil.dateFromMillis(source.readLong());
        // The two flags travel as one boolean array of length 2, abnormal first and editable
        // second, matching writeToParcel.
        boolean[] bools = new boolean[2];
        source.readBooleanArray(bools);
        abnormal = bools[0];
        editable = bools[1];
        line = source.readInt();
        numericValue = source.readDouble();
        originalInstantTaken = DateUtil.dateFromMillis(source.readLong());
        rowId = source.readString();
        stringValue = source.readString();
        valueType = FlowsheetRowValueType.toRowValueType(source.readInt());
        // Fresh maps are created before readMap fills them, so a reading rebuilt from a parcel
        // owns its metadata maps, unlike one made by the copy constructor.
        strictMetadata = new HashMap();
        source.readMap(strictMetadata, HashMap.class.getClassLoader());
        looseMetadata = new HashMap();
        source.readMap(looseMetadata, HashMap.class.getClassLoader());
    }
    //endregion

    public String formatValue(Context context, int decimals)
    {
        // Delegates with custom list separators turned on, so numbers go through formatNumber and
        // custom list readings show the option's display name.
        return formatValue(true, decimals);
    }

    public String formatValue(boolean includeCustomListSeparators, int decimals)
    {
        // NUMERIC formats numericValue with the given number of decimals, STRING returns
        // stringValue as stored, and every other value type falls back to the custom list option:
        // its display name when includeCustomListSeparators is true, otherwise its value.
        switch (getValueType()) {
            case NUMERIC:
                // The process-wide default Locale is saved, switched to the formatter locale for
                // the NumberFormatUtil call and set back right after, so the number follows that
                // locale while the rest of the app keeps its own default.
                Locale current = Locale.getDefault();
                Locale.setDefault(LocaleUtil.getAndroidFormatterLocale());
                
                // Both branches receive the same decimals count; only the NumberFormatUtil method
                // differs.
                String result = includeCustomListSeparators ? NumberFormatUtil.formatNumber(getNumericValue(), decimals)
                        : NumberFormatUtil.formatFixedDigits(getNumericValue(), decimals);

                Locale.setDefault(current);
                return result;
            case STRING:
                return getStringValue();
            default:
                return includeCustomListSeparators ? getCustomListValue() : getDisplayValue();
        }
    }

    public boolean isNumeric()
    {
        return getValueType() == FlowsheetRowValueType.NUMERIC;
    }

    public boolean isCustomListValue(){
        return getValueType() == FlowsheetRowValueType.CUSTOM_LIST;
    }

    /**
     * Display name of the selected option; getDisplayValue below returns the option's value
     * instead.
     */
    public String getCustomListValue(){
        return getCustomListOption().getDisplayName();
    }

    public String getDisplayValue(){
        return getCustomListOption().getValue();
    }

    public boolean isType32008()
    {
        return getTypeCode() == 32008;
    }

    public boolean isType32007()
    {
        return getTypeCode() == 32007;
    }

    /**
     * True for type code 32007 or 32008, whereas FlowsheetRow.isSpecialType checks 32008 alone.
     */
    public boolean isSpecialType()
    {
        return isType32007() || isType32008();
    }

    public boolean isPrimaryType()
    {
        // FlowsheetInsulinRowWithReadings.addReading sends readings with this code to its primary
        // row and those with code 32064 to its secondary row; a reading matching neither stays
        // only in the combined row.
        return getTypeCode() == 32065;
    }

    public boolean isSecondaryType()
    {
        return getTypeCode() == 32064;
    }

    public boolean isPrimaryOrSecondaryType()
    {
        return isPrimaryType() || isSecondaryType();
    }

    /**
     * @return boolean as to whether or not the reading is editable
     */
    public boolean isEditable()
    {
        return editable;
    }

    //region Parceling
    @Override
    public void writeToParcel(Parcel dest, int flags){
        // Both instantTaken and originalInstantTaken go through DateUtil, so a null date is
        // written safely.
        dest.writeParcelable(customListOption, flags);
        // The write order here is the parcel layout that the Parcel constructor reads back field
        // by field.
        dest.writeInt(typeCode);
        // Written as its integer value and turned back with
        // FlowsheetReadingExternalSource.getExternalSource on read.
        dest.writeInt(externalSource.getValue());
        dest.writeLong(DateUtil.toMillis(instantTaken));
        dest.writeBooleanArray(new boolean[]{abnormal, editable});
        dest.writeInt(line);
        dest.writeDouble(numericValue);
        dest.writeLong(DateUtil.toMillis(originalInstantTaken));
        dest.writeString(rowId);
        dest.writeString(stringValue);
        // Written as getValue and restored with FlowsheetRowValueType.toRowValueType.
        dest.writeInt(valueType.getValue());
        dest.writeMap(strictMetadata);
        dest.writeMap(looseMetadata);
    }

    @SuppressWarnings("hiding")
    public static final Parcelable.Creator<FlowsheetReading> CREATOR = new Parcelable.Creator<FlowsheetReading>() {
        // Android calls this creator to rebuild readings and arrays of them; createFromParcel
        // defers to the Parcel constructor.
        @Override
        public FlowsheetReading createFromParcel(Parcel source) {
            return new FlowsheetReading(source);
        }

        @Override
        public FlowsheetReading[] newArray(int size) {
            return new FlowsheetReading[size];
        }
    };

    //endregion

    //region Parsing

    /**
     * Gets the abnormal field.
     */
    public boolean isAbnormal(){
        return abnormal;
    }

    @Override
    public void parseXml(XmlPullParser parser, String endNode)throws IOException, XmlPullParserException{
        // Pulls events until XmlUtils.shouldContinue reports the end of endNode; each start tag's
        // local name is lowercased with US rules so element names match regardless of case, and
        // tags not listed are skipped. Each case either consumes the element text with nextText or
        // hands the parser to a nested parser.
        int eventType;
        do{
            eventType = parser.next();
            if(eventType == XmlPullParser.START_TAG){
                String name = XmlUtils.currentLocalName(parser);
                switch (TextUtil.toLowerCaseUs(name)){
                    case "datatype":
                        setTypeCode(TrackMyHealthUtils.parseIntSafe(parser.nextText()));
                        break;
                    case "externalsource":
                        // Passed through setExternalSource rather than set directly, so a
                        // recognised source also records its name in looseMetadata.
                        String source = parser.nextText();
                        if(!com.brivitra.patientengagement.core.utilities.StringUtils.isNullOrWhiteSpace(source)){
                            try{
                                setExternalSource(FlowsheetReadingExternalSource.getExternalSource(Integer.parseInt(source)));
                            }catch (NumberFormatException ex){
                                // Do not set the source (default UNKNOWN will be used) if it is not recognized.
                            }
                        }
                        break;
                    case "instanttaken":
                        // A blank timestamp is not handed to parseServerDate and leaves
                        // instantTaken as it was, null on a new reading.
                        String instantTaken = parser.nextText();
                        if(!com.brivitra.patientengagement.core.utilities.StringUtils.isNullOrWhiteSpace(instantTaken)){
                            setInstantTaken(DateUtil.parseServerDate(instantTaken));
                        }
                        break;
                    case "isabnormal":
                        setAbnormal(Boolean.parseBoolean(parser.nextText()));
                        break;
                    case "iseditable":
                        setEditable(Boolean.parseBoolean(parser.nextText()));
                        break;
                    case "line":
                        setLine(TrackMyHealthUtils.parseIntSafe(parser.nextText()));
                        break;
                    case "numericvalue":
                        setNumericValue(TrackMyHealthUtils.parseDoubleSafe(parser.nextText()));
                        break;
                    case "originalinstanttaken":
                        String originalInstantTaken = parser.nextText();
                        if(!com.brivitra.patientengagement.core.utilities.StringUtils.isNullOrWhiteSpace(originalInstantTaken)){
                            setOriginalInstantTaken(DateUtil.parseServerDate(originalInstantTaken));
                        }
                        break;
                    case "valuetype":
                        setValueType(FlowsheetRowValueType.toRowValueType(TrackMyHealthUtils.parseIntSafe(parser.nextText())));
                        break;
                    case "rowid":
                        setRowId(parser.nextText());
                        break;
                    case "strictmetadata":
                        // The strictmetadata element is read as a string map up to its closing
                        // tag, then filtered through putStrictMetadata.
                        putStrictMetadata(XmlUtils.parseStringMap(parser, "strictmetadata"));
                        break;
                    case "customlistvalue":
                        // A new option is parsed from the nested CustomListValue element and
                        // replaces the empty one from the constructor.
                        CustomListOption customListOption = new CustomListOption();
                        customListOption.parseXml(parser, "CustomListValue");
                        setCustomListOption(customListOption);
                        break;
                    case "stringvalue":
                        // String values are passed through XmlUtils.escapeXml with its flag set to
                        // true before being stored.
                        setStringValue(XmlUtils.escapeXml(parser.nextText(), true));
                        break;
                }
            }
        }while(XmlUtils.shouldContinue(parser, eventType, endNode));
    }
    //endregion
}
