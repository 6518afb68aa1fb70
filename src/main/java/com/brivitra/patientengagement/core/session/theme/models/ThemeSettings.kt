package com.brivitra.patientengagement.core.session.theme.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ThemeSettings : Serializable {

    @SerializedName("Name")
    var name = ""

    @SerializedName("Assets")
    var assets: ThemeAssets? = null

    @SerializedName("Colors")
    var colors: ThemeColors? = null

    @SerializedName("Styles")
    var styles: List<ThemeStyle> = emptyList()

    /**
     * Tries to find a style with the given name in the list of all themed styles.
     */
    fun getStyle(styleName: String): ThemeStyle? {
        // Case-insensitive match; if several styles share a name, the first in the list is
        // returned.
        return styles.firstOrNull { it.name.equals(styleName, true) }
    }
}
