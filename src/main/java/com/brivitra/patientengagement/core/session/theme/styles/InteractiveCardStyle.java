/*
 * Card style for interactive cards: it takes every visual property from CardStyle and only reports
 * "InteractiveCardView" as its theme style name.
 */
package com.brivitra.patientengagement.core.session.theme.styles;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;

/**
 * Represents InteractiveCardView settings of the theme.
 */
@StabilityInferred(parameters = 1)
public final class InteractiveCardStyle extends CardStyle {
    public static final int $stable = 0;

    @Override
    @NotNull
    public String getThemeStyleName() {
        return "InteractiveCardView";
    }
}
