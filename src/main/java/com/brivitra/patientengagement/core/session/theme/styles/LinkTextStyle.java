/*
 * Link text style: size 16, regular weight, default color from #246fb5, named "FontLink". It can
 * carry an optional override color provider. fontColor resolves the color in three tiers: the
 * provider's LINK_COLOR first, then the current organization theme's LINK_COLOR when a header is
 * shown, then the base TextStyle color.
 */
package com.brivitra.patientengagement.core.session.theme.styles;

import androidx.compose.runtime.internal.StabilityInferred;

import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.util.ComponentAPIGlobalsKt;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.theme.IBrandedColorProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Defines the base visual properties of link text.
 */
@StabilityInferred(parameters = 1)
public final class LinkTextStyle extends TextStyle {
    public static final int $stable = 0;

    public LinkTextStyle(@Nullable IBrandedColorProvider provider) {
        setFontRamp$PECore_mmfcmRelease(FontRamp.Link);
        setFontSize$PECore_mmfcmRelease(16.0F);
        setFontWeight$PECore_mmfcmRelease(FontWeight.Regular);
        Integer integer = TextStyleKt.hexToColor("#246fb5");
        setFontColor$PECore_mmfcmRelease(integer != null ? integer.intValue() : -16777216);
        // A null provider is allowed; it simply skips the first tier of fontColor.
        setOverrideTheme$PECore_mmfcmRelease(provider);
    }

    @Override
    public int fontColor(boolean noHeader) {
        // An override theme's link color takes precedence over the organization theme
        IBrandedColorProvider provider = getOverrideTheme$PECore_mmfcmRelease();
        if (provider != null) {
            // The provider returns a nullable Number, so a provider with no link color falls
            // through to the next tier instead of failing. This check ignores noHeader, so an
            // override color applies even when noHeader is true.
            Number brandedColor = provider.getBrandedColor(IPETheme.BrandedColor.LINK_COLOR);
            if (brandedColor != null) {
                return brandedColor.intValue();
            }
        }
        if (!noHeader) {
            IPETheme themeForCurrentOrganization = ContextProvider.getThemeForCurrentOrganization();
            if (themeForCurrentOrganization != null) {
                IApplicationComponentAPI applicationApi = ComponentAPIGlobalsKt.getApplicationApi();
                return themeForCurrentOrganization.getBrandedColor(applicationApi != null
                        ? applicationApi.getAppContext() : null, IPETheme.BrandedColor.LINK_COLOR);
            }
        }

        return super.fontColor(noHeader);
    }

    @Override
    @NotNull
    public String getThemeStyleName() {
        return "FontLink";
    }
}
