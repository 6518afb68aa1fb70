package epic.mychart.android.library.utilities;

import androidx.annotation.Nullable;

/**
 * Colors of an organization's branding, given as #RRGGBB text.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * The color int of a #RRGGBB color (white when missing or not a color, as ViewUtil.parseColor).
     */
    public static int getColorInt(@Nullable String color) {
        return ViewUtil.parseColor(color == null ? "" : color);
    }

    /**
     * A color already given as a color int stands as it is.
     */
    public static int getColorInt(int color) {
        return color;
    }
}
