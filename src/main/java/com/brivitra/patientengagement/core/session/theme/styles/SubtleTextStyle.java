/*
 * Subtle text style: size 14.22, regular weight, gray from #646464, on the Subtle ramp, named
 * "FontSubtle", with no fontColor override.
 */
package com.brivitra.patientengagement.core.session.theme.styles;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;

/**
 * Defines the base visual properties of Subtle text.
 */
@StabilityInferred(parameters = 1)
public final class SubtleTextStyle extends TextStyle {
    public static final int $stable = 0;

    public SubtleTextStyle() {
        setFontRamp$PECore_mmfcmRelease(FontRamp.Subtle);
        // 14.22 is 16 / 1.125 = 14.222…, one ramp step below Body's 16.
        setFontSize$PECore_mmfcmRelease(14.22F);
        setFontWeight$PECore_mmfcmRelease(FontWeight.Regular);
        Integer integer = TextStyleKt.hexToColor("#646464");
        setFontColor$PECore_mmfcmRelease(integer != null ? integer.intValue() : -16777216);
    }

    @Override
    @NotNull
    public String getThemeStyleName() {
        return "FontSubtle";
    }
}
