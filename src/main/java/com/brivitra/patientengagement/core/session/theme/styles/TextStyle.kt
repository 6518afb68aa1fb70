package com.brivitra.patientengagement.core.session.theme.styles

import android.graphics.Color
import com.brivitra.patientengagement.core.session.theme.IBrandedColorProvider
import com.brivitra.patientengagement.core.session.theme.models.ThemeStyle
import java.io.Serializable

/**
 * Base style settings implementation for a standard text UI element.
 */
open class TextStyle: ITextStyle, Serializable {

    override val themeStyleName: String
        get() = "FontDisplay"

    internal var overrideTheme: IBrandedColorProvider? = null

    internal var fontRamp: FontRamp = FontRamp.Body

    internal var fontWeight: FontWeight = FontWeight.Regular
    /**
     * Black color, size 17 and Regular weight stay in effect when the theme supplies nothing
     * usable.
     */
    internal var fontColor: Int = Color.BLACK
    internal var fontSize = 17.0F

    fun applyThemeStyle(themeStyle: ThemeStyle?){
        themeStyle?.let { style ->

            style.getAttributeValue("FontSize")?.let {
                // A FontSize that is not a number keeps the previous size.
                it.toFloatOrNull()?.let { value -> fontSize = value }
            }

            style.getAttributeValue("FontWeight")?.let{
                // An unrecognized FontWeight resets to Regular, whereas bad size or color values
                // keep what was there.
                fontWeight = FontWeight.entries.firstOrNull { value -> value.value == it } ?: FontWeight.Regular
            }

            style.getAttributeValue("FontColor")?.let {
                hexToColor(it)?.let { value ->
                    fontColor = value }
            }
        }
    }

    /**
     * The same color is returned whether enabled is true or false.
     */
    override fun fontColor(enabled: Boolean): Int {
        return fontColor
    }

    override fun fontRamp(): FontRamp {
        return fontRamp
    }

    override fun fontSize(): Float {
        return fontSize
    }

    override fun fontWeight(): FontWeight {
        return fontWeight
    }


}
