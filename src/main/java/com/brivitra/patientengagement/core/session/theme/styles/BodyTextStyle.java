/*
 * Body text style: size 16, regular weight, dark gray from #363636, on the Body ramp, named
 * "FontBody". It has no fontColor override, so its color comes from the TextStyle base.
 */
package com.brivitra.patientengagement.core.session.theme.styles;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;

/**
 * Defines the base visual properties of the Body text (regular).
 */
@StabilityInferred(parameters = 1)
public final class BodyTextStyle extends TextStyle {
    public static final int $stable = 0;

    public BodyTextStyle() {
        setFontRamp$PECore_mmfcmRelease(FontRamp.Body);
        // 16 is the base of the size ramp; each heading step above it multiplies by 1.125.
        setFontSize$PECore_mmfcmRelease(16.0F);
        setFontWeight$PECore_mmfcmRelease(FontWeight.Regular);
        Integer integer = TextStyleKt.hexToColor("#363636");
        // Falls back to opaque black
        setFontColor$PECore_mmfcmRelease(integer != null ? integer.intValue() : -16777216);
    }

    @Override
    @NotNull
    public String getThemeStyleName() {
        return "FontBody";
    }
}
