package epic.mychart.android.library.trackmyhealth.supportclasses;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.graphics.CategorizedChartSeries;
import epic.mychart.android.library.graphics.ChartSeries;
import epic.mychart.android.library.graphics.GraphArrayUtil;
import epic.mychart.android.library.graphics.GraphPoint;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetInsulinRowWithReadings;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetReading;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetRowWithReadings;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetTwoRowsWithReadings;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Builds flowsheet charts from rows or readings.
 */
public final class FlowsheetChartBuilder {

    /**
     * Builds a ChartSeries for the FlowsheetRowWithReadings, summing all readings on a particular day.
     * @param row The FlowsheetRowWithReadings to build that chart for
     * @param startInstant The earliest date to get readings for. Null includes all.
     * @return The ChartSeries resulting from the row
     */
    public static ChartSeries buildRowChart(FlowsheetRowWithReadings row, Date startInstant) {
        // Readings are expected newest first, so the last element is the oldest. When startInstant
        // is null the list must not be empty, or the lookup of the oldest reading throws.
        String title = row.getTitle();
        String comment = row.getComment();
        Date today = new Date();
        int numDays;
        if (startInstant == null) {
            // Get the oldest reading, which is last in the list
            Date oldestInstant = row.getReadings().get(row.getReadings().size() - 1).getInstantTaken();
            numDays = DateUtil.countDaysBetween(oldestInstant, today);
        } else {
            numDays = DateUtil.countDaysBetween(startInstant, today);
        }
        // One slot per day counted back from today. A reading taken today has daysAgo 0, which
        // gives the index numDays, the last slot of the array. The index arithmetic therefore
        // depends on how DateUtil.countDaysBetween counts the boundary days.
        double[] yVals = new double[numDays + 1];
        for (FlowsheetReading reading : row.getReadings()) {
            Date instant = reading.getInstantTaken();
            // Because the list runs newest to oldest, the first reading before startInstant ends
            // the loop, and every later reading is older still.
            if (startInstant != null && instant.before(startInstant)) {
                break;
            }
            int daysAgo = DateUtil.countDaysBetween(reading.getInstantTaken(), today);
            // Readings on the same day are summed, not averaged. With numDays 7, two readings of 3
            // and 4 taken two days ago both land in index 5, giving 7.
            yVals[numDays - daysAgo] += reading.getNumericValue();
        }

        ChartSeries.Builder builder = new ChartSeries.Builder(title, yVals, row.getPrecision());

        if (!StringUtils.isNullOrWhiteSpace(comment)) {
            builder.setComment(comment);
        }
        // The minimum is tied to isSummary and the maximum to isActive. These two flags are
        // separate, so a series may carry either bound, both, or neither.
        if (row.isSummary()) {
            builder.setMinValue(row.getMinValue());
        }
        if (row.isActive()) {
            builder.setMaxValue(row.getMaxValue());
        }
        return builder.build();
    }

    /**
     * Builds the CategorizedChartSeries for a FlowsheetInsulinRowWithReadings object.
     * @param row The FlowsheetInsulinRowWithReadings to build that chart for
     * @param startInstant The earliest date to get readings for. Null includes all.
     * @return The CategorizedChartSeries resulting from the row
     */
    public static CategorizedChartSeries buildInsulinChart(FlowsheetInsulinRowWithReadings row, Date startInstant) {
        GraphArrayUtil primarySeries = new GraphArrayUtil.Builder(row.getPrimaryRow().getTitle(), row.getPrecision()).build();

        // Both series use the row's single period code and are placed at period midpoints, so the
        // bars of the two rows line up on the same x positions.
        addBucketedReadingPoints(primarySeries, row.getPrimaryRow().getReadings(), startInstant, row.getPeriodCode(), true);

        GraphArrayUtil secondarySeries = new GraphArrayUtil.Builder(row.getSecondaryRow().getTitle(), row.getPrecision()).build();
        addBucketedReadingPoints(secondarySeries, row.getSecondaryRow().getReadings(), startInstant, row.getPeriodCode(), true);

        return new CategorizedChartSeries(row.getTitle(), primarySeries, secondarySeries, row.getPrecision());
    }

    /**
     * Adds a GraphPoint for each reading of the FlowsheetRow, placing each reading along the
     * x-axis at its actual date time.
     * @param row The line chart to add the points to
     * @param readings The readings for the row
     * @param startInstant The earliest reading to include, null includes all
     */
    private static void addReadingPoints(GraphArrayUtil row, List<FlowsheetReading> readings, Date startInstant) {
        // This is the index of the oldest included reading, or -1 when none qualify. At -1 the
        // loop body never runs, so nothing is added.
        int startReadingIndex = findReadingIndex(readings, startInstant);

        // The loop walks indices downward so points are added oldest to newest.
        for (int i = startReadingIndex; i >= 0; i--) {
            FlowsheetReading reading = readings.get(i);
            // The x value is the raw epoch milliseconds of the reading, not a bucket.
            double xVal = reading.getInstantTaken().getTime();

            if (reading.isNumeric()) {
                double yVal = reading.getNumericValue();
                boolean isAbnormal = reading.isAbnormal();
                GraphPoint point = new GraphPoint(xVal, yVal, isAbnormal, reading.getStrictMetadata());
                row.addPoint(point);
            } else {
                // A non-numeric reading still gets a point at its time, but it carries no y value.
                GraphPoint point = new GraphPoint(xVal, reading.isAbnormal(), reading.getStrictMetadata());
                row.addPoint(point);
            }
        }
    }

    /**
     * Adds the readings summed per period, each point placed at the start of its period.
     * @param row The chart to add the points to
     * @param readings The readings for the row
     * @param startInstant The earliest reading to include, null includes all
     * @param reportedPeriod The period code
     */
    private static void addReadingPointsByPeriod(GraphArrayUtil row, List<FlowsheetReading> readings, Date startInstant, String reportedPeriod) {
        // The points sit at the start of each period, not its middle.
        addBucketedReadingPoints(row, readings, startInstant, reportedPeriod, false);
    }

    /**
     * Adds the readings summed per period (bucket) to the series.
     * <p/><ul>
     * <li> The period code decides which Calendar fields are truncated to find a reading's bucket.
     * <li> Readings are walked from the oldest included one to the newest.
     * <li> Readings in the same bucket are added to a running total.
     * <li> When a reading starts a new bucket, the previous total is recorded as a graph
     * point and totaling restarts.
     * <li> After the walk, the last bucket is recorded as well.
     * </ul><p/>
     * When isMidPoint is set, each point is moved to the middle of its period.
     *
     * @param row The series to add bars to
     * @param readings The readings to add
     * @param startInstant The earliest reading to include, null includes all
     * @param periodCode The period code
     * @param isMidPoint Whether to place the points at the middle of their period
     */
    private static void addBucketedReadingPoints(GraphArrayUtil row, List<FlowsheetReading> readings, Date startInstant, String periodCode, boolean isMidPoint) {
        // Find the oldest reading that is not before the start instant, ignore the rest.
        int readingIndex = findReadingIndex(readings, startInstant);
        // When no reading is on or after startInstant, no point is added, not even an empty
        // bucket.
        if (readingIndex == -1) {
            return;
        }
        FlowsheetReading flowsheetReading = readings.get(readingIndex);
        // Calendar fields to truncate for this periodCode.
        int[] fields = getFieldsForPeriod(periodCode);
        // Determine the first bucket.
        Date bucketInstantIter = DateUtil.truncateToFields(flowsheetReading.getInstantTaken(), fields);
        // A non-numeric reading still adds whatever getNumericValue returns to the total.
        double bucketValueIter = flowsheetReading.getNumericValue();
        boolean bucketIsAbnormalIter = flowsheetReading.isAbnormal();

        // With a single reading the loop is skipped, and only the final point below is emitted.
        if (readings.size() > 1) {
            // Get reading instant truncated to period fields, then compare to the accumulating
            // bucket; if equal, we accumulate the reading value into the value we will output,
            // otherwise we output and reinitialize.
            for (int i = readingIndex - 1; i >= 0; i--) {
                // Get next flowsheetReading in time order.
                flowsheetReading = readings.get(i);
                Date instantNext = DateUtil.truncateToFields(flowsheetReading.getInstantTaken(), fields);
                // Buckets compare equal only when every truncated field matches. Readings must
                // therefore be time ordered, or a single bucket can be emitted more than once.
                if (bucketInstantIter.compareTo(instantNext) == 0) {
                    // This next instant falls into the current accumulation bucket
                    bucketValueIter += flowsheetReading.getNumericValue();
                    bucketIsAbnormalIter = bucketIsAbnormalIter || flowsheetReading.isAbnormal();
                } else {
                    // This next instant is in a new bucket; output the current one.
                    long xVal = isMidPoint ? (bucketInstantIter.getTime() + (1000 * getPeriodDurationSeconds(periodCode, bucketInstantIter))) : bucketInstantIter.getTime();
                    GraphPoint pair = new GraphPoint(xVal, bucketValueIter, bucketIsAbnormalIter, null);
                    row.addPoint(pair);
                    // Restart totaling from the new bucket.
                    bucketValueIter = flowsheetReading.getNumericValue();
                    bucketIsAbnormalIter = flowsheetReading.isAbnormal();
                    bucketInstantIter = instantNext;
                }
            }
        }
        // Despite its name, getPeriodDurationSeconds returns half a period. For the daily code the
        // point lands 43,200,000 ms, which is 12 hours, after midnight.
        long xVal = isMidPoint ? (bucketInstantIter.getTime() + (1000 * getPeriodDurationSeconds(periodCode, bucketInstantIter))) : bucketInstantIter.getTime();
        // Output the last bucket.
        GraphPoint pair = new GraphPoint(xVal, bucketValueIter, bucketIsAbnormalIter, null);
        row.addPoint(pair);
    }

    /**
     * Get the Calendar fields to truncate for each period.
     * @param periodCode The period
     * @return Fields to truncate
     */
    public static int[] getFieldsForPeriod(String periodCode) {
        // This switches on a String, so a null periodCode throws NullPointerException.
        switch (periodCode) {
            case "2": // Hourly
                return new int[] {Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND};

            case "5": // Monthly
                // Truncating DAY_OF_MONTH leaves the result to DateUtil.truncateToFields. Days of
                // the month start at 1, not 0.
                return new int[] {Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND};

            case "3": // Daily

                return new int[] {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND};
            default:
                // Unknown codes clear only the milliseconds. Every distinct second then forms its
                // own bucket, and getPeriodDurationSeconds returns 0 for them.
                return new int[] {Calendar.MILLISECOND};
        }
    }

    /**
     * Gets the offset from the start of a period to its middle, in seconds.
     *
     * @param periodCode The period
     * @param instant The start of the period
     * @return Half the period duration in seconds
     */
    public static long getPeriodDurationSeconds(String periodCode, Date instant) {
        switch(periodCode) {
            case "2": // Hourly - 30 minutes
                return 60 * 30;
            case "3": // Daily - 12 hours
                return 60 * 60 * 12;
            case "5": {// Monthly - half the number of days in the month from the instant
                Calendar calendar = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
                calendar.setTime(instant);
                // Calendar.add rolls over the month length. For example, a bucket starting 1
                // February in a non-leap year gives 28 days, and 28 / 2 × 86,400 = 1,209,600
                // seconds.
                calendar.add(Calendar.MONTH, 1);
                Date futureDate = calendar.getTime();
                float numDays = DateUtil.countDaysBetween(instant, futureDate);
                // The result is a float and is truncated to whole seconds. Odd month lengths give
                // a half day, for example 31 days gives 15.5 days, or 1,339,200 seconds.
                return (long) ((numDays / 2f) * (60 * 60 * 24));
            }
            default:
                return 0;
        }
    }

    /**
     * Gets the first reading that is after the specified start instant.  Returns -1 if no reading found
     * @param readings The list of readings for a row
     * @param startInstant The instant to filter on
     * @return The index of the first readings that was taken after the start instant.  Null includes all.
     */
    private static int findReadingIndex(List<FlowsheetReading> readings, Date startInstant) {
        // With no start instant the oldest reading is used. An empty list gives -1.
        if (startInstant == null) return readings.size() - 1;

        // The scan runs from the oldest reading toward the newest and returns the first reading
        // that is not before startInstant, so a reading exactly at startInstant is included.
        for (int i = readings.size() - 1; i >= 0; i--) {
            FlowsheetReading reading = readings.get(i);
            Date instant = reading.getInstantTaken();
            if (!instant.before(startInstant)) {
                return i;
            }
        }
        return -1;
    }

    private FlowsheetChartBuilder() {
    }

    /**
     * Builds an array containing the chart series for the primary and possibly secondary
     * row on the FlowsheetRowWithReadings.
     *
     * @param row The Flowsheet row data for the chart.
     * @param startInstant How far back to plot the chart, null includes all.
     * @return An array of line charts, containing two elements
     * if the row is two-series, otherwise, one.
     */
    public static GraphArrayUtil[] buildRowCharts(FlowsheetRowWithReadings row, Date startInstant) {
        String primaryTitle = row.getTitle();
        String primaryComment = row.getComment();
        boolean primaryIsEditable = row.isEditable();
        GraphArrayUtil.Builder primarySeriesBuilder = new GraphArrayUtil.Builder(primaryTitle, row.getPrecision());
        if (!StringUtils.isNullOrWhiteSpace(primaryComment)) {
            primarySeriesBuilder.setComment(primaryComment);
        }
        if (primaryIsEditable) {
            if (row.isSummary()) {
                primarySeriesBuilder.setMinValue(row.getMinValue());
            }
            if (row.isActive()) {
                primarySeriesBuilder.setMaxValue(row.getMaxValue());
            }
        }
        GraphArrayUtil primarySeries = primarySeriesBuilder.build();
        if (row.isPrimary()) {
            // A primary row is always bucketed by day, using code "3", and placed at the start of
            // the day. Any other row plots each raw reading.
            addReadingPointsByPeriod(primarySeries, row.getReadings(), startInstant, "3");
        } else {
            addReadingPoints(primarySeries, row.getReadings(), startInstant);
        }

        if (row instanceof FlowsheetTwoRowsWithReadings) {
            FlowsheetTwoRowsWithReadings twoRowsWithReadings = (FlowsheetTwoRowsWithReadings) row;
            String secondaryTitle = twoRowsWithReadings.getSecondTemplate();
            String secondaryComment = twoRowsWithReadings.getSecondComment();
            // Editability of the second series comes from the shared row, so both series share the
            // same isEditable value.
            boolean secondaryIsEditable = row.isEditable();
            GraphArrayUtil.Builder secondarySeriesBuilder = new GraphArrayUtil.Builder(secondaryTitle, row.getPrecision());
            if (!StringUtils.isNullOrWhiteSpace(secondaryComment)) {
                secondarySeriesBuilder.setComment(secondaryComment);
            }
            if (secondaryIsEditable) {
                if (twoRowsWithReadings.isSecondSummary()) {
                    secondarySeriesBuilder.setMinValue(twoRowsWithReadings.getSecondMinValue());
                }
                if (twoRowsWithReadings.isSecondTracked()) {
                    secondarySeriesBuilder.setMaxValue(twoRowsWithReadings.getSecondMaxValue());
                }
            }
            GraphArrayUtil secondarySeries = secondarySeriesBuilder.build();
            if (twoRowsWithReadings.isSecondPrimary()) {
                addReadingPointsByPeriod(secondarySeries, twoRowsWithReadings.getSecondReadings(), startInstant, "3");
            } else {
                addReadingPoints(secondarySeries, twoRowsWithReadings.getSecondReadings(), startInstant);
            }

            // The primary series is always first in the array.
            return new GraphArrayUtil[] { primarySeries, secondarySeries };
        }

        return new GraphArrayUtil[] { primarySeries };
    }
}
