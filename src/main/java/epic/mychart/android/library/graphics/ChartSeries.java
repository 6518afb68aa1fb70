/*
 * Holds one value per slot in a plain array, which getValue indexes directly. Its range and
 * comment are set through the nested builder.
 */
package epic.mychart.android.library.graphics;

/**
 * A series of one value a slot (a day), drawn as bars.
 */
public class ChartSeries extends GraphData {
    private final double[] values;

    private ChartSeries(String title, double[] values, int precision) {
        super(title, precision);
        this.values = values;
    }

    @Override
    public int size() {
        // The count includes NaN slots, and GraphData.isEmpty checks those slots for valid values.
        return values.length;
    }

    @Override
    public double getValue(int index) {
        return values[index];
    }

    public static class Builder {
        private final ChartSeries series;

        public Builder(String title, double[] values, int precision) {
            series = new ChartSeries(title, values, precision);
        }

        public Builder setComment(String comment) {
            series.setComment(comment);
            return this;
        }

        public Builder setMinValue(double minValue) {
            series.setMinValue(minValue);
            return this;
        }

        public Builder setMaxValue(double maxValue) {
            series.setMaxValue(maxValue);
            return this;
        }

        /**
         * Returns the same instance the builder edits, so builder calls made after build still
         * change the returned series.
         */
        public ChartSeries build() {
            return series;
        }
    }
}
