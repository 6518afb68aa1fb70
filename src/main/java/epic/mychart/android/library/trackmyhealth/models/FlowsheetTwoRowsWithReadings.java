/*
 * Combines two flowsheet rows, each with its own reading list, into one item for two-value
 * measurements such as blood pressure. The first row and its readings live in the parent class,
 * and the second row and its list are kept here with a parallel set of getters. Copies and Parcel
 * round trips carry both halves, with the parent's data always written and read before this
 * class's.
 */
package epic.mychart.android.library.trackmyhealth.models;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * FlowsheetRowWithReadings  with a few additional values, specifically for use in
 * two-value rows like Blood Pressure.
 */
public class FlowsheetTwoRowsWithReadings extends FlowsheetRowWithReadings {
    /**
     * Second row definition; every getSecond and isSecond accessor reads from it.
     */
    private final FlowsheetRow secondRow;
    /**
     * Owned list for the second row's readings; like the parent's list, the reference is fixed and
     * its contents are changed in place.
     */
    private final List<FlowsheetReading> secondReadings;

    /**
     * Initializes values
     */
    public FlowsheetTwoRowsWithReadings() {
        super();

        secondRow = new FlowsheetRow();
        secondReadings = new ArrayList<>();
    }

    /**
     * Takes the first row and its readings from row1 through the parent copy constructor and the
     * second half from row2. name and description are then written into the first row only,
     * through the parent setters.
     */
    public FlowsheetTwoRowsWithReadings(FlowsheetRowWithReadings row1, FlowsheetRowWithReadings row2, String name, String description) {
        super(row1);
        secondRow = new FlowsheetRow(row2.getRow());
        secondReadings = new ArrayList<>(row2.getReadings());

        setName(name);
        setDescription(description);
    }

    /**
     * Each half gets its own row and its own list, while the FlowsheetReading objects are shared
     * with other.
     */
    public FlowsheetTwoRowsWithReadings(FlowsheetTwoRowsWithReadings other) {
        super(other);


        secondRow = new FlowsheetRow(other.getSecondRow());
        secondReadings = new ArrayList<>(other.getSecondReadings());
    }

    /**
     * Must call super(in) first, since writeToParcel writes the parent's fields before secondRow
     * and secondReadings.
     */
    public FlowsheetTwoRowsWithReadings(Parcel in) {
        super(in);
        secondRow = in.readParcelable(FlowsheetRow.class.getClassLoader());
        secondReadings = new ArrayList<>();
        in.readList(secondReadings, FlowsheetReading.class.getClassLoader());
    }

    //getters and setters for second row.
    public String getSecondName() {
        return secondRow.getRowId();
    }

    public String getSecondTemplate() {
        return secondRow.getName();
    }

    public boolean isSecondTracked() {
        return secondRow.isType32007();
    }

    public boolean isSecondGraphable() {
        return secondRow.isNumeric();
    }

    public int getSecondPrecision() {
        return secondRow.getDecimals();
    }

    public double getSecondMinValue() {
        return secondRow.getWarningMinValue();
    }

    public double getSecondMaxValue() {
        return secondRow.getWarningMaxValue();
    }

    public boolean isSecondHidden() {
        return secondRow.isSpecialType();
    }

    public boolean isSecondRequired() {
        return secondRow.isSecondaryType();
    }

    public boolean isSecondSummary() {
        return secondRow.hasWarningMinValue();
    }

    public boolean isSecondPrimary() {
        return secondRow.hasMonthlyAccumulation();
    }

    public String getSecondTitle() {
        return secondRow.getInstructions();
    }

    public String getSecondComment() {
        return secondRow.getUnit();
    }

    public int getSecondReadingCount() { return getSecondReadings().size(); }

    public List<FlowsheetReading> getSecondReadings() {
        return secondReadings;
    }

    public FlowsheetRow getSecondRow() {
        return secondRow;
    }

    public void addSecondReading(FlowsheetReading reading) {
        getSecondReadings().add(reading);
    }

    public void clearSecondReadings() {
        getSecondReadings().clear();
    }

    /**
     * Clears first, so it must not be handed secondReadings itself; copy() passes a new list.
     */
    private void setSecondReadings(List<FlowsheetReading> readings) {
        this.secondReadings.clear();
        this.secondReadings.addAll(readings);
    }

    /**
     * Returns the subclass type so a copy keeps both rows; both reading lists are refilled from
     * fresh lists holding the same reading objects.
     */
    @Override
    public FlowsheetTwoRowsWithReadings copy() {
        FlowsheetTwoRowsWithReadings flowsheetTwoRowsWithReadings = new FlowsheetTwoRowsWithReadings(this);
        flowsheetTwoRowsWithReadings.replaceReadings(new ArrayList<>(getReadings()));
        flowsheetTwoRowsWithReadings.setSecondReadings(new ArrayList<>(getSecondReadings()));
        return flowsheetTwoRowsWithReadings;
    }

    /**
     * True when either row has data; for example, no first readings and one second reading still
     * gives true.
     */
    @Override
    public boolean hasReadings() {
        return super.hasReadings() || !secondReadings.isEmpty();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(secondRow, flags);
        dest.writeList(secondReadings);
    }

    public static final Creator<FlowsheetTwoRowsWithReadings> CREATOR = new Creator<FlowsheetTwoRowsWithReadings>() {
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
