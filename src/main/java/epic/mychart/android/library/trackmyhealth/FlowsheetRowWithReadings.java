package epic.mychart.android.library.trackmyhealth;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.graphics.GraphView;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * A FlowsheetRowWithReadings represents a flowsheet row with readings associated with it for our
 * tables.
 */
public class FlowsheetRowWithReadings implements IParcelable {

    private final FlowsheetRow row;
    private final List<FlowsheetReading> readings;

    /*
     * Constructors
     */
    /** Constructor */
    public FlowsheetRowWithReadings() {
        row = new FlowsheetRow();
        readings = new ArrayList<>();
    }

    /** Copy constructor */
    public FlowsheetRowWithReadings(FlowsheetRowWithReadings fsrwrToCopy) {
        row = new FlowsheetRow(fsrwrToCopy.getRow());
        // The readings list is new, but the FlowsheetReading objects in it are shared with the
        // source.
        readings = new ArrayList<>(fsrwrToCopy.getReadings());
    }

    /** Creates a FlowsheetRowWithReadings with specified flowsheet row info but without the readings */
    public FlowsheetRowWithReadings(FlowsheetRow row) {
        this.row = new FlowsheetRow(row);
        readings = new ArrayList<>();
    }

    /**
     * Returns a copy of this value with its own list of readings.
     *
     * @return A copy of this value.
     */
    public FlowsheetRowWithReadings copy() {
        FlowsheetRowWithReadings value = new FlowsheetRowWithReadings(this);
        // Sized to the current count; this replaces the list the copy constructor built with one
        // holding the same reading objects.
        List<FlowsheetReading> copyReadings = new ArrayList<>(this.getReadingCount());
        copyReadings.addAll(this.getReadings());
        value.setReadings(copyReadings);
        return value;
    }

    /** {@inheritDoc} */
    @Override
    public void parseXml(XmlPullParser parser, String tagToEndOn) { }

    /*
     * Setters
     */
    /** Sets readings, clearing any readings it already has registered */
    public void setReadings(List<FlowsheetReading> readingList) {
        // Clearing first means passing this object's own readings list would leave it empty.
        readings.clear();
        readings.addAll(readingList);
    }

    /**
     * Sets the label for the row.
     *
     * @param label The label to use when displaying the row.
     */
    public void setLabel(String label) {
        row.setLabel(label);
    }

    /** Sets the ID for the row */
    public void setId(String id) {
        row.setId(id);
    }

    /** Sets the name for the row */
    public void setName(String name) {
        row.setName(name);
    }

    /** Sets the index this row and its readings should display */
    public void setSortOrder(int index) {
        row.setSortOrder(index);
    }

    /**
     * Adds the reading to the list of readings
     * @param reading value to add to the list.
     */
    public void addReading(FlowsheetReading reading) {
        // Adds to the live list, which getReadings also hands out to callers.
        getReadings().add(reading);
    }

    /** Clears all of the readings held in this object */
    public void clearReadings() {
        getReadings().clear();
    }

    /*
   * Getters
   */

    /**
     * Gets the underlying flowsheet row that this row with readings uses to maintain its base set
     * of fields.
     * @return The underlying flowsheet row information.
     */
    public FlowsheetRow getRow() {
        return this.row;
    }

    /** Returns the ID of the row */
    public String getId() {
        return row.getId();
    }

    /** The total count of readings associated with this row */
    public int getReadingCount() {
        return getReadings().size();
    }

    /**
     * Gets the set of readings associated with this row.
     *
     * @return The list of readings.
     */
    public List<FlowsheetReading> getReadings() {
        // Returns the internal list, so callers' edits change this row directly.
        return this.readings;
    }

    /**
     * Returns the unit measurement for row.
     * @return The unit measurement for the row.
     */
    public String getUnit() {
        return row.getUnit();
    }

    /** Returns the minimum value */
    public double getMinValue() {
        return row.getMinValue();
    }

    /** Returns the maximum value */
    public double getMaxValue() {
        return row.getMaxValue();
    }

    /**
     * Gets the row name associated with this row.
     * @return The name for the row.
     */
    public String getName() {
        return row.getName();
    }

    /**
     * Gets the display label associated with this row.
     * @return The row label.
     */
    public String getLabel() {
        return row.getLabel();
    }

    /**
     * Gets the string label representing the row subtitle.
     * @return The row subtitle.
     */
    public String getSubtitle() {
        return row.getSubtitle();
    }

    /**
     * Returns the type of the row.
     * @return The type of row this row is.
     */
    public String getRowType() {
        return row.getRowType();
    }

    /** The index that the row should display at */
    public int getDisplayIndex() {
        return row.getDisplayIndex();
    }

    /**
     * The number of decimal places to display for values
     * @return an integer that indicates how many decimal places values should contain
     */
    public int getDecimalPlaces() {
        return row.getDecimalPlaces();
    }

    /** Returns the type of graph we want to display */
    public GraphView.GraphType getGraphType() {
        return row.getGraphType();
    }

    /*
     * Boolean Getters
     */

    /**
     * Used when the user may enter data into the field.
     * @return true if its editable, else false
     */
    public boolean isEditable() {
        return row.isEditable();
    }

    /**
     * True is the column stores summary data, false otherwise
     * @return true if column stores summary data, false otherwise
     */
    public boolean isSummary() {
        return row.isSummary();
    }

    /**
     * True if row is pinned
     * @return true if row is pinned, false otherwise
     */
    public boolean isPinned() {
        return row.isPinned();
    }

    /**
     * Whether the row is sortable
     * @return boolean value
     */
    public boolean isSortable() {
        return row.isSortable();
    }

    /**
     * true if this row should be highlighted on the graph page
     * @return boolean value
     */
    public boolean isHighlighted() {
        return row.isHighlighted();
    }

    /** Whether this row can be displayed in a graph */
    public boolean isGraphable() {
        return row.isGraphable();
    }

    /**
     * True is the row has multiple lines to display, false otherwise
     * @return true if row has multiple lines, false otherwise
     */
    public boolean isMultiline() {
        return row.isMultiline();
    }

    /*
     * Boolean calculations
     */

    /**
     * Gets whether the row contains readings
     * @return true if the row contains readings, false otherwise
     */
    public boolean hasReadings() {
        return getReadings().size() > 0;
    }

    /**
     * Indicates if the row can be combined
     * @return true if the row can be combined; otherwise false
     */
    public boolean isCombinable() {
        return row.isCombinable();
    }

    /**
     * Indicates if this row contains readings derived from other columns
     * @return true if this row's values are derived from other columns; otherwise false
     */
    public boolean isDerived() {
        return row.isDerived();
    }

    /**
     * Indicates if row is read-only
     * @return true if row is read-only; otherwise false
     */
    public boolean isReadOnly() {
        return row.isReadOnly();
    }

    /*
     * Parcelable
     */

    /** Constructor to create the object from a Parcel. */
    public FlowsheetRowWithReadings(Parcel in) {
        // Must read in the same order writeToParcel writes: the row, then the readings.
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
        // Each reading must be a type Parcel.writeList can write, or writing fails at runtime.
        dest.writeList(readings);
    }

    public static final Parcelable.Creator<FlowsheetRowWithReadings> CREATOR = new Parcelable.Creator<FlowsheetRowWithReadings>() {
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
