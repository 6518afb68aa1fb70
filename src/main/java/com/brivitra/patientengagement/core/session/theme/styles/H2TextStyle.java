/*
 * H2 header text style: size 22.78, regular weight, black, on the H2 ramp, named "FontH2". When a
 * header is shown, its color follows the organization's branded header text color.
 */
package com.brivitra.patientengagement.core.session.theme.styles;

import androidx.compose.runtime.internal.StabilityInferred;

import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.util.ComponentAPIGlobalsKt;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import org.jetbrains.annotations.NotNull;

/**
 * Defines the base visual properties of header text H2.
 */
@StabilityInferred(parameters = 1)
public final class H2TextStyle extends TextStyle {
    public static final int $stable = 0;

    public H2TextStyle() {
        setFontRamp$PECore_mmfcmRelease(FontRamp.H2);
        // 22.78 is H3's 20.25 times 1.125 = 22.78125, cut to two decimals. This is one step below
        // H1's 25.63.
        setFontSize$PECore_mmfcmRelease(22.78F);
        setFontWeight$PECore_mmfcmRelease(FontWeight.Regular);
        Integer integer = TextStyleKt.hexToColor("#000000");
        setFontColor$PECore_mmfcmRelease(integer != null ? integer.intValue() : -16777216);
    }

    @Override
    public int fontColor(boolean noHeader) {
        // Passing noHeader = true skips the organization lookup entirely. Otherwise the theme's
        // HEADER_TEXT_COLOR is returned, with a null context when getApplicationApi() gives null.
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
        return "FontH2";
    }
}
