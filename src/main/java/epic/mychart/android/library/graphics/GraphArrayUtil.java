/*
 * Keeps readings as GraphPoints in insertion order and exposes their y values through the
 * GraphData interface, so range checks and the lowest and highest value scans work on them. A
 * nested builder sets the title, precision, comment and range.
 */
package epic.mychart.android.library.graphics;

import java.util.ArrayList;
import java.util.List;

/**
 * A series of readings placed at their times, drawn as lines or points.
 */
public class GraphArrayUtil extends GraphData {
    private final List<GraphPoint> points = new ArrayList<>();

    private GraphArrayUtil(String title, int precision) {
        super(title, precision);
    }

    /**
     * @return true when no series of the array has a reading.
     */
    public static boolean isEmpty(GraphArrayUtil[] series) {
        for (GraphArrayUtil s : series) {
            // Stops at the first series that has any point, and an empty array counts as empty.
            if (s.hasReadings()) {
                return false;
            }
        }
        return true;
    }

    public void addPoint(GraphPoint point) {
        points.add(point);
    }

    public List<GraphPoint> getPoints() {
        return points;
    }

    public GraphPoint getPoint(int index) {
        return points.get(index);
    }

    public boolean hasReadings() {
        // Counts points even when they have no y value. A series holding only such points has
        // readings here but is still empty by GraphData.isEmpty.
        return !points.isEmpty();
    }

    @Override
    public int size() {
        return points.size();
    }

    @Override
    public double getValue(int index) {
        // Gives NaN for a point without a y value, and the lowest and highest value scans skip it.
        return points.get(index).getY();
    }

    public static class Builder {
        private final GraphArrayUtil series;

        public Builder(String title, int precision) {
            series = new GraphArrayUtil(title, precision);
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

        public GraphArrayUtil build() {
            return series;
        }
    }
}
