package com.brivitra.patientengagement.core.session.theme.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ThemeColors : Serializable {

    @SerializedName("Colors")
    var colors: List<ThemeColor>? = null

    /**
     * Tries to find a color with the given key in the list of all themed colors.
     */
    fun getValue(key: String): String? {
        // Exact, case-sensitive match; with duplicate keys the first entry wins.
        return colors?.firstOrNull { it.key == key }?.value
    }
}
