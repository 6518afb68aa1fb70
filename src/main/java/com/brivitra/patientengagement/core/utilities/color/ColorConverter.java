/*
 * Converts between packed Android color ints and HUSL by going through lightness, chroma and hue
 * (LCh) in the LUV plane. rgbToLch linearizes each sRGB channel, maps it to XYZ with M_INV and
 * then to L, C and h, and lchToRgb runs those steps backward with M. Saturation is chroma given as
 * a percent of a maximum chroma. getBounds supplies the six gamut edge lines for a lightness;
 * maxChromaForLH finds where a hue ray first crosses one, and maxSafeChromaForL finds the nearest
 * line to the origin, a limit that holds for every hue. All members are static and the class keeps
 * no state.
 */
package com.brivitra.patientengagement.core.utilities.color;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

/**
 * Converts colors between sRGB and the HUSL (HSLuv) and HUSLp (HPLuv) color spaces, which keep
 * the perceived lightness of a color when its hue or saturation changes. HUSLp only reaches the
 * pastel colors that every hue has at a lightness, so its saturation is even across hues.
 */
public final class ColorConverter {
    /**
     * Maps XYZ to linear RGB, one row per output channel; lchToRgb applies it, and getBounds uses
     * each row to find where that channel leaves the gamut.
     */
    private static final double[][] M = {
            {3.240969941904521, -1.537383177570093, -0.498610760293},
            {-0.96924363628087, 1.87596750150772, 0.041555057407175},
            {0.055630079696993, -0.20397695888897, 1.056971514242878}};
    /**
     * The reverse of M, mapping linear RGB to XYZ; its middle row gives the y that lightness is
     * computed from.
     */
    private static final double[][] M_INV = {
            {0.41239079926595, 0.35758433938387, 0.18048078840183},
            {0.21263900587151, 0.71516867876775, 0.072192315360733},
            {0.019330818715591, 0.11919477979462, 0.95053215224966}};
    private static final double REF_U = 0.19783000664283;
    private static final double REF_V = 0.46831999493879;
    private static final double KAPPA = 903.2962962;
    /**
     * Below this y, lightness is y times KAPPA instead of a cube root; the product is about 8,
     * which is why lchToRgb switches branches at l <= 8.
     */
    private static final double EPSILON = 0.0088564516;

    private ColorConverter() {
    }

    @NonNull
    public static HuslColor convertColorToHUSLColor(@ColorInt int color) {
        double[] lch = rgbToLch(color);
        double l = lch[0];
        // Near black or white the maximum chroma is close to zero, so saturation is forced to 0
        // instead of dividing by it; black gives lch {0, 0, 0} and HuslColor(0, 0, 0).
        double s = l > 99.9999999 || l < 0.00000001 ? 0 : lch[1] / maxChromaForLH(l, lch[2]) * 100;
        return new HuslColor(lch[2], s, l);
    }

    @ColorInt
    public static int convertHUSLColorToColor(@NonNull HuslColor color) {
        double l = color.getLightness();
        // Scales the saturation percent back to chroma; saturation 50 gives half of the most
        // chroma the gamut allows at this lightness and hue.
        double c = l > 99.9999999 || l < 0.00000001 ? 0 : maxChromaForLH(l, color.getHue()) / 100 * color.getSaturation();
        return lchToRgb(l, c, color.getHue());
    }

    @ColorInt
    public static int convertHUSLpColorToColor(@NonNull HuslColor color) {
        double l = color.getLightness();
        // The maximum here does not depend on hue, so a given saturation yields the same chroma
        // for every hue.
        double c = l > 99.9999999 || l < 0.00000001 ? 0 : maxSafeChromaForL(l) / 100 * color.getSaturation();
        return lchToRgb(l, c, color.getHue());
    }

    /** The lines bounding the sRGB gamut in the LUV plane at lightness l, as slope and intercept. */
    private static double[][] getBounds(double l) {
        double[][] bounds = new double[6][2];
        // 1560896 is 116 cubed, so sub1 is ((l + 16) / 116)^3, the same y that lchToRgb derives
        // from lightness.
        double sub1 = Math.pow(l + 16, 3) / 1560896;
        double sub2 = sub1 > EPSILON ? sub1 : l / KAPPA;
        for (int c = 0; c < 3; c++) {
            double m1 = M[c][0], m2 = M[c][1], m3 = M[c][2];
            // Each channel gives two lines, one for t = 0 and one for t = 1, stored at index c * 2
            // + t.
            for (int t = 0; t < 2; t++) {
                double top1 = (284517 * m1 - 94839 * m3) * sub2;
                double top2 = (838422 * m3 + 769860 * m2 + 731718 * m1) * l * sub2 - 769860 * t * l;
                double bottom = (632260 * m3 - 126452 * m2) * sub2 + 126452 * t;
                bounds[c * 2 + t][0] = top1 / bottom;
                bounds[c * 2 + t][1] = top2 / bottom;
            }
        }
        return bounds;
    }

    private static double maxChromaForLH(double l, double h) {
        double hrad = Math.toRadians(h);
        double min = Double.MAX_VALUE;
        for (double[] bound : getBounds(l)) {
            // Solving r sin h = m r cos h + b for the line y = m x + b gives this r; a negative r
            // means the ray points away from the line, so it is skipped. If no line is hit,
            // Double.MAX_VALUE is returned.
            double length = bound[1] / (Math.sin(hrad) - bound[0] * Math.cos(hrad));
            if (length >= 0) {
                min = Math.min(min, length);
            }
        }
        return min;
    }

    private static double maxSafeChromaForL(double l) {
        double min = Double.MAX_VALUE;
        for (double[] bound : getBounds(l)) {
            // The foot of the perpendicular from the origin to y = m x + b; its distance is how
            // far the line lies from the origin.
            double x = -bound[1] / (bound[0] + 1 / bound[0]);
            double y = bound[1] + x * bound[0];
            min = Math.min(min, Math.sqrt(x * x + y * y));
        }
        return min;
    }

    private static double toLinear(double c) {
        return c > 0.04045 ? Math.pow((c + 0.055) / 1.055, 2.4) : c / 12.92;
    }

    private static double fromLinear(double c) {
        return c <= 0.0031308 ? 12.92 * c : 1.055 * Math.pow(c, 1 / 2.4) - 0.055;
    }

    private static double[] rgbToLch(int color) {
        double r = toLinear(Color.red(color) / 255.0);
        double g = toLinear(Color.green(color) / 255.0);
        double b = toLinear(Color.blue(color) / 255.0);
        double x = M_INV[0][0] * r + M_INV[0][1] * g + M_INV[0][2] * b;
        double y = M_INV[1][0] * r + M_INV[1][1] * g + M_INV[1][2] * b;
        double z = M_INV[2][0] * r + M_INV[2][1] * g + M_INV[2][2] * b;
        // Pure white has y = 1, so l = 116 - 16 = 100.
        double l = y <= EPSILON ? y * KAPPA : 116 * Math.cbrt(y) - 16;
        // For black, x, y and z are all 0, so the divider below would be 0 and u and v would be
        // NaN.
        if (l == 0) {
            return new double[]{0, 0, 0};
        }
        double divider = x + 15 * y + 3 * z;
        double u = 13 * l * (4 * x / divider - REF_U);
        double v = 13 * l * (9 * y / divider - REF_V);
        double c = Math.sqrt(u * u + v * v);
        // Grays have no hue, so h is set to 0; atan2 returns -180 to 180, shifted into 0 to 360
        // below.
        double h = c < 0.00000001 ? 0 : Math.toDegrees(Math.atan2(v, u));
        return new double[]{l, c, h < 0 ? h + 360 : h};
    }

    private static int lchToRgb(double l, double c, double h) {
        // With l = 0 the divisions by 13 * l below would divide by zero.
        if (l == 0) {
            return Color.BLACK;
        }
        double hrad = Math.toRadians(h);
        double u = Math.cos(hrad) * c;
        double v = Math.sin(hrad) * c;
        double varU = u / (13 * l) + REF_U;
        double varV = v / (13 * l) + REF_V;
        double y = l <= 8 ? l / KAPPA : Math.pow((l + 16) / 116, 3);
        double x = -(9 * y * varU) / ((varU - 4) * varV - varU * varV);
        double z = (9 * y - 15 * varV * y - varV * x) / (3 * varV);
        int[] rgb = new int[3];
        for (int i = 0; i < 3; i++) {
            double linear = M[i][0] * x + M[i][1] * y + M[i][2] * z;
            // Colors outside the gamut are clamped to 0..1 per channel before scaling to 0..255.
            rgb[i] = (int) Math.round(Math.max(0, Math.min(1, fromLinear(linear))) * 255);
        }
        return Color.rgb(rgb[0], rgb[1], rgb[2]);
    }
}
