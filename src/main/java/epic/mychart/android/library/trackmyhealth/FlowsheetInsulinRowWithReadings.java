/*
 * Combined insulin row that graphs bolus and basal readings together while also keeping them
 * apart. Every reading lands in this row's own list, and bolus and basal readings are also copied
 * into firstRow and secondRow. period holds a code chosen from the selected day, week, month or
 * year range, and copy carries it along with deep copies of both sub-rows.
 */
package epic.mychart.android.library.trackmyhealth;

import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.graphics.GraphView;

public class FlowsheetInsulinRowWithReadings extends FlowsheetRowWithReadings {

    /**
     * Starts at the code that updatePeriod also chooses for DAY.
     */
    private String period = "2";
    private FlowsheetRowWithReadings firstRow;
    private FlowsheetRowWithReadings secondRow;

    @Override
    public void clearReadings() {
        super.clearReadings();
        firstRow.clearReadings();
        secondRow.clearReadings();
    }

    /**
     * A reading that is neither bolus nor basal stays only in the combined list.
     */
    @Override
    public void addReading(FlowsheetReading reading) {
        super.addReading(reading);
        if (reading.isInsulinDeliveryBolus()) {
            firstRow.addReading(reading);
        } else if (reading.isInsulinDeliveryBasal()) {
            secondRow.addReading(reading);
        }
    }

    /**
     * Week and month share "3", and any other or null value falls back to "2", the same as DAY.
     */
    public void updatePeriod(DayWeekMonthYear dwmy) {
        if (dwmy == DayWeekMonthYear.DAY) {
            period = "2";
        } else if (dwmy == DayWeekMonthYear.WEEK) {
            period = "3";
        } else if (dwmy == DayWeekMonthYear.MONTH) {
            period = "3";
        } else if (dwmy == DayWeekMonthYear.YEAR) {
            period = "5";
        } else {
            period = "2";
        }
    }

    /**
     * The display title is stored as the id and the units as the name; copy passes getId and
     * getName back through this constructor.
     */
    public FlowsheetInsulinRowWithReadings( FlowsheetRowWithReadings firstRow, FlowsheetRowWithReadings secondRow, String displayTitle, String units ) {
        super( );

        this.firstRow = firstRow;
        this.secondRow = secondRow;

        setLabel("insulin");
        setId(displayTitle);

        setName(units);
        // The combined row sorts at the position of firstRow.
        setSortOrder(firstRow.getDisplayIndex());
    }

    public String getPeriod() {
        return period;
    }

    public FlowsheetRowWithReadings getSecondRow() {
        return secondRow;
    }
    public FlowsheetRowWithReadings getFirstRow() {
        return firstRow;
    }

    /**
     * Both sub-rows are copied deeply. The combined readings come from a copy of the base row, and
     * period is set directly because the constructor resets it to "2".
     */
    @Override
    public FlowsheetInsulinRowWithReadings copy()
    {
        FlowsheetInsulinRowWithReadings copy = new FlowsheetInsulinRowWithReadings(firstRow.copy(), secondRow.copy(), getId(), getName());
        FlowsheetRowWithReadings copyBase = super.copy();
        copy.setReadings(copyBase.getReadings());
        copy.period = period;
        return copy;
    }

    @Override
    public GraphView.GraphType getGraphType() {
        return GraphView.GraphType.INSULIN;
    }

    /**
     * Depends only on the sub-rows, so readings that are neither bolus nor basal do not count.
     */
    @Override
    public boolean hasReadings() {
        return firstRow.hasReadings() || secondRow.hasReadings();
    }

    @Override
    public boolean isGraphable() {
        return true;
    }
}
