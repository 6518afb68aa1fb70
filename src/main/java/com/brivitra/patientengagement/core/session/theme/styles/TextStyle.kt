package com.brivitra.patientengagement.core.session.theme.styles

import android.graphics.Color
import com.brivitra.patientengagement.core.session.theme.IBrandedColorProvider
import com.brivitra.patientengagement.core.session.theme.models.ThemeStyle
import com.brivitra.patientengagement.core.utilities.color.ColorUtils
import com.brivitra.patientengagement.core.utilities.color.HexColorFormat
import java.io.Serializable

/**
 * Base style settings implementation for a standard text UI element.
 */
// The Java styles beside this file set these internal members by the JVM names of the module they
// were first built in.
open class TextStyle: ITextStyle, Serializable {

    override val themeStyleName: String
        get() = "FontDisplay"

    @get:JvmName("getOverrideTheme\$PECore_mmfcmRelease")
    @set:JvmName("setOverrideTheme\$PECore_mmfcmRelease")
    internal var overrideTheme: IBrandedColorProvider? = null

    @set:JvmName("setFontRamp\$PECore_mmfcmRelease")
    internal var fontRamp: FontRamp = FontRamp.Body

    @set:JvmName("setFontWeight\$PECore_mmfcmRelease")
    internal var fontWeight: FontWeight = FontWeight.Regular
    /**
     * Black color, size 17 and Regular weight stay in effect when the theme supplies nothing
     * usable.
     */
    @set:JvmName("setFontColor\$PECore_mmfcmRelease")
    internal var fontColor: Int = Color.BLACK
    @set:JvmName("setFontSize\$PECore_mmfcmRelease")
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

/**
 * Parses a hex color string into a color int, or null if it cannot be parsed.
 */
// Parses the same way as the card helper (RRGGBBAA), so text and card colors read hex
// strings alike.
internal fun hexToColor(hex: String): Int? = ColorUtils.hexToColor(hex, HexColorFormat.RRGGBBAA)
