/*
 * One style attribute as a key-value string pair; ThemeStyle matches keys case-insensitively.
 */
package com.brivitra.patientengagement.core.session.theme.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ThemeStyleAttribute : Serializable {

    @SerializedName("Key")
    var key = ""

    @SerializedName("Value")
    var value = ""
}
