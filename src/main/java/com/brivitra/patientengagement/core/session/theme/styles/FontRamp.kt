package com.brivitra.patientengagement.core.session.theme.styles

import com.brivitra.patientengagement.core.session.theme.IBrandedColorProvider

/**
 * This enumeration helps provide expected and consistent usage of specific font styles (our font ramp)
 */
enum class FontRamp constructor(val attrValue: Int){

    Display(0),
    H1(1),
    H2(2),
    H3(3),
    H4(4),
    Body(5),
    Subtle(6),
    Link(7);

    companion object {

        /**
         * Get the font ramp for its attribute value, falling back to Body when none matches
         */
        fun getFontRamp(attrValue: Int): FontRamp {
            // Unknown values, such as -1 or 8, map to Body instead of throwing.
            return entries.firstOrNull { it.attrValue == attrValue } ?: Body
        }
    }

    fun getDefaultStyle(overrideTheme: IBrandedColorProvider?): ITextStyle {
        return when (this){
            Display -> DisplayTextStyle()
            H1 -> H1TextStyle()
            H2 -> H2TextStyle()
            H3 -> H3TextStyle()
            H4 -> H4TextStyle()
            Body -> BodyTextStyle()
            Subtle -> SubtleTextStyle()
            // Link is the only ramp whose style receives the override color provider.
            Link -> LinkTextStyle(overrideTheme)
        }
    }
}
