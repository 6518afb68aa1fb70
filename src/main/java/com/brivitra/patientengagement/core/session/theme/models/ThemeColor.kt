/*
 * Holds one themed color as a string key and value, filled from "Key" and "Value".
 */
package com.brivitra.patientengagement.core.session.theme.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ThemeColor : Serializable {

    @SerializedName("Key")
    var key = ""
    @SerializedName("Value")
    var value = ""
}
