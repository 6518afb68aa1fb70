/*
 * Supplies fixed colors for IPETheme so Compose previews, such as the toggle switch's, can render
 * without a real session theme. getBrandedColor picks a Compose Color for each BrandedColor and
 * converts it to the packed ARGB Int the interface returns. Callers like MyChartToggleSwitch then
 * wrap that Int back into a Color. The context argument is never read, and the other two overrides
 * return constants.
 */
package com.brivitra.patientengagement.core.compose

import android.content.Context

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

import com.brivitra.patientengagement.core.session.IPETheme

// A dummy implementation of IPETheme for preview purposes
object PreviewTheme : IPETheme {
    /**
     * Nothing? has null as its only value, so this override can never return a URL and callers
     * always get null.
     */
    override fun getBackgroundImageUrl(): Nothing? = null

    /**
     * The when is an expression over BrandedColor with no else branch, so Kotlin requires every
     * constant to be covered; adding a constant to IPETheme.BrandedColor stops compilation here
     * until a branch is added. Example: POSITIVE_SEMANTIC_COLOR yields Color(0xFF09AA71), and
     * toArgb() returns that same 0xFF09AA71 packed into an Int.
     */
    override fun getBrandedColor(context: Context?, color: IPETheme.BrandedColor): Int {
        return when (color) {
            // UNKNOWN still gets an opaque color, black, rather than a transparent value.
            IPETheme.BrandedColor.UNKNOWN -> Color(0xFF000000)
            IPETheme.BrandedColor.PERSON_COLOR_1 -> Color(0xFF258CDB)
            IPETheme.BrandedColor.PERSON_COLOR_2 -> Color(0xFF2C9B39)
            IPETheme.BrandedColor.PERSON_COLOR_3 -> Color(0xFFD057C6)
            IPETheme.BrandedColor.PERSON_COLOR_4 -> Color(0xFFA46FD9)
            IPETheme.BrandedColor.PERSON_COLOR_5 -> Color(0xFF009793)
            IPETheme.BrandedColor.PERSON_COLOR_6 -> Color(0xFFAB8030)
            IPETheme.BrandedColor.PERSON_COLOR_7 -> Color(0xFFD76720)
            IPETheme.BrandedColor.PERSON_TEXT_COLOR_1 -> TODO()
            IPETheme.BrandedColor.PERSON_TEXT_COLOR_2 -> TODO()
            IPETheme.BrandedColor.PERSON_TEXT_COLOR_3 -> TODO()
            IPETheme.BrandedColor.PERSON_TEXT_COLOR_4 -> TODO()
            IPETheme.BrandedColor.PERSON_TEXT_COLOR_5 -> TODO()
            IPETheme.BrandedColor.PERSON_TEXT_COLOR_6 -> TODO()
            IPETheme.BrandedColor.PERSON_TEXT_COLOR_7 -> TODO()
            IPETheme.BrandedColor.BACKGROUND_COLOR -> Color(0xFFEDF3F9)
            IPETheme.BrandedColor.BAR_BUTTON_COLOR -> Color(0xFFFFFFFF)
            IPETheme.BrandedColor.BAR_TINT_COLOR -> Color(0xFF246FB5)
            IPETheme.BrandedColor.BAR_TEXT_COLOR -> Color(0xFFFFFFFF)
            IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR -> Color(0xFF246FB5)
            IPETheme.BrandedColor.LEGACY_HEADER_BACKGROUND_COLOR -> Color(0xFF246FB5)
            IPETheme.BrandedColor.HEADER_TEXT_COLOR -> Color(0xFF246FB5)
            IPETheme.BrandedColor.INCONCLUSIVE_BUTTON_COLOR -> Color(0xFFA67CDE)
            IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR -> Color(0xFFE0F1FF)
            IPETheme.BrandedColor.LINK_COLOR -> Color(0xFF00A1DB)
            IPETheme.BrandedColor.LOGIN_BUTTON_COLOR -> Color(0xFF09AA71)
            IPETheme.BrandedColor.LOGIN_BUTTON_TEXT_COLOR -> Color(0xFFFFFFFF)
            IPETheme.BrandedColor.NEGATIVE_BACKGROUND_COLOR -> Color(0xFFFFE8E8)
            IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR -> Color(0xFFD75E56)
            IPETheme.BrandedColor.NEGATIVE_BUTTON_TEXT_COLOR -> Color(0xFFFFFFFF)
            IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR -> Color(0xFFD80000)
            IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR -> Color(0xFF0091EA)
            IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR -> Color(0xFFFFFFFF)
            IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR -> Color(0xFFCCFFD8)
            IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR -> Color(0xFF09AA71)
            IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR -> Color(0xFFFFFFFF)
            IPETheme.BrandedColor.POSITIVE_TEXT_COLOR -> Color(0xFF0F784A)
            IPETheme.BrandedColor.SIGNUP_BUTTON_COLOR -> Color(0xFFEEEEEE)
            IPETheme.BrandedColor.SIGNUP_BUTTON_TEXT_COLOR -> Color(0xFF000000)
            IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR -> Color(0xFF246FB5)
            IPETheme.BrandedColor.TAB_BAR_SELECTED_ITEM_COLOR -> Color(0xFF246FB5)
            IPETheme.BrandedColor.TINT_COLOR -> Color(0xFF246FB5)
            IPETheme.BrandedColor.UNREAD_INDICATOR_COLOR -> Color(0xFF246FB5)
            IPETheme.BrandedColor.UNREAD_INDICATOR_DOT_COLOR -> Color(0xFF41A0FF)
            IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR -> Color(0xFFFFFFD0)
            // This is the value MyChartToggleSwitch reads for its on track. Here it matches
            // POSITIVE_BUTTON_COLOR and LOGIN_BUTTON_COLOR, so previews show those three alike.
            IPETheme.BrandedColor.POSITIVE_SEMANTIC_COLOR -> Color(0xFF09AA71)
            IPETheme.BrandedColor.NEGATIVE_SEMANTIC_COLOR -> Color(0xFFD75E56)
        }.toArgb()
    }

    /**
     * Returns false for any context, including null.
     */
    override fun shouldTurnOffToDoTheme(context: Context?): Boolean {
        return false
    }
}
