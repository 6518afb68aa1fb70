package epic.mychart.android.library.graphics;

/**
 * Two series of one row split by category, such as the basal and the bolus insulin deliveries,
 * summed per period.
 */
public class CategorizedChartSeries {
    private final String title;
    private final GraphArrayUtil primarySeries;
    private final GraphArrayUtil secondarySeries;
    private final int precision;

    public CategorizedChartSeries(String title, GraphArrayUtil primarySeries, GraphArrayUtil secondarySeries, int precision) {
        this.title = title;
        this.primarySeries = primarySeries;
        this.secondarySeries = secondarySeries;
        this.precision = precision;
    }

    public String getTitle() {
        return title;
    }

    public GraphArrayUtil getPrimarySeries() {
        return primarySeries;
    }

    public GraphArrayUtil getSecondarySeries() {
        return secondarySeries;
    }

    public int getPrecision() {
        return precision;
    }

    public boolean hasReadings() {
        return primarySeries.hasReadings() || secondarySeries.hasReadings();
    }
}
