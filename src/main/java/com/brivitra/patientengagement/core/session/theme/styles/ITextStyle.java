package com.brivitra.patientengagement.core.session.theme.styles;

import org.jetbrains.annotations.NotNull;

/**
 * Base properties which can be set on text elements of the theme.
 */
public interface ITextStyle extends IBaseStyle {
    /**
     * The font color for the style as a color int.
     */
    int fontColor(boolean noHeader);

    /**
     * The {@link FontRamp} enum for the style.
     */
    @NotNull
    FontRamp fontRamp();

    /**
     * The font size for the style.
     */
    float fontSize();

    /**
     * The {@link FontWeight} enum for the style.
     */
    @NotNull
    FontWeight fontWeight();
}
