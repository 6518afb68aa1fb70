/*
 * Display (H0) text style: size 25.63, semibold, black, on the Display ramp, named "FontDisplay".
 * Its fontColor replaces the stored color with the organization's branded header text color when a
 * header is shown.
 */
package com.brivitra.patientengagement.core.session.theme.styles;

import androidx.compose.runtime.internal.StabilityInferred;

import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.util.ComponentAPIGlobalsKt;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import org.jetbrains.annotations.NotNull;

/**
 * Defines the base visual properties of the Display text (H0).
 */
@StabilityInferred(parameters = 1)
public final class DisplayTextStyle extends TextStyle {
    public static final int $stable = 0;

    public DisplayTextStyle() {
        setFontRamp$PECore_mmfcmRelease(FontRamp.Display);
        // 25.63 is 16 multiplied by 1.125 four times (16, 18, 20.25, 22.78, 25.63). This is the
        // same size as H1; only the semibold weight sets Display apart.
        setFontSize$PECore_mmfcmRelease(25.63F);
        setFontWeight$PECore_mmfcmRelease(FontWeight.SemiBold);
        Integer integer = TextStyleKt.hexToColor("#000000");
        setFontColor$PECore_mmfcmRelease(integer != null ? integer.intValue() : -16777216);
    }

    @Override
    public int fontColor(boolean noHeader) {
        // When noHeader is false and an organization theme is present, that theme's
        // HEADER_TEXT_COLOR wins, and the context is passed as null if no application API is
        // registered. Every other case returns the base color.
        if (!noHeader) {
            IPETheme themeForCurrentOrganization = ContextProvider.getThemeForCurrentOrganization();
            if (themeForCurrentOrganization != null) {
                IApplicationComponentAPI applicationApi = ComponentAPIGlobalsKt.getApplicationApi();
                return themeForCurrentOrganization.getBrandedColor(applicationApi != null
                        ? applicationApi.getAppContext() : null, IPETheme.BrandedColor.HEADER_TEXT_COLOR);
            }
        }

        return super.fontColor(noHeader);
    }

    @Override
    @NotNull
    public String getThemeStyleName() {
        return "FontDisplay";
    }
}
