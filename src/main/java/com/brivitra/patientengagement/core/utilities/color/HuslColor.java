package com.brivitra.patientengagement.core.utilities.color;

/**
 * A color in the HUSL (HSLuv) color space: hue in degrees (0 to 360), saturation and lightness in
 * percent (0 to 100).
 */
public class HuslColor {
    private final double _hue;
    private final double _saturation;
    private final double _lightness;

    public HuslColor(double hue, double saturation, double lightness) {
        _hue = hue;
        _saturation = saturation;
        _lightness = lightness;
    }

    public double getHue() {
        return _hue;
    }

    public double getSaturation() {
        return _saturation;
    }

    public double getLightness() {
        return _lightness;
    }
}
