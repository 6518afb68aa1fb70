/*
 * Describes a flowsheet row definition: id, name, unit, value type, type code, decimal count,
 * value limits, instructions, and the lists of accumulation period codes, graph type codes and
 * custom list options. A row is filled by parseXml from a server XML element, copied with the copy
 * constructor or rebuilt from a Parcel, with writeToParcel and the Parcel constructor sharing one
 * field order. The has-value methods treat negative limits as unset, getDisplayName and
 * getDisplayLabel fall back to rowId and name when the custom texts are blank, and getGraphType
 * picks how the row's readings are drawn.
 */
package epic.mychart.android.library.trackmyhealth.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.graphics.GraphView;
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetRowValueType;
import epic.mychart.android.library.trackmyhealth.supportclasses.TrackMyHealthUtils;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FlowsheetRow implements IParcelable
{
    //region Fields
    private final List accumulationPeriods, customOptions, graphTypes;
    private int typeCode, decimals;
    private String rowId, instructions, name, unit;
    /**
     * -1 marks a limit as absent; each has-value method checks for a value of at least 0, so 0
     * counts as a real limit and any negative value reads as unset. For example minValue -1 makes
     * hasMinValue false, while 0 makes it true.
     */
    private double maxValue = -1, minValue = -1, warningMaxValue = -1, warningMinValue = -1;
    /**
     * Both custom texts start empty, so getDisplayName and getDisplayLabel fall back to rowId and
     * name until they are set.
     */
    private String customLabel = "";
    private String customDisplayName = "";
    private FlowsheetRowValueType valueType;

    //endregion

    //region Getters

    public List getAccumulationPeriods() {
        return accumulationPeriods;
    }

    public List getCustomOptions() {
        return customOptions;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public int getDecimals() {
        return decimals;
    }

    public List getGraphTypes() {
        return graphTypes;
    }

    public String getRowId() {
        return rowId;
    }

    public String getInstructions() {
        return instructions;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public boolean hasMaxValue() {
        return maxValue >= 0;
    }

    public double getMinValue() {
        return minValue;
    }

    public boolean hasMinValue() {
        return minValue >= 0;
    }

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }

    public FlowsheetRowValueType getValueType() {
        return valueType;
    }

    public double getWarningMaxValue() {
        return warningMaxValue;
    }

    public boolean hasWarningMaxValue() {
        return warningMaxValue >= 0;
    }

    public double getWarningMinValue() {
        return warningMinValue;
    }

    public boolean hasWarningMinValue() {
        return warningMinValue >= 0;
    }


    /**
     * @return True when the first accumulation period code is "3", false otherwise.
     */
    public boolean hasMonthlyAccumulation()
    {
        return accumulationPeriods != null && !accumulationPeriods.isEmpty()
                && ((String) accumulationPeriods.get(0)).equals("3");
    }


    /**
     * Look to see if the graph type code at position 0 is equal to "2".
     *
     * @return Returns "true" for any type 2 graph and "false" for all other types.
     */
    public boolean isGraphTypeCode2()
    {
        return getGraphTypes() != null && !getGraphTypes().isEmpty() &&
                ((String) getGraphTypes().get(0)).equals("2");
    }
    //endregion

    //region Setters
    public void setDecimals(int decimals) {
        this.decimals = decimals;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    private void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    private void setInstructions(String instructions) {
        // Html.fromHtml turns the HTML text into plain text; null or whitespace-only input stores
        // an empty string rather than null.
        if(!com.brivitra.patientengagement.core.utilities.StringUtils.isNullOrWhiteSpace(instructions))
            this.instructions = Html.fromHtml(instructions).toString();
        else
            this.instructions = "";
    }

    private void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    private void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    private void setName(String name) {
        this.name = name;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setValueType(FlowsheetRowValueType valueType) {
        this.valueType = valueType;
    }

    public void setCustomOptions(List customOptions) {
        // The contents are replaced in place; the argument must not be this row's own list,
        // because clear would empty it before addAll copies from it.
        this.customOptions.clear();
        this.customOptions.addAll(customOptions);
    }

    public void setCustomLabel(String label)
    {
        customLabel = label;
    }

    public void setCustomDisplayName(String name)
    {
        customDisplayName = name;
    }

    public String getDisplayName()
    {
        // A null or whitespace-only customLabel falls back to the row id; for example customLabel
        // "" and rowId "123" give "123".
        return StringUtils.isNullOrWhiteSpace(customLabel) ? getRowId() : customLabel;
    }

    public String getDisplayLabel()
    {
        // Same fallback for the label: a blank customDisplayName returns the row's name.
        return StringUtils.isNullOrWhiteSpace(customDisplayName) ? getName() : customDisplayName;
    }

    private void setWarningMaxValue(double warningMaxValue) {
        this.warningMaxValue = warningMaxValue;
    }

    private void setWarningMinValue(double warningMinValue) {
        this.warningMinValue = warningMinValue;
    }

    //endregion

    public FlowsheetRow(){
        accumulationPeriods = new ArrayList<>();
        customOptions = new ArrayList<>();
        graphTypes = new ArrayList<>();
    }

    //region Constructors
    /**
     * Construct a Flowsheet Row using another Flowsheet Row for data.
     */
    @SuppressWarnings("CloneConstructor")
    public FlowsheetRow(FlowsheetRow other){
        // The list fields take the other row's list objects, so both rows share and change the
        // same lists.
        accumulationPeriods = other.getAccumulationPeriods();
        customOptions = other.getCustomOptions();
        typeCode = other.getTypeCode();
        decimals = other.getDecimals();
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
        // The custom texts are read through the display getters, so a blank customLabel in other
        // becomes its rowId here and a blank customDisplayName becomes its name; the display
        // getters still return the same text for both rows.
        customLabel = other.getDisplayName();
        customDisplayName = other.getDisplayLabel();
    }

    /**
     * Construct a new Flowsheet Row using a parcel object.
     * @param source Parcel object passed from which to create values.
     */
    public FlowsheetRow(Parcel source)
    {
        // The lists are allocated first because readStringList and readList fill an existing list;
        // the read order after that mirrors writeToParcel exactly.
        accumulationPeriods = new ArrayList<>();
        customOptions = new ArrayList<>();
        graphTypes = new ArrayList<>();

        source.readStringList(accumulationPeriods);
        // The CustomListOption class loader is passed so the option objects inside the list can be
        // unparceled.
        source.readList(customOptions, CustomListOption.class.getClassLoader());
        typeCode = source.readInt();
        decimals = source.readInt();
        source.readStringList(graphTypes);
        rowId = source.readString();
        instructions = source.readString();
        maxValue = source.readDouble();
        minValue = source.readDouble();
        name = source.readString();
        unit = source.readString();
        valueType = FlowsheetRowValueType.toRowValueType(source.readInt());
        warningMaxValue = source.readDouble();
        warningMinValue = source.readDouble();
        customLabel = source.readString();
        customDisplayName = source.readString();
    }
    //endregion

    //region Properties
    public boolean isNumeric()
    {
        return getValueType() == FlowsheetRowValueType.NUMERIC;
    }

    public boolean isString()
    {
        return getValueType() == FlowsheetRowValueType.STRING;
    }

    public boolean isCustomList()
    {
        return getValueType() == FlowsheetRowValueType.CUSTOM_LIST;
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
     * Whether the row is the second half (type 32008) of the pair its callers look for beside a
     * type 32007 row.
     */
    public boolean isSpecialType()
    {
        return isType32008();
    }

    public boolean isPrimaryType()
    {
        return getTypeCode() == 32065;
    }

    public boolean isSecondaryType()
    {
        return getTypeCode() == 32064;
    }

    public GraphView.GraphType getGraphType()
    {
        // Rows that are not numeric always get POINT. For numeric rows, type code 32012 forces
        // LINE, otherwise the first graph type code is mapped with GraphType.getEnum, and an empty
        // list gives LINE. For example a numeric row with code 0 and graphTypes ["2"] returns
        // getEnum("2"), while a string row with the same list returns POINT.
        GraphView.GraphType ret = GraphView.GraphType.POINT;

        if (isNumeric())
        {
            if (getTypeCode() == 32012)
                ret = GraphView.GraphType.LINE;
            else if (!graphTypes.isEmpty())
                ret = GraphView.GraphType.getEnum((String) graphTypes.get(0));
            else
                ret = GraphView.GraphType.LINE;
        }

        return ret;
    }
    //endregion

    //region Parceling
    @Override
    public void writeToParcel(Parcel dest, int flags){
        // The write order here is the parcel layout that the Parcel constructor reads back field
        // by field.
        dest.writeStringList(accumulationPeriods);
        dest.writeList(customOptions);
        dest.writeInt(typeCode);
        dest.writeInt(decimals);
        dest.writeStringList(graphTypes);
        dest.writeString(rowId);
        dest.writeString(instructions);
        dest.writeDouble(maxValue);
        dest.writeDouble(minValue);
        dest.writeString(name);
        dest.writeString(unit);
        // valueType is written as its integer value and restored with toRowValueType.
        dest.writeInt(valueType.getValue());
        dest.writeDouble(warningMaxValue);
        dest.writeDouble(warningMinValue);
        dest.writeString(customLabel);
        dest.writeString(customDisplayName);
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public int describeContents(){
        return 0;
    }

    @SuppressWarnings("hiding rest")
    public static final Parcelable.Creator<FlowsheetRow> CREATOR = new Parcelable.Creator<FlowsheetRow>() {
        @Override
        public FlowsheetRow createFromParcel(Parcel source) {
            return new FlowsheetRow(source);
        }

        @Override
        public FlowsheetRow[] newArray(int size) {
            return new FlowsheetRow[size];
        }
    };
    //endregion

    //region Parsing

    @Override
    public void parseXml(XmlPullParser parser, String endNode)throws IOException, XmlPullParserException{
        // Pulls events until XmlUtils.shouldContinue reports the end of endNode, matching each
        // start tag's lowercased local name and skipping tags not listed. The list elements are
        // handed to XmlUtils with the row's own final lists and the element's name as the end tag.
        int eventType;
        do{
            eventType = parser.next();
            if(eventType == XmlPullParser.START_TAG){
                String name = XmlUtils.currentLocalName(parser);
                switch (TextUtil.toLowerCaseUs(name)){
                    case "accumulationperiods":
                        XmlUtils.collectStrings(parser, eventType, accumulationPeriods, "AccumulationPeriods");
                        break;
                    case "customlist":
                        // The CustomListOption items inside the CustomList element are parsed as a
                        // collection, and setCustomOptions moves them into the existing list.
                        setCustomOptions(XmlUtils.parseCollection(parser, "CustomListOption", "CustomList", CustomListOption.class).getObjectList());
                        break;
                    case "datatype":
                        setTypeCode(TrackMyHealthUtils.parseIntSafe(parser.nextText()));
                        break;
                    case "decimals":
                        setDecimals(TrackMyHealthUtils.parseIntSafe(parser.nextText()));
                        break;
                    case "graphtypes":
                        XmlUtils.collectStrings(parser, eventType, graphTypes, "GraphTypes");
                        break;
                    case "id":
                        setRowId(parser.nextText());
                        break;
                    case "instructions":
                        // Instructions pass through setInstructions for the HTML conversion; the
                        // copy and Parcel constructors store the text as given.
                        setInstructions(parser.nextText());
                        break;
                    case "maxvalue":
                        setMaxValue(TrackMyHealthUtils.parseDoubleSafe(parser.nextText()));
                        break;
                    case "minvalue":
                        setMinValue(TrackMyHealthUtils.parseDoubleSafe(parser.nextText()));
                        break;
                    case "name":
                        setName(parser.nextText());
                        break;
                    case "unit":
                        setUnit(parser.nextText());
                        break;
                    case "valuetype":
                        setValueType(FlowsheetRowValueType.toRowValueType(TrackMyHealthUtils.parseIntSafe(parser.nextText())));
                        break;
                    case "warningmaxvalue":
                        setWarningMaxValue(TrackMyHealthUtils.parseDoubleSafe(parser.nextText()));
                        break;
                    case "warningminvalue":
                        setWarningMinValue(TrackMyHealthUtils.parseDoubleSafe(parser.nextText()));
                        break;
                }
            }
        }while(XmlUtils.shouldContinue(parser, eventType, endNode));
    }

    //endregion
}
