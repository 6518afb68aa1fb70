package com.brivitra.patientengagement.core.session.theme.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ThemeStyle : Serializable {

    @SerializedName("Name")
    var name = ""

    @SerializedName("Attributes")
    var attributes: List<ThemeStyleAttribute> = emptyList()

    /**
     * Returns the value of an attribute in the style, or null if none was found.
     */
    fun getAttributeValue(key: String): String? {
        // Attribute keys match case-insensitively, unlike color keys, and the first duplicate
        // wins.
        return attributes.firstOrNull { it.key.equals(key, true) }?.value
    }
}
