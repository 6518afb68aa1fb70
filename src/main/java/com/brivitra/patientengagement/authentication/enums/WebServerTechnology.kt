package com.brivitra.patientengagement.authentication.enums

import com.google.gson.annotations.SerializedName

/**
 * Enumerated representation of the type of web server technology a session is running on
 */
enum class WebServerTechnology(val value: Int) {
    /** Unknown web server tech */
    @SerializedName("0")
    Unknown(0),

    /** The web server is running Visual Basic mixed with .NET */
    @SerializedName("1")
    VisualBasicAndDotNet(1),

    /** The web server is running pure .NET */
    @SerializedName("2")
    DotNetOnly(2);

    /**
     * The serialized names are the string forms of each value, so Gson and getEnum map the same
     * numbers.
     */
    companion object {
        /**
         * Tries to create a [WebServerTechnology] enum value from the given [value]
         * @return the correct [WebServerTechnology] if it exists, or [Unknown]
         */
        @JvmStatic
        fun getEnum(value: Int): WebServerTechnology {
            // Any number outside 0 to 2 falls back to Unknown instead of throwing. For example,
            // getEnum(5) returns Unknown, and getEnum(2) returns DotNetOnly.
            return entries.firstOrNull { it.value == value } ?: Unknown
        }
    }
}
