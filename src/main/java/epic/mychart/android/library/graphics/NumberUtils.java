package epic.mychart.android.library.graphics;

/**
 * Checks of the numbers a graph plots.
 */
public final class NumberUtils {

    private NumberUtils() {
    }

    /**
     * @return true when the value cannot be plotted: not a number or infinite.
     */
    public static boolean isInvalid(double value) {
        return Double.isNaN(value) || Double.isInfinite(value);
    }
}
