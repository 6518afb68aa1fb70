package com.brivitra.patientengagement.authentication.login.models

import android.content.Context
import android.graphics.Color
import androidx.annotation.Keep
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.color.ColorUtil
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.HashMap

/**
 * A branded theme for the login screens, which overlays the login colors of an IPEPhonebookEntry on top of the
 * default theme. Colors missing from the map fall back to the default theme.
 */
class LoginTheme : IPETheme, Serializable {

    @SerializedName("ThemeColors")
    private var colorMap = HashMap<IPETheme.BrandedColor, Int>()

    /**
     * Constructor required for JSON serialization.
     */
    @Suppress("unused")
    @Keep
    constructor()

    /**
     * Instantiates a new LoginTheme object.
     *
     * @param phonebookEntry A phonebook entry associated with the user login request.
     */
    constructor(context: Context, phonebookEntry: IPEPhonebookEntry) {
        // Starts from a full copy of the default theme so every branded color has a value before
        // the login colors overwrite some of them.
        colorMap = createColorMap(context, getDefaultTheme())
        val loginBackgroundColor: Int = phonebookEntry.getLoginBackgroundColor(context)
        // Header uses the login background at alpha 0x44 of 0xFF (about 27% opacity), keeping its
        // RGB.
        colorMap.put(IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR, getFadedColor(loginBackgroundColor))
        // Tint takes the login background only when white text contrasts with it; otherwise the
        // default tint stays.
        if (ColorUtil.getContrastingTextColor(context, loginBackgroundColor) == Color.WHITE) {
            colorMap.put(IPETheme.BrandedColor.TINT_COLOR, loginBackgroundColor)
        }
        colorMap.put(IPETheme.BrandedColor.BAR_TINT_COLOR, phonebookEntry.getLoginActionBarColor(context))
        colorMap.put(IPETheme.BrandedColor.BAR_BUTTON_COLOR, phonebookEntry.getLoginActionBarButtonColor(context))
        colorMap.put(IPETheme.BrandedColor.BAR_TEXT_COLOR, phonebookEntry.getLoginActionBarTextColor(context))
        colorMap.put(IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR, phonebookEntry.getLoginStatusBarColor(context))
        colorMap.put(IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR, phonebookEntry.getNeutralButtonColor(context))
        colorMap.put(IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR, phonebookEntry.getNeutralButtonTextColor(context))
    }

    /**
     * Instantiates a new LoginTheme object.
     *
     * @param theme A theme associated with the user login request, or null for the default theme.
     */
    constructor(context: Context, theme: IPETheme?) {
        // A null theme falls back to the default theme; if neither exists the map stays empty.
        colorMap = createColorMap(context, theme ?: getDefaultTheme())
    }

    override fun getBackgroundImageUrl() = null

    override fun getBrandedColor(context: Context?, color: IPETheme.BrandedColor): Int {
        val brandedColor = colorMap[color]
        // Lookup order is this map, then the current default theme, then white, so a color is
        // never missing.
        return brandedColor ?: getDefaultTheme()?.getBrandedColor(context, color) ?: Color.WHITE
    }

    override fun shouldTurnOffToDoTheme(context: Context?) = false

    //Fetches the application's default theme, if one is available.
    private fun getDefaultTheme(): IPETheme? {
        val provider =
            ComponentAPIProvider.get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
        return provider?.getDefaultTheme()
    }

    private fun getFadedColor(color: Int): Int {
        // Example: 0xFF336699 becomes 0x44336699.
        return Color.argb(0x44, Color.red(color), Color.green(color), Color.blue(color))
    }

    private fun createColorMap(context: Context, theme: IPETheme?): HashMap<IPETheme.BrandedColor, Int> {
        val outMap = HashMap<IPETheme.BrandedColor, Int>()
        if (theme != null) {
            // Copies each enum value once, so later lookups need no theme; with no theme the map
            // is left empty.
            for (color in IPETheme.BrandedColor.values()) {
                outMap[color] = theme.getBrandedColor(context, color)
            }
        }
        return outMap
    }
}
