package com.brivitra.patientengagement.core.utilities.color;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Color arithmetic behind ColorUtil, working in the HSL color space.
 */
final class ColorUtilLegacy {

    private static final Pattern RGBA_PATTERN = Pattern.compile(
            "\\s*rgba?\\(\\s*(\\d{1,3})\\s*,\\s*(\\d{1,3})\\s*,\\s*(\\d{1,3})\\s*(?:,\\s*([0-9]*\\.?[0-9]+)\\s*)?\\)\\s*",
            Pattern.CASE_INSENSITIVE);

    private ColorUtilLegacy() {
    }

    @ColorInt
    static int argb(int alpha, int red, int green, int blue) {
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Moves the lightness of the color towards white by the given fraction (0 keeps the color,
     * 1 gives white); the alpha is kept.
     */
    @ColorInt
    static int lighten(int color, float amount) {
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(color, hsl);
        hsl[2] = clamp(hsl[2] + (1f - hsl[2]) * amount);
        return ColorUtils.setAlphaComponent(ColorUtils.HSLToColor(hsl), Color.alpha(color));
    }

    /**
     * Multiplies the saturation of the color by the given factor, up to full saturation; the
     * alpha is kept.
     */
    @ColorInt
    static int saturate(int color, float amount) {
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(color, hsl);
        hsl[1] = clamp(hsl[1] * amount);
        return ColorUtils.setAlphaComponent(ColorUtils.HSLToColor(hsl), Color.alpha(color));
    }

    /**
     * Lightens the color by the first amount, then saturates it by the second.
     */
    @ColorInt
    static int getTintedColor(int color, float amount, float amountTwo) {
        return saturate(lighten(color, amount), amountTwo);
    }

    /**
     * The color of the foreground drawn with the given alpha over the background.
     */
    @ColorInt
    static int applyTransparency(@ColorInt int fg, @ColorInt int bg, float alpha) {
        return ColorUtils.blendARGB(bg, fg, alpha);
    }

    /**
     * True when dark text reads better than white text on the color.
     */
    static boolean isContrastingTextColorDark(Context context, @ColorInt int color) {
        return ColorUtils.calculateContrast(Color.BLACK, ColorUtils.setAlphaComponent(color, 255))
                > ColorUtils.calculateContrast(Color.WHITE, ColorUtils.setAlphaComponent(color, 255));
    }

    @ColorInt
    static int getContrastingTextColor(Context context, @ColorInt int color) {
        return isContrastingTextColorDark(context, color) ? Color.BLACK : Color.WHITE;
    }

    /**
     * Parses a CSS color such as "rgba(255, 0, 0, 0.5)" or "rgb(255, 0, 0)".
     * @return The color, or null when the string is not in that form
     */
    @Nullable
    @ColorInt
    static Integer parseRGBAString(@Nullable String colorString) {
        if (colorString == null) {
            return null;
        }
        Matcher matcher = RGBA_PATTERN.matcher(colorString);
        if (!matcher.matches()) {
            return null;
        }
        int red = Integer.parseInt(matcher.group(1));
        int green = Integer.parseInt(matcher.group(2));
        int blue = Integer.parseInt(matcher.group(3));
        if (red > 255 || green > 255 || blue > 255) {
            return null;
        }
        float alpha = matcher.group(4) != null ? Float.parseFloat(matcher.group(4)) : 1f;
        return Color.argb(Math.round(clamp(alpha) * 255), red, green, blue);
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
