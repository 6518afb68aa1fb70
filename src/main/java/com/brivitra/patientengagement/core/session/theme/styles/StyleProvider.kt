package com.brivitra.patientengagement.core.session.theme.styles

import com.brivitra.patientengagement.core.session.theme.IBrandedColorProvider
import com.brivitra.patientengagement.core.session.theme.models.ThemeSettings

/**
 * Static factory for style settings implementations.
 */
object StyleProvider {
    /**
     * Create all text styles from the enumerator elements, linking them to the theme settings and collect them
     * in a list
     */
    @JvmStatic
    fun getAllTextStyles(themeSettings: ThemeSettings, overrideTheme: IBrandedColorProvider?): List<ITextStyle> {

        // Styles are appended in FontRamp declaration order, Display first and Link last.
        var allStyles = mutableListOf<ITextStyle>()

        for(ramp in FontRamp.entries){

            // Only TextStyle instances get theme settings applied and added, so any other
            // ITextStyle from getDefaultStyle is left out of the list.
            when (val item = ramp.getDefaultStyle(overrideTheme)){

                is TextStyle -> {
                    // Each style looks up its own section by themeStyleName, and a null result
                    // leaves that style's defaults in place.
                    item.applyThemeStyle(themeSettings.getStyle(item.themeStyleName))
                    allStyles.add(item)
                }
            }
        }

        return allStyles
    }

    /**
     * Get the style settings configuration for a standard card UI element.
     * @param themeSettings Settings for the theme being used by the app.
     */
    @JvmStatic
    fun getCardStyle(themeSettings: ThemeSettings): ICardStyle {

        // create Class instance, apply settings from the theme file
        val cardView = RegularCardStyle()
        // A fresh instance is built on every call, so callers never share or mutate one another's
        // card style.
        cardView.applyThemeStyle(themeSettings.getStyle(cardView.themeStyleName))

        // return the settings back to the caller
        return cardView
    }

    /**
     * Get the style settings configuration for an interactive card UI element.
     * @param themeSettings Settings for the theme being used by the app.
     */
    @JvmStatic
    fun getInteractiveCardStyle(themeSettings: ThemeSettings): ICardStyle {

        // create Class instance, apply settings from the theme file
        val cardView = InteractiveCardStyle()
        // Uses the interactive card's own themeStyleName, so it reads a separate theme section
        // from the regular card.
        cardView.applyThemeStyle(themeSettings.getStyle(cardView.themeStyleName))

        // return the settings back to the caller
        return cardView
    }
}
