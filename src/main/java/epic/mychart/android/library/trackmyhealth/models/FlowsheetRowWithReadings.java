/*
 * Pairs one flowsheet row definition with the list of readings recorded for it, and lets the pair
 * be passed between Android components as a Parcelable. Most accessors forward to the wrapped
 * FlowsheetRow, while the reading list is owned here and changed in place through add, clear and
 * replace. Copies get their own row object and their own list, but the FlowsheetReading objects in
 * that list are shared with the source. Parcel data is written as the row followed by the reading
 * list, and the Parcel constructor reads them back in that same order.
 */
package epic.mychart.android.library.trackmyhealth.models;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.graphics.GraphView;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class FlowsheetRowWithReadings implements IParcelable {
    private final FlowsheetRow row;
    /**
     * The list reference never changes; clearReadings and replaceReadings empty and refill it, so
     * a list obtained from getReadings() stays live after those calls.
     */
    private final List<FlowsheetReading> readings;

    public FlowsheetRowWithReadings() {
        row = new FlowsheetRow();
        readings = new ArrayList<>();
    }

    public FlowsheetRowWithReadings(FlowsheetRow row) {
        this.row = new FlowsheetRow(row);
        readings = new ArrayList<>();
    }

    /**
     * Builds the row from other's row and puts other's readings into a new list, so adding to or
     * clearing one object's list leaves the other's alone, though the reading objects themselves
     * are shared.
     */
    public FlowsheetRowWithReadings(FlowsheetRowWithReadings other) {
        row = new FlowsheetRow(other.getRow());
        readings = new ArrayList<>(other.getReadings());
    }

    @Override
    public void parseXml(XmlPullParser parser, String tagName) {
        // Nothing is read from XML for this type
    }

    public String getName() {
        return row.getDisplayName();
    }

    public String getDescription() {
        return row.getDisplayLabel();
    }

    public boolean isEditable() {
        return row.isNumeric();
    }

    public boolean isGraphable() {
        return row.isCustomList();
    }

    public int getPrecision() {
        return row.getDecimals();
    }

    public String getUnits() {
        return row.getRowId();
    }

    public double getMinValue() {
        return row.getWarningMinValue();
    }

    public double getMaxValue() {
        return row.getWarningMaxValue();
    }

    /**
     * Only this object's single reading list is checked here; the two-row subclass overrides this
     * to also count its second list.
     */
    public boolean hasReadings() {
        return !readings.isEmpty();
    }

    public boolean isTracked() {
        return row.isType32007();
    }

    public boolean isDecimal() {
        return row.isSpecialType();
    }

    public boolean isHidden() {
        return row.isGraphTypeCode2();
    }

    public boolean isSortable() {
        return row.isPrimaryType();
    }

    public boolean isRequired() {
        return row.isSecondaryType();
    }

    public boolean isSummary() {
        return row.hasWarningMinValue();
    }

    public boolean isPrimary() {
        return row.hasMonthlyAccumulation();
    }

    public GraphView.GraphType getGraphType() {
        return row.getGraphType();
    }

    public int getSortOrder() {
        return row.getTypeCode();
    }

    public String getLabel() {
        return row.getInstructions();
    }

    public String getTitle() {
        return row.getName();
    }

    public String getComment() {
        return row.getUnit();
    }

    public boolean isActive() {
        return row.hasWarningMaxValue();
    }

    public int getReadingCount() {
        return getReadings().size();
    }

    //get and set readings
    public List<FlowsheetReading> getReadings() {
        return readings;
    }

    public void addReading(FlowsheetReading reading) {
        getReadings().add(reading);
    }

    public void clearReadings() {
        getReadings().clear();
    }

    /**
     * Clears before copying, so passing this object's own list from getReadings() would leave it
     * empty; pass a separate list, as copy() does.
     */
    public void replaceReadings(List<FlowsheetReading> readings) {
        this.readings.clear();
        this.readings.addAll(readings);
    }

    public FlowsheetRow getRow() {
        return row;
    }

    /**
     * Setters write straight into the wrapped row, so the change is visible through getRow() and
     * through the getters that read the same row fields.
     */
    public void setName(String name) {
        row.setCustomLabel(name);
    }

    public void setDescription(String description) {
        row.setCustomDisplayName(description);
    }

    public void setUnits(String units) {
        row.setUnit(units);
    }

    public void setPrecision(int precision) {
        row.setDecimals(precision);
    }

    /**
     * The result has its own row and its own list, holding the same FlowsheetReading objects in
     * the same order as this one.
     */
    public FlowsheetRowWithReadings copy() {
        FlowsheetRowWithReadings flowsheetRow = new FlowsheetRowWithReadings(this);
        List<FlowsheetReading> readings = new ArrayList<>(getReadings().size());
        readings.addAll(getReadings());
        flowsheetRow.replaceReadings(readings);
        return flowsheetRow;
    }

    /**
     * Reads in the order writeToParcel writes: the row first, then the readings; changing one side
     * without the other breaks the restore.
     */
    public FlowsheetRowWithReadings(Parcel in) {
        row = in.readParcelable(FlowsheetRow.class.getClassLoader());
        readings = new ArrayList<>();
        in.readList(readings, FlowsheetReading.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(row, flags);
        dest.writeList(readings);
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel; it delegates to the Parcel
     * constructor.
     */
    public static final Creator<FlowsheetRowWithReadings> CREATOR = new Creator<FlowsheetRowWithReadings>() {
        @Override
        public FlowsheetRowWithReadings createFromParcel(Parcel in) {
            return new FlowsheetRowWithReadings(in);
        }

        @Override
        public FlowsheetRowWithReadings[] newArray(int size) {
            return new FlowsheetRowWithReadings[size];
        }
    };
}
