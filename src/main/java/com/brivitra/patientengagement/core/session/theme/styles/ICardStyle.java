package com.brivitra.patientengagement.core.session.theme.styles;

import org.jetbrains.annotations.Nullable;

/**
 * Base properties which can be set on card elements of the theme.
 */
public interface ICardStyle extends IBaseStyle {
    /**
     * The border color for the card, or null to use the source border color.
     */
    @Nullable
    Integer borderColor();

    /**
     * The border width for the card.
     */
    float borderWidth();

    /**
     * The corner radius for the card.
     */
    float cornerRadius();

    /**
     * The drop shadow color for the card, or null for no drop shadow.
     */
    @Nullable
    Integer dropShadow();

    /**
     * The elevation for the card.
     */
    float elevation();

    /**
     * The fill color for the card.
     */
    int fillColor();
}
