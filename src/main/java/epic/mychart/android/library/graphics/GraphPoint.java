package epic.mychart.android.library.graphics;

import java.util.Map;

/**
 * One reading on a graph: its x value (the time in epoch milliseconds), its y value (NaN for a
 * reading with no numeric value), whether it is abnormal and the reading's metadata.
 */
public class GraphPoint {
    private final double x;
    private final double y;
    private final boolean abnormal;
    private final Map metadata;

    public GraphPoint(double x, double y, boolean abnormal, Map metadata) {
        this.x = x;
        this.y = y;
        this.abnormal = abnormal;
        this.metadata = metadata;
    }

    /**
     * A point of a reading that has no numeric value.
     */
    public GraphPoint(double x, boolean abnormal, Map metadata) {
        this(x, Double.NaN, abnormal, metadata);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public boolean hasY() {
        return !NumberUtils.isInvalid(y);
    }

    public boolean isAbnormal() {
        return abnormal;
    }

    public Map getMetadata() {
        return metadata;
    }
}
