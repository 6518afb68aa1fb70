package com.brivitra.patientengagement.core.utilities

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.compose.material.SwitchColors
import androidx.compose.material.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.core.content.ContextCompat
import com.brivitra.patientengagement.core.session.IPETheme
import kotlin.jvm.JvmStatic

/**
 * Stateless helpers; every margin and size input is in dp and is converted to pixels before it is
 * applied.
 */
object UiUtils {
    /**
    * This method sets the margins for a given view.
    *
    * @param v the view
    * @param top top margin in dp
    * @param bottom bottom margin in dp
    * @param right right margin in dp
    * @param left left margin in dp
    * @param start start margin in dp
    * @param end end margin in dp
    */
    @JvmStatic
    fun setMargins(context: Context?, v: View, top: Float? = null, right: Float? = null, bottom: Float? = null, left: Float? = null, start: Float? = null, end: Float? = null) {
        (v.layoutParams as? ViewGroup.MarginLayoutParams)?.let {layoutparams ->
            top?.let { layoutparams.topMargin = UiUtil.convertDPtoPX(context, it).toInt() }
            // Each side is set only when its argument is non-null, so omitted sides keep their
            // current margin; a view whose params are not MarginLayoutParams is left untouched.
            right?.let { layoutparams.rightMargin = UiUtil.convertDPtoPX(context, it).toInt() }
            bottom?.let { layoutparams.bottomMargin = UiUtil.convertDPtoPX(context, it).toInt() }
            left?.let { layoutparams.leftMargin = UiUtil.convertDPtoPX(context, it).toInt() }
            // Start and end are written after left and right, so on layouts that resolve relative
            // margins they take precedence when both are given.
            start?.let { layoutparams.marginStart = UiUtil.convertDPtoPX(context, it).toInt() }
            end?.let { layoutparams.marginEnd = UiUtil.convertDPtoPX(context, it).toInt() }
        }
    }

    /**
     * Computes the aspect ratio of a drawable resource.
     *
     * @param context      the current context
     * @param drawableRes  the resource ID of the drawable
     * @return the aspect ratio (width / height), or 1f if missing or invalid
     */
    fun getAspectRatio(
        context: Context,
        @DrawableRes drawableRes: Int
    ): Float {
        // Drawables without an intrinsic size, such as plain color drawables, report -1, which the
        // positive checks below filter out.
        val drawable = ContextCompat.getDrawable(context, drawableRes)
        if (drawable != null) {
            val width  = drawable.intrinsicWidth
            val height = drawable.intrinsicHeight
            if (width > 0 && height > 0) {
                // For example, a 300 by 150 drawable yields 2.0; a zero height would otherwise
                // divide by zero.
                return width.toFloat() / height.toFloat()
            }
        }
        // A square ratio is the neutral fallback when the resource is missing or has no intrinsic
        // size.
        return 1f
    }

    /**
     * Provides color definitions for a switch.
     *
     * @param theme the current [IPETheme], used to resolve the branded tint color
     * @return a [SwitchColors] object defining the checked and unchecked states
     */
    @Composable
    fun getSwitchColors(
        context: Context?,
        theme: IPETheme
    ): SwitchColors {
        // The branded color is passed straight to the Color constructor, so it is treated as a
        // packed ARGB int.
        val tintColor =
            Color(
                theme.getBrandedColor(
                    context,
                    IPETheme.BrandedColor.TINT_COLOR
                )
            )
        // The checked thumb and track share the branded tint, and the track is distinguished only
        // by its lower alpha.
        return SwitchDefaults.colors(
            checkedThumbColor = tintColor,
            checkedTrackColor = tintColor,
            checkedTrackAlpha = 0.2509804f,
            uncheckedThumbColor = Color.LightGray,
            uncheckedTrackColor = Color.LightGray,
            uncheckedTrackAlpha = 0.5019608f
        )
    }
}
