package com.brivitra.patientengagement.core.session.theme.styles;

import org.jetbrains.annotations.NotNull;

/**
 * Every style returns a fixed theme key such as "FontBody" or "CardView", and that key names it in
 * the theme.
 */
public interface IBaseStyle {
    /**
     * The name of the style in the theme.
     */
    @NotNull
    String getThemeStyleName();
}
