package com.brivitra.patientengagement.core.utilities.color

/**
 * The order of the channels in an eight-digit hex color string.
 */
enum class HexColorFormat {
    /** Alpha first, as Android writes colors: #AARRGGBB */
    AARRGGBB,
    /** Alpha last, as web and theme files write colors: #RRGGBBAA */
    RRGGBBAA
}
