package epic.mychart.android.library.trackmyhealth.models;

import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.graphics.GraphView;

/**
 * A wrapper for a flowsheet row with readings.  This is used to combine 2 different flowsheet rows into a single row for the insulin
 * row type.
 */
public class FlowsheetInsulinRowWithReadings extends FlowsheetRowWithReadings
{
    /**
     * Readings are kept both on this combined row and on these two sub-rows; clearReadings and
     * addReading keep all three in step.
     */
    private final FlowsheetRowWithReadings primaryRow, secondaryRow;
    private String periodCode = "2";

    //region Constructors
    public FlowsheetInsulinRowWithReadings(FlowsheetRowWithReadings primaryRow, FlowsheetRowWithReadings secondaryRow, String label, String description)
    {
        super();

        this.primaryRow = primaryRow;
        this.secondaryRow = secondaryRow;

        // The constructor's label parameter becomes the description and its description parameter
        // becomes the units, so callers must pass them in that order.
        setName("insulin");
        setDescription(label);
        setUnits(description);
        setPrecision(primaryRow.getPrecision());
    }
    //endregion

    //region Properties
    public String getPeriodCode()
    {
        return periodCode;
    }

    public FlowsheetRowWithReadings getSecondaryRow()
    {
        return secondaryRow;
    }

    public FlowsheetRowWithReadings getPrimaryRow()
    {
        return primaryRow;
    }
    //endregion

    @Override
    public FlowsheetInsulinRowWithReadings copy()
    {
        // Each sub-row is copied separately so that the copy's sub-rows are distinct objects from
        // this row's sub-rows.
        FlowsheetInsulinRowWithReadings copy = new FlowsheetInsulinRowWithReadings(primaryRow.copy(), secondaryRow.copy(),
                getDescription(), getComment());

        // The combined readings are copied through the superclass, then carried over.
        copy.replaceReadings(super.copy().getReadings());
        copy.periodCode = periodCode;
        return copy;
    }

    //region Setters

    @Override
    public void clearReadings()
    {
        super.clearReadings();
        primaryRow.clearReadings();
        secondaryRow.clearReadings();
    }

    @Override
    public void addReading(FlowsheetReading reading)
    {
        // Every reading goes on the combined row; it also goes to a sub-row only for type code
        // 32065 (primary) or 32064 (secondary).
        super.addReading(reading);

        if (reading.isPrimaryType())
            primaryRow.addReading(reading);
        else if (reading.isSecondaryType())
            secondaryRow.addReading(reading);
    }

    public void setPeriodCode(DayWeekMonthYear period)
    {
        // WEEK and MONTH both map to "3"; a null or any other period falls back to "2", the same
        // as the field's starting value.
        if (period == DayWeekMonthYear.DAY)
            periodCode = "2";
        else if (period == DayWeekMonthYear.WEEK)
            periodCode = "3";
        else if (period == DayWeekMonthYear.MONTH)
            periodCode = "3";
        else if (period == DayWeekMonthYear.YEAR)
            periodCode = "5";
        else
            periodCode = "2";
    }

    //endregion

    //region HasReadings

    @Override
    public boolean hasReadings()
    {
        // Only the sub-rows are checked, so readings added here with neither type code do not
        // count.
        return primaryRow.hasReadings() || secondaryRow.hasReadings();
    }

    @Override
    public boolean isEditable()
    {
        return true;
    }

    @Override
    public GraphView.GraphType getGraphType()
    {
        return GraphView.GraphType.INSULIN;
    }
    //endregion
}
