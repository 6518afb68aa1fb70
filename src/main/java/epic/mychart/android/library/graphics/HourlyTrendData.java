/*
 * Buckets a series' readings by the local hour of their time and stores the mean for each hour. It
 * takes over the series' normal range, so values are judged the same way.
 */
package epic.mychart.android.library.graphics;

import java.util.Calendar;

/**
 * The daily trend of a series: the average of its readings in each hour of the day.
 */
public class HourlyTrendData extends GraphData {
    private final double[] averages = new double[24];

    public HourlyTrendData(GraphArrayUtil series) {
        super(series.getTitle(), series.getPrecision());
        setMinValue(series.getMinValue());
        setMaxValue(series.getMaxValue());
        double[] sums = new double[24];
        int[] counts = new int[24];
        Calendar calendar = Calendar.getInstance();
        for (GraphPoint point : series.getPoints()) {
            if (point.hasY()) {
                // Calendar uses the device's default time zone, so the hour is local time.
                calendar.setTimeInMillis((long) point.getX());
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                sums[hour] += point.getY();
                counts[hour]++;
            }
        }
        for (int hour = 0; hour < 24; hour++) {
            // An hour with no readings gets NaN. For example, readings of 100 and 120 in hour 8
            // give an average of 110.
            averages[hour] = counts[hour] == 0 ? Double.NaN : sums[hour] / counts[hour];
        }
    }

    @Override
    public int size() {
        return averages.length;
    }

    @Override
    public double getValue(int hour) {
        return averages[hour];
    }
}
