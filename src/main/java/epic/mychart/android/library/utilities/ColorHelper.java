package epic.mychart.android.library.utilities;

import android.content.Context;

import androidx.annotation.ColorRes;

import com.brivitra.patientengagement.core.utilities.color.ColorUtil;

/**
 * Static color utilities.
 */

public final class ColorHelper {

    /**
     * This class is not meant to be instantiated.
     */
    private ColorHelper() { }

    /**
     * Delegates to the core helper; the name implies black as the fallback when the color cannot
     * be resolved.
     */
    public static int getColorOrBlack(Context context, @ColorRes int color)
    {
        return ColorUtil.getColorOrBlack(context, color);
    }

}
