package com.brivitra.patientengagement.core.session.theme.styles

import android.graphics.Typeface

/**
 * The weights a text style can have; [value] is the name the theme files use.
 */
enum class FontWeight(val value: String, private val weight: Int) {
    Regular("Regular", 400),
    SemiBold("SemiBold", 600),
    Bold("Bold", 700);

    /**
     * The Android typeface of this weight.
     */
    val typeface: Typeface
        get() = when (this) {
            Regular -> Typeface.DEFAULT
            SemiBold -> Typeface.create("sans-serif-medium", Typeface.NORMAL)
            Bold -> Typeface.DEFAULT_BOLD
        }

    /**
     * The Compose font weight of this weight.
     */
    fun toCompose(): androidx.compose.ui.text.font.FontWeight = androidx.compose.ui.text.font.FontWeight(weight)
}
