/*
 * Card style for ordinary cards: all visual values come from CardStyle, and only the theme style
 * name "CardView" is set here.
 */
package com.brivitra.patientengagement.core.session.theme.styles;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;

/**
 * Represents CardView settings of the theme.
 */
@StabilityInferred(parameters = 1)
public final class RegularCardStyle extends CardStyle {
    public static final int $stable = 0;

    @Override
    @NotNull
    public String getThemeStyleName() {
        return "CardView";
    }
}
