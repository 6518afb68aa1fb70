/*
 * Holds the visual settings for a card. applyThemeStyle replaces the construction-time defaults
 * with attributes read from a ThemeStyle, and the getters then hand them out through ICardStyle.
 * Until applyThemeStyle is called, the defaults apply.
 */
package com.brivitra.patientengagement.core.session.theme.styles

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.brivitra.patientengagement.core.session.theme.models.ThemeStyle
import java.io.Serializable

/**
 * Base style settings implementation for a standard card UI element.
 */
open class CardStyle: ICardStyle, Serializable {

    override val themeStyleName: String
        get() = "CardView"

    private var borderRadius = 8F
    private var fillColor = hexToColor("#ffffff") ?: android.graphics.Color.WHITE
    private var borderWidth: Float? = null
    private var borderColor: Int? = null
    private var dropShadowColor: Int? = hexToColor("#000000") ?: android.graphics.Color.BLACK

    /**
     * A null style leaves every value unchanged. BorderRadius, FillColor and BorderWidth change
     * only when their attribute parses, so a missing or bad value keeps the prior one.
     */
    fun applyThemeStyle(themeStyle: ThemeStyle?){
            themeStyle?.let { style ->

                style.getAttributeValue("BorderRadius")?.let {
                    val floatVal = it.toFloatOrNull()
                    if (floatVal != null) {
                        borderRadius = floatVal
                    }
                }

                style.getAttributeValue("FillColor")?.let {
                    hexToColor(it)?.let { value -> fillColor = value }
                }

                style.getAttributeValue("BorderWidth")?.toFloatOrNull()?.let {
                    borderWidth = it
                }

                // BorderColor and DropShadowColor are assigned outright instead. A missing or
                // unparsable attribute sets them to null, which also drops the default black
                // shadow.
                borderColor = style.getAttributeValue("BorderColor")?.let {
                    hexToColor(it) }

                dropShadowColor = style.getAttributeValue("DropShadowColor")?.let {
                    hexToColor(it) }

                    dropShadowColor?.let { shadowColor ->
                        // Keep the RGB channels and force the alpha to fully opaque
                        val color = Color(shadowColor)
                        dropShadowColor = Color(color.red, color.green, color.blue, 1.0F).toArgb()
                    }
            }
        }

    override fun borderColor(): Int? {
        return borderColor
    }

    /**
     * Returns 1 when BorderWidth was never set.
     */
    override fun borderWidth(): Float {
        return borderWidth ?: 1.0F
    }

    override fun cornerRadius(): Float {
        return borderRadius
    }

    override fun dropShadow(): Int? {
        return dropShadowColor
    }

    /**
     * A non-null shadow color gives elevation 2; a style without a usable DropShadowColor renders
     * flat at 0.
     */
    override fun elevation(): Float {
        return if(dropShadowColor != null) 2.0F else 0.0F
    }

    override fun fillColor(): Int {
        return fillColor
    }


}
