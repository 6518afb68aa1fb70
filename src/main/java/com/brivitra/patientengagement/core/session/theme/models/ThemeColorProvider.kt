/*
 * Turns a branded color request into a color Int. It asks the MyChartRef component API for the web
 * CSS color keys of that color, then looks those keys up in the theme's color list.
 */
package com.brivitra.patientengagement.core.session.theme.models

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.IBrandedColorProvider
import com.brivitra.patientengagement.core.utilities.color.ColorUtils
import com.brivitra.patientengagement.core.utilities.color.HexColorFormat

import java.io.Serializable

/**
 * Provides branded colors based on the color data of a theme's ThemeSettings.
 */
internal class ThemeColorProvider(themeSettings: ThemeSettings) : IBrandedColorProvider, Serializable {

    private val colors: ThemeColors? = themeSettings.colors

    override fun getBrandedColor(color: IPETheme.BrandedColor): Int? {
        // Returns null when the theme has no colors, no MyChartRef API is registered, or the color
        // has no web keys.
        val colorList = colors ?: return null
        val myChartRefAPI = ComponentAPIProvider.get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java) ?: return null
        val webColorKeys = myChartRefAPI.getWebCSSColorKeys(color) ?: return null

        // Tries the keys in order and skips any the theme lacks; the first value found is parsed
        // as RRGGBBAA hex.
        for (webColor in webColorKeys) {
            val value = colorList.getValue(webColor) ?: continue
            return ColorUtils.hexToColor(value, HexColorFormat.RRGGBBAA)
        }
        return null
    }
}
