package epic.mychart.android.library.graphics;

/**
 * The values of one graph series with its title, comment, precision and its normal range: a
 * value below the minimum or above the maximum is out of range.
 */
public abstract class GraphData {

    /**
     * Where a value lies against the normal range of the series.
     */
    public enum Range {
        LOW, NORMAL, HIGH
    }

    private final String title;
    private final int precision;
    private String comment;
    private double minValue = Double.NaN;
    private double maxValue = Double.NaN;

    protected GraphData(String title, int precision) {
        this.title = title;
        this.precision = precision;
    }

    public abstract int size();

    /**
     * @return the value at the index, NaN where there is none.
     */
    public abstract double getValue(int index);

    public boolean isEmpty() {
        for (int i = 0; i < size(); i++) {
            if (!NumberUtils.isInvalid(getValue(i))) {
                return false;
            }
        }
        return true;
    }

    public String getTitle() {
        return title;
    }

    public int getPrecision() {
        return precision;
    }

    public String getComment() {
        return comment;
    }

    void setComment(String comment) {
        this.comment = comment;
    }

    public double getMinValue() {
        return minValue;
    }

    void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public Range getRange(double value) {
        if (!NumberUtils.isInvalid(minValue) && value < minValue) {
            return Range.LOW;
        }
        if (!NumberUtils.isInvalid(maxValue) && value > maxValue) {
            return Range.HIGH;
        }
        return Range.NORMAL;
    }

    /**
     * @return the lowest value to show: the lowest valid value or the range minimum, NaN when
     * there is neither.
     */
    public double getLowestValue() {
        double lowest = minValue;
        for (int i = 0; i < size(); i++) {
            double value = getValue(i);
            if (!NumberUtils.isInvalid(value) && (NumberUtils.isInvalid(lowest) || value < lowest)) {
                lowest = value;
            }
        }
        return lowest;
    }

    /**
     * @return the highest value to show: the highest valid value or the range maximum, NaN when
     * there is neither.
     */
    public double getHighestValue() {
        double highest = maxValue;
        for (int i = 0; i < size(); i++) {
            double value = getValue(i);
            if (!NumberUtils.isInvalid(value) && (NumberUtils.isInvalid(highest) || value > highest)) {
                highest = value;
            }
        }
        return highest;
    }
}
