/*
 * Static color helpers for Java and Kotlin callers; eight of its ten methods forward unchanged to
 * ColorUtilLegacy, while the two resource lookups resolve colors themselves and differ in how they
 * handle a missing context or a failed lookup. The object keeps no state, so its methods may be
 * called in any order.
 */
package com.brivitra.patientengagement.core.utilities.color

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.IntRange
import com.brivitra.patientengagement.core.compat.getColorCompat
import kotlin.jvm.JvmStatic

object ColorUtil {

    @JvmStatic
    @ColorInt
    fun argb(@IntRange(from=0, to=255) alpha: Int,
             @IntRange(from=0, to=255) red: Int,
             @IntRange(from=0, to=255) green: Int,
             @IntRange(from=0, to=255) blue: Int)
            : Int =
        ColorUtilLegacy.argb(alpha, red, green, blue)

    /**
     * Returns the color for the given resource, or black when there is no context.
     */
    @JvmStatic
    @ColorInt
    fun getColorOrBlack(context: Context?, @ColorRes colorId: Int): Int {
        // A null context gives Color.BLACK, but an unknown resource id is not caught here, so the
        // exception from Context.getColor reaches the caller.
        return if (context != null) context.getColor(colorId) else Color.BLACK
    }

    @JvmStatic
    @ColorInt
    fun getColorOrNull(context: Context?, @ColorRes colorId: Int): Int? {
        // Null comes either from a null context, through the safe calls, or from any Throwable the
        // lookup raises, so callers cannot tell the two cases apart.
        return try {
            context?.resources?.getColorCompat(colorId)
        } catch (exception: Throwable) {
            null
        }
    }

    @JvmStatic
    @ColorInt
    fun lighten(color: Int, amount: Float) : Int =
        ColorUtilLegacy.lighten(color, amount)

    @JvmStatic
    @ColorInt
    fun saturate(color: Int, amount: Float) : Int =
        ColorUtilLegacy.saturate(color, amount)

    @JvmStatic
    @ColorInt
    fun getTintedColor(color: Int, amount: Float, amountTwo: Float): Int =
        ColorUtilLegacy.getTintedColor(color, amount, amountTwo)

    @JvmStatic
    @ColorInt
    fun applyTransparency(@ColorInt fg: Int, @ColorInt bg: Int, alpha: Float): Int =
        ColorUtilLegacy.applyTransparency(fg, bg, alpha)

    /**
     * Returns whether the text color that contrasts with the given color is dark.
     */
    @JvmStatic
    fun isContrastingTextColorDark(context: Context, @ColorInt color: Int): Boolean =
        ColorUtilLegacy.isContrastingTextColorDark(context, color)

    /**
     * Returns a text color that contrasts with the given color.
     */
    @JvmStatic
    @ColorInt
    fun getContrastingTextColor(context: Context, @ColorInt color: Int): Int =
        ColorUtilLegacy.getContrastingTextColor(context, color)

    @JvmStatic
    @ColorInt
    fun parseRGBAString(colorString: String?): Int? =
        ColorUtilLegacy.parseRGBAString(colorString)
}
