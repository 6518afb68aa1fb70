package epic.mychart.android.library.trackmyhealth;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * A flowsheet row with readings paired with a second row and its readings.
 */
class FlowsheetTwoRowsWithReadings extends FlowsheetRowWithReadings {

    private final FlowsheetRow secondRow;
    /**
     * Kept apart from the inherited readings, so hasReadings checks both lists.
     */
    private final List<FlowsheetReading> secondReadings;

    public FlowsheetTwoRowsWithReadings() {
        super();
        secondRow = new FlowsheetRow();
        secondReadings = new ArrayList<>();
    }

    /** Constructor */
    public FlowsheetTwoRowsWithReadings(FlowsheetRowWithReadings firstRow, FlowsheetRowWithReadings secondRow, String firstRowLabel, String secondRowLabel) {
        super(firstRow);
        // Copies the row fields, but the reading objects in secondReadings are shared with the
        // source row.
        this.secondRow = new FlowsheetRow(secondRow.getRow());
        this.secondReadings = new ArrayList<>(secondRow.getReadings());
        this.setLabel(firstRowLabel);
        // The second row label is stored as this row's ID, replacing the first row's ID.
        this.setId(secondRowLabel);
    }

    /** Copy constructor */
    public FlowsheetTwoRowsWithReadings(FlowsheetTwoRowsWithReadings flowsheetRowWithReadings) {
        super(flowsheetRowWithReadings);
        secondRow = new FlowsheetRow(flowsheetRowWithReadings.getSecondRow());
        secondReadings = new ArrayList<>(flowsheetRowWithReadings.getSecondReadings());
    }

    /** Returns a copy of this value with its own lists of readings */
    @Override
    public FlowsheetTwoRowsWithReadings copy() {
        // The copy constructor already builds new lists; these calls replace them with fresh lists
        // of the same readings.
        FlowsheetTwoRowsWithReadings value = new FlowsheetTwoRowsWithReadings(this);
        value.setReadings(new ArrayList<>(this.getReadings()));
        value.setSecondReadings(new ArrayList<>(this.getSecondReadings()));
        return value;
    }

    /** {@inheritDoc} */
    @Override
    public void parseXml(XmlPullParser parser, String tagToEndOn) {

    }

    /**
     * Adds the reading to the list of second readings
     * @param reading value to add to the list.
     */
    public void addSecondReading(FlowsheetReading reading) {
        getSecondReadings().add(reading);
    }

    /** Clears all of the second readings held in this object */
    public void clearSecondReadings() {
        getSecondReadings().clear();
    }

    @Override
    public boolean hasReadings() {
        // True if either row has any readings, so one empty side does not hide the pair.
        return super.hasReadings() || secondReadings.size() > 0;
    }

    public String getSecondLabel() {
        return secondRow.getLabel();
    }

    public String getSecondSubtitle() {
        return secondRow.getSubtitle();
    }

    /** Sets second readings, clearing any second readings it already has registered */
    private void setSecondReadings(List<FlowsheetReading> readingList) {
        // Clearing first means passing this object's own secondReadings list would leave it empty.
        secondReadings.clear();
        secondReadings.addAll(readingList);
    }

    /** The total count of second readings associated with this object */
    public int getSecondReadingCount() {
        return getSecondReadings().size();
    }

    /**
     * Gets the set of second readings for this row.
     *
     * @return The list of readings for the second row.
     */
    public List<FlowsheetReading> getSecondReadings() {
        return this.secondReadings;
    }

    /**
     * Gets the underlying second flowsheet row.
     * @return The underlying flowsheet row information.
     */
    public FlowsheetRow getSecondRow() {
        return this.secondRow;
    }

    /** Gets the unit measurement for the second row. */
    public String getSecondUnit() {
        return secondRow.getUnit();
    }

    /** Returns the minimum value */
    public double getSecondMinValue() {
        return secondRow.getMinValue();
    }

    /** Returns the maximum value */
    public double getSecondMaxValue() {
        return secondRow.getMaxValue();
    }

    /** The index that the second row should display at */
    public int getSecondDisplayIndex() {
        return secondRow.getDisplayIndex();
    }

    /** String describing the second row's type */
    public String getSecondRowType() {
        return secondRow.getRowType();
    }

    /** Whether the second row can be combined */
    public boolean isSecondCombinable() {
        return secondRow.isCombinable();
    }

    /** Whether this row is highlighted on the graph page */
    public boolean isSecondHighlighted() {
        return secondRow.isHighlighted();
    }

    /** Whether this row can be displayed in a graph */
    public boolean isSecondGraphable() {
        return secondRow.isGraphable();
    }

    /**
     * Indicates if the second row has multiple lines to display.
     * @return true is the row has multiple lines, false otherwise
     */
    public boolean isSecondMultiline() {
        return secondRow.isMultiline();
    }

    /**
     * Indicates if this row contains readings derived from other columns
     * @return true if this row's values are derived from other columns; otherwise false
     */
    public boolean isSecondDerived() {
        return secondRow.isDerived();
    }

    /**
     * Indicates if row is read-only
     * @return true if row is read-only; otherwise false
     */
    public boolean isSecondReadOnly() {
        return secondRow.isReadOnly();
    }

    /*
     * Parcelable
     */
    public FlowsheetTwoRowsWithReadings (Parcel in) {
        super(in);
        // Follows the superclass fields in the parcel, in the same order writeToParcel writes
        // them.
        secondRow = in.readParcelable(FlowsheetRow.class.getClassLoader());
        secondReadings = new ArrayList<>();
        in.readList(secondReadings, FlowsheetReading.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(secondRow, flags);
        dest.writeList(secondReadings);
    }

    public static final Parcelable.Creator<FlowsheetTwoRowsWithReadings> CREATOR = new Parcelable.Creator<FlowsheetTwoRowsWithReadings>() {
        @Override
        public FlowsheetTwoRowsWithReadings createFromParcel(Parcel in) {
            return new FlowsheetTwoRowsWithReadings(in);
        }

        @Override
        public FlowsheetTwoRowsWithReadings[] newArray(int size) {
            return new FlowsheetTwoRowsWithReadings[size];
        }
    };
}
