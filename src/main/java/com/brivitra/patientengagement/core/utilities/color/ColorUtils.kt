package com.brivitra.patientengagement.core.utilities.color

import android.content.Context
import android.graphics.Color
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.session.IPETheme
import kotlin.jvm.JvmStatic

class ColorUtils {

    companion object {

        const val WCAG_CONTRAST_RATIO = 4.5

        /**
         * Get an AI-powered color for a given IPETheme.BrandedColor.
         * The hue of the branded color is shifted, and if a second branded color is given,
         * the result is adjusted to contrast with it.
         *
         * @param context: Context
         * @param theme: IPETheme?
         * @param color: IPETheme.BrandedColor
         * @param brandedColor2: IPETheme.BrandedColor?
         *
         * @return @ColorInt Int?
         */
        @JvmStatic
        fun getAIPoweredColor(context: Context, theme:IPETheme?, color: IPETheme.BrandedColor, brandedColor2: IPETheme.BrandedColor? = null) : Int? {
            // No theme means no branded colors to start from, so the result is null rather than a
            // guess.
            theme ?: return null

            val originalColor = theme.getBrandedColor(context, color)
            val transformedColor = shiftHue(originalColor, -30f) // Shift 30 degrees counter-clockwise

            brandedColor2 ?: return transformedColor

            // The shifted color is the foreground and the second branded color is the background;
            // a dark fallback is always requested.
            return getContrastCompliantColor(context, transformedColor, theme.getBrandedColor(context, brandedColor2), true)
        }

        /**
         * @param context: Context
         * @param foregroundColor: @ColorInt Int
         * @param backgroundColor: @ColorInt Int
         * @param fallbackColorShouldBeDark: Boolean (if we are unable to meet WCAG, do we fall back to black or white?)
         *
         * @return @ColorInt Int
         */
        @JvmStatic
        fun getContrastCompliantColor(context: Context, foregroundColor: Int, backgroundColor: Int, fallbackColorShouldBeDark: Boolean, minimumContrastRatio: Double = WCAG_CONTRAST_RATIO): Int {
            var colorToReturn: Int
            val fallbackColor: Int
            var saturationModifier: Float
            var lightnessModifier: Float
            // A foreground darker than the background is walked darker and more saturated toward
            // black; otherwise it is walked lighter and less saturated toward white.
            if (androidx.core.graphics.ColorUtils.calculateLuminance(foregroundColor) < androidx.core.graphics.ColorUtils.calculateLuminance(backgroundColor)) {
                fallbackColor = context.resources.getColor(R.color.wp_Black, null)
                colorToReturn = foregroundColor
                saturationModifier = .005f
                lightnessModifier = -.01f
            } else {
                fallbackColor = context.resources.getColor(R.color.wp_White, null)
                colorToReturn = foregroundColor
                saturationModifier = -.005f
                lightnessModifier = .01f
            }

            // Each step changes lightness by 0.01, so about 100 steps reach lightness 0 or 1. The
            // loop can only end when the contrast is met or the color equals the fallback exactly,
            // so it depends on clamped steps reaching the same int as wp_Black or wp_White.
            while(androidx.core.graphics.ColorUtils.calculateContrast(colorToReturn, backgroundColor) < minimumContrastRatio && colorToReturn != fallbackColor) {
                // Tint the color step by step until the contrast is sufficient or the fallback color is reached
                colorToReturn = tintColor(colorToReturn, saturationModifier, lightnessModifier)
            }

            // A walk that reached black or white without meeting the ratio ends on the fallback
            // that the caller asked for.
            return if (androidx.core.graphics.ColorUtils.calculateContrast(colorToReturn, backgroundColor) >= minimumContrastRatio) colorToReturn
                else context.resources.getColor(if (fallbackColorShouldBeDark) R.color.wp_Black else R.color.wp_White, null)
        }

        /**
         * Convert a hex color string in the given format to a valid Android Color Int
         * @param color: String
         * @param format: HexColorFormat: Intended format of the provided color string
         *
         * @return Int? of given color, or null if it is blank or cannot be parsed
         */
        @JvmStatic
        fun hexToColor(color: String, format: HexColorFormat) : Int? {
            if (color.isBlank()) {
                return null
            }

            return try {
                val colorInt: Int = when (format) {
                    HexColorFormat.AARRGGBB -> Color.parseColor(color)
                    // Reorders RRGGBBAA into the AARRGGBB layout that Color.parseColor reads, e.g.
                    // "#11223380" becomes "#80112233". Strings of other lengths pass through
                    // unchanged and parseColor decides.
                    HexColorFormat.RRGGBBAA -> {
                        val strippedHexColor = if (color.startsWith('#')) color.substring(1) else color
                        val newHexColor = if (strippedHexColor.length == 8) {
                            val alpha = strippedHexColor.substring(6, 8)
                            val red = strippedHexColor.substring(0, 6)
                            "$alpha$red"
                        } else {
                            strippedHexColor
                        }

                        Color.parseColor("#$newHexColor")
                    }
                }
                colorInt
            } catch (exception: Exception) {
                // Strings parseColor rejects end up here, so bad input gives null instead of an
                // exception.
                null
            }
        }

        /**
         * Rotate, inverse rotate, or shift the hue of the given color.
         *
         * @param color: @ColorInt Int
         * @param hueModifier: Float (-360f >= x >= 360f)
         * @return color: @ColorInt Int
         */
        fun shiftHue(color: Int, hueModifier: Float): Int {
            val hsv = floatArrayOf(0f,0f,0f)
            Color.colorToHSV(color, hsv)

            hsv[0] += hueModifier
            // Kotlin's % keeps the sign of the dividend, e.g. 10 - 30 = -20 stays -20, so the next
            // step adds 360 to give 340.
            hsv[0] %= 360f

            if (hsv[0] < 0) {
                hsv[0] += 360f
            }

            val newColor = Color.HSVToColor(hsv)

            return newColor
        }

        fun tintColor(color: Int, saturationModifier: Float, lightnessModifier: Float): Int {
            val hsl = floatArrayOf(0f, 0f, 0f)
            androidx.core.graphics.ColorUtils.colorToHSL(color, hsl)

            // Clamp saturation
            hsl[1] += saturationModifier
            hsl[1] = hsl[1].coerceAtLeast(0.0f)
            hsl[1] = hsl[1].coerceAtMost(1.0f)

            // Clamp lightness
            hsl[2] += lightnessModifier
            hsl[2] = hsl[2].coerceAtLeast(0.0f)
            hsl[2] = hsl[2].coerceAtMost(1.0f)

            val newColor = androidx.core.graphics.ColorUtils.HSLToColor(hsl)

            // HSL conversion drops alpha, so the input color's alpha is put back.
            return androidx.core.graphics.ColorUtils.setAlphaComponent(newColor, Color.alpha(color))
        }
    }
}
