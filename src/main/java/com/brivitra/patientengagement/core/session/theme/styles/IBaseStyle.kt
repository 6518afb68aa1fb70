package com.brivitra.patientengagement.core.session.theme.styles

/**
 * Every style returns a fixed theme key such as "FontBody" or "CardView", and that key names it in
 * the theme.
 */
interface IBaseStyle {
    /**
     * The name of the style in the theme.
     */
    val themeStyleName: String
}
