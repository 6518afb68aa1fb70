/*
 * Builds Compose text styles from design-token resources: each Typography extension getter reads a
 * weight token and two dimension tokens through resWeight and resTextUnit, pairs them with one of
 * two private font families and returns a TextStyle. Some getters start from the matching slot of
 * the current MaterialTheme typography and override four fields with copy, while the rest build a
 * bare TextStyle. mdsTypography assembles a Material 3 Typography from a subset of these styles,
 * and the last two getters expose the private families. Every style getter is @Composable because
 * the helpers read LocalContext and LocalDensity, so styles can only be read during composition.
 */
package edu.alrizo.alrizo.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

import com.alrizo.patient.R

import edu.alrizo.library.utility.Log

/**
 * Serif style built from a fresh TextStyle, so letter spacing, colour and other fields stay
 * unspecified and are filled from the surrounding text style when Compose merges styles. The value
 * is recomputed on every read; nothing is cached between compositions.
 */
val Typography.mcSerifDisplayXlarge: TextStyle
    @Composable
    get() {
        // Despite its name, subFamily holds a FontWeight parsed from a string token;
        // serifFontFamily then resolves it to one of its three font files.
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_serif_display_xlarge_subfamily)
        // Font size and line height both come back as sp from resTextUnit, so they stay in
        // proportion when the token values change together.
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_serif_display_xlarge_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_serif_display_xlarge_lineHeight)
        // Only these four fields are set; the result does not depend on the receiver Typography,
        // only on the tokens, the font family and the current density.
        return TextStyle(fontSize = fontSize, fontWeight = subFamily, fontFamily = serifFontFamily, lineHeight = lineHeight)
    }

/**
 * Light variant of the extra-large serif display style; it renders the light face only if its
 * weight token parses to a value that the family's font matching maps to the Light (300) file, for
 * example a token of "300".
 */
val Typography.mcSerifDisplayXlargeLight: TextStyle
    @Composable
    get() {
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_serif_display_xlarge_light_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_serif_display_xlarge_light_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_serif_display_xlarge_light_lineHeight)
        return TextStyle(fontSize = fontSize, fontWeight = subFamily, fontFamily = serifFontFamily, lineHeight = lineHeight)
    }

/**
 * Unlike the extra-large styles, this one starts from the current MaterialTheme displayLarge, so
 * any field not overridden below comes from whatever typography is in effect where the getter is
 * read.
 */
val Typography.mcSerifDisplayLarge: TextStyle
    @Composable
    get() {
        // Read before the tokens; when mdsTypography calls this getter, this is the enclosing
        // theme's typography (Material defaults if no MaterialTheme wraps the caller), not
        // mdsTypography itself.
        val textStyle = MaterialTheme.typography.displayLarge
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_serif_display_large_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_serif_display_large_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_serif_display_large_lineHeight)
        // copy replaces only size, weight, family and line height, keeping the base slot's letter
        // spacing and any other attributes set on it.
        return textStyle.copy(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = serifFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * Same copy-based pattern on headlineLarge; mdsTypography places this style in its headlineLarge
 * slot.
 */
val Typography.mcSerifHeadlineLarge: TextStyle
    @Composable
    get() {
        val textStyle = MaterialTheme.typography.headlineLarge
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_serif_headline_large_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_serif_headline_large_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_serif_headline_large_lineHeight)
        return textStyle.copy(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = serifFontFamily,
            lineHeight = lineHeight
        )
    }
/**
 * Built from a fresh TextStyle rather than a Material base, so unlike mcSerifHeadlineLarge it
 * carries no letter spacing from the theme.
 */
val Typography.mcSerifHeadlineLargeLight: TextStyle
    @Composable
    get() {
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_serif_headline_large_light_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_serif_headline_large_light_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_serif_headline_large_light_lineHeight)
        return TextStyle(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = serifFontFamily,
            lineHeight = lineHeight
        )
    }
/**
 * Copy-based serif style over displayMedium; mdsTypography uses it for its displayMedium slot.
 */
val Typography.mcSerifDisplayMedium: TextStyle
    @Composable
    get() {
        val textStyle = MaterialTheme.typography.displayMedium
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_serif_display_medium_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_serif_display_medium_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_serif_display_medium_lineHeight)
        return textStyle.copy(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = serifFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * Copy-based serif style over headlineMedium, used for mdsTypography's headlineMedium slot.
 */
val Typography.mcSerifHeadlineMedium: TextStyle
    @Composable
    get() {
        val textStyle = MaterialTheme.typography.headlineMedium
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_serif_headline_medium_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_serif_headline_medium_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_serif_headline_medium_lineHeight)
        return textStyle.copy(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = serifFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * Fresh light serif display style; whether it looks light depends on its weight token, as with the
 * other light variants.
 */
val Typography.mcSerifDisplayMediumLight: TextStyle
    @Composable
    get() {
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_serif_display_medium_light_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_serif_display_medium_light_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_serif_display_medium_light_lineHeight)
        return TextStyle(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = serifFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * Copy-based serif style over displaySmall, used for mdsTypography's displaySmall slot.
 */
val Typography.mcSerifDisplaySmall: TextStyle
    @Composable
    get() {
        val textStyle = MaterialTheme.typography.displaySmall
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_serif_display_small_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_serif_display_small_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_serif_display_small_lineHeight)
        return textStyle.copy(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = serifFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * mdsTypography uses this style for four slots, headlineSmall and all three title slots, so
 * changing its tokens changes every one of them together.
 */
val Typography.mcSerifHeadlineSmall: TextStyle
    @Composable
    get() {
        // The base is the current headlineSmall, so the title slots in mdsTypography inherit
        // headlineSmall's unchanged attributes rather than the title ones.
        val textStyle = MaterialTheme.typography.headlineSmall
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_serif_headline_small_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_serif_headline_small_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_serif_headline_small_lineHeight)
        return textStyle.copy(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = serifFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * Fresh small light serif display style built only from its own three tokens.
 */
val Typography.mcSerifDisplaySmallLight: TextStyle
    @Composable
    get() {
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_serif_display_small_light_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_serif_display_small_light_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_serif_display_small_light_lineHeight)
        return TextStyle(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = serifFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * Fresh serif body style; mdsTypography puts it in bodyLarge, making that the one serif body slot
 * next to the sans bodyMedium and bodySmall.
 */
val Typography.mcSerifBodyMedium: TextStyle
    @Composable
    get() {
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_serif_body_medium_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_serif_body_medium_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_serif_body_medium_lineHeight)
        return TextStyle(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = serifFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * Fresh extra-small serif body style; not referenced by mdsTypography, so it is reached only
 * through the Typography extension.
 */
val Typography.mcSerifBodyXsmall: TextStyle
    @Composable
    get() {
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_serif_body_xsmall_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_serif_body_xsmall_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_serif_body_xsmall_lineHeight)
        return TextStyle(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = serifFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * Fresh small serif body style with its own weight token.
 */
val Typography.mcSerifBodySmall: TextStyle
    @Composable
    get() {
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_serif_body_small_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_serif_body_small_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_serif_body_small_lineHeight)
        return TextStyle(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = serifFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * Bold variant; the weight comes from its own token, so it renders bold only if that token parses
 * to a value that resolves to the Bold (700) file.
 */
val Typography.mcSerifBodySmallBold: TextStyle
    @Composable
    get() {
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_serif_body_small_bold_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_serif_body_small_bold_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_serif_body_small_bold_lineHeight)
        return TextStyle(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = serifFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * Extra-small bold serif body style built the same way from its own three tokens.
 */
val Typography.mcSerifBodyXsmallBold: TextStyle
    @Composable
    get() {
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_serif_body_xsmall_bold_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_serif_body_xsmall_bold_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_serif_body_xsmall_bold_lineHeight)
        return TextStyle(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = serifFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * First of the sans styles; from here on fontFamily is sansFontFamily, which has the same three
 * weights as the serif family.
 */
val Typography.mcSansAlertXsmallBold: TextStyle
    @Composable
    get() {
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_sans_alert_xsmall_bold_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_alert_xsmall_bold_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_alert_xsmall_bold_lineHeight)
        return TextStyle(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = sansFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * Copy-based sans style over bodyMedium; mdsTypography uses it for both bodyMedium and bodySmall,
 * so those two slots render identically.
 */
val Typography.mcSansBodyMedium: TextStyle
    @Composable
    get() {
        val textStyle = MaterialTheme.typography.bodyMedium
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_sans_body_medium_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_body_medium_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_body_medium_lineHeight)
        return textStyle.copy(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = sansFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * Copy-based over the current bodySmall; mdsTypography places this in labelLarge, so that slot
 * keeps bodySmall's other attributes.
 */
val Typography.mcSansBodySmall: TextStyle
    @Composable
    get() {
        val textStyle = MaterialTheme.typography.bodySmall
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_sans_body_small_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_body_small_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_body_small_lineHeight)
        return textStyle.copy(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = sansFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * Fresh extra-small sans body style.
 */
val Typography.mcSansBodyXsmall: TextStyle
    @Composable
    get() {
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_sans_body_xsmall_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_body_xsmall_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_body_xsmall_lineHeight)
        return TextStyle(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = sansFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * Fresh small bold sans body style; weight depends on its token as described for the bold
 * variants.
 */
val Typography.mcSansBodySmallBold: TextStyle
    @Composable
    get() {
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_sans_body_small_bold_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_body_small_bold_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_body_small_bold_lineHeight)
        return TextStyle(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = sansFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * Fresh extra-small bold sans body style.
 */
val Typography.mcSansBodyXsmallBold: TextStyle
    @Composable
    get() {
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_sans_body_xsmall_bold_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_body_xsmall_bold_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_body_xsmall_bold_lineHeight)
        return TextStyle(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = sansFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * Fresh sans style for small buttons; not part of mdsTypography, so components must pick it
 * explicitly.
 */
val Typography.mcSansButtonSmall: TextStyle
    @Composable
    get() {
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_sans_button_small_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_button_small_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_button_small_lineHeight)
        return TextStyle(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = sansFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * Fresh sans style for extra-small buttons.
 */
val Typography.mcSansButtonXsmall: TextStyle
    @Composable
    get() {
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_sans_button_xsmall_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_button_xsmall_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_button_xsmall_lineHeight)
        return TextStyle(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = sansFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * Fresh small caption style in the sans family.
 */
val Typography.mcSansCaptionSmall: TextStyle
    @Composable
    get() {
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_sans_caption_small_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_caption_small_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_caption_small_lineHeight)
        return TextStyle(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = sansFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * Fresh extra-small caption style in the sans family.
 */
val Typography.mcSansCaptionXsmall: TextStyle
    @Composable
    get() {
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_sans_caption_xsmall_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_caption_xsmall_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_caption_xsmall_lineHeight)
        return TextStyle(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = sansFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * Sans display styles are built fresh, unlike their serif counterparts that copy the Material
 * display slots.
 */
val Typography.mcSansDisplayXlarge: TextStyle
    @Composable
    get() {
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_sans_display_xlarge_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_display_xlarge_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_display_xlarge_lineHeight)
        return TextStyle(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = sansFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * Fresh large sans display style; mdsTypography uses the serif display styles instead.
 */
val Typography.mcSansDisplayLarge: TextStyle
    @Composable
    get() {
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_sans_display_large_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_display_large_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_display_large_lineHeight)
        return TextStyle(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = sansFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * Fresh large sans headline style.
 */
val Typography.mcSansHeadlineLarge: TextStyle
    @Composable
    get() {
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_sans_headline_large_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_headline_large_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_headline_large_lineHeight)
        return TextStyle(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = sansFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * Fresh medium sans display style.
 */
val Typography.mcSansDisplayMedium: TextStyle
    @Composable
    get() {
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_sans_display_medium_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_display_medium_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_display_medium_lineHeight)
        return TextStyle(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = sansFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * Fresh medium sans headline style.
 */
val Typography.mcSansHeadlineMedium: TextStyle
    @Composable
    get() {
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_sans_headline_medium_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_headline_medium_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_headline_medium_lineHeight)
        return TextStyle(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = sansFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * Fresh small sans display style.
 */
val Typography.mcSansDisplaySmall: TextStyle
    @Composable
    get() {
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_sans_display_small_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_display_small_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_display_small_lineHeight)
        return TextStyle(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = sansFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * Fresh small sans headline style.
 */
val Typography.mcSansHeadlineSmall: TextStyle
    @Composable
    get() {
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_sans_headline_small_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_headline_small_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_headline_small_lineHeight)
        return TextStyle(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = sansFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * Fresh sans style for small input text.
 */
val Typography.mcSansInputSmall: TextStyle
    @Composable
    get() {
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_sans_input_small_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_input_small_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_input_small_lineHeight)
        return TextStyle(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = sansFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * Copy-based over labelMedium; mdsTypography uses it for both labelMedium and labelSmall.
 */
val Typography.mcSansLabel: TextStyle
    @Composable
    get() {
        val textStyle = MaterialTheme.typography.labelMedium
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_sans_label_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_label_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_label_lineHeight)
        return textStyle.copy(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = sansFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * Fresh medium bold sans link style; text decoration such as underline is not set here and must
 * come from the caller.
 */
val Typography.mcSansLinkMediumBold: TextStyle
    @Composable
    get() {
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_sans_link_medium_bold_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_link_medium_bold_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_link_medium_bold_lineHeight)
        return TextStyle(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = sansFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * Fresh medium sans link style.
 */
val Typography.mcSansLinkMedium: TextStyle
    @Composable
    get() {
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_sans_link_medium_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_link_medium_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_link_medium_lineHeight)
        return TextStyle(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = sansFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * Fresh small bold sans link style.
 */
val Typography.mcSansLinkSmallBold: TextStyle
    @Composable
    get() {
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_sans_link_small_bold_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_link_small_bold_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_link_small_bold_lineHeight)
        return TextStyle(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = sansFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * Fresh small sans link style.
 */
val Typography.mcSansLinkSmall: TextStyle
    @Composable
    get() {
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_sans_link_small_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_link_small_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_link_small_lineHeight)
        return TextStyle(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = sansFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * Fresh extra-small bold sans link style.
 */
val Typography.mcSansLinkXsmallBold: TextStyle
    @Composable
    get() {
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_sans_link_xsmall_bold_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_link_xsmall_bold_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_link_xsmall_bold_lineHeight)
        return TextStyle(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = sansFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * Fresh extra-small sans link style.
 */
val Typography.mcSansLinkXsmall: TextStyle
    @Composable
    get() {
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_sans_link_xsmall_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_link_xsmall_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_link_xsmall_lineHeight)
        return TextStyle(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = sansFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * Fresh small sans navigation style.
 */
val Typography.mcSansNavSmall: TextStyle
    @Composable
    get() {
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_sans_nav_small_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_nav_small_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_nav_small_lineHeight)
        return TextStyle(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = sansFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * Fresh extra-small sans navigation style.
 */
val Typography.mcSansNavXsmall: TextStyle
    @Composable
    get() {
        val subFamily = resWeight(com.design.tokens.R.string.mc_typography_sans_nav_xsmall_subfamily)
        val fontSize = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_nav_xsmall_fontSize)
        val lineHeight = resTextUnit(com.design.tokens.R.dimen.mc_typography_sans_nav_xsmall_lineHeight)
        return TextStyle(
            fontSize = fontSize,
            fontWeight = subFamily,
            fontFamily = sansFontFamily,
            lineHeight = lineHeight
        )
    }

/**
 * Serif family with three files at weights 400, 700 and 300; any other weight from a token is
 * matched to one of these by Compose's font matching, so weights like 500 or 600 never get a file
 * of their own.
 */
private val serifFontFamily: FontFamily =
    FontFamily(
        listOf(
            Font(R.font.mayo_clinic_serif_regular, FontWeight.Normal),
            Font(R.font.mayo_clinic_serif_bold, FontWeight.Bold),
            Font(R.font.mayo_clinic_serif_light, FontWeight.Light)
        )
    )

/**
 * Sans family with the same three weights as the serif family, so the same weight tokens resolve
 * the same way in either family.
 */
private val sansFontFamily: FontFamily =
    FontFamily(
        listOf(
            Font(R.font.mayo_clinic_sans_regular, FontWeight.Normal),
            Font(R.font.mayo_clinic_sans_bold, FontWeight.Bold),
            Font(R.font.mayo_clinic_sans_light, FontWeight.Light)
        )
    )

// Reads a dimension resource, converts its pixel value back to density-independent units and returns it as sp.
@Composable
fun resTextUnit(id: Int): TextUnit {
    // Reading LocalContext is what makes this function, and every style getter calling it,
    // composable.
    val context = LocalContext.current
    val resources = context.resources

    val resourceTypeName = resources.getResourceTypeName(id)
    // The entry name is only used for the log; an id that is not a resource makes this lookup
    // throw, and nothing here catches it.
    val resourceEntryName = resources.getResourceEntryName(id)

    // getDimension returns pixels, converting the resource's unit with the display metrics
    // (density for dp, scaled density for sp).
    val calculatedPixels = resources.getDimension(id)

    val density = LocalDensity.current.density
    // Dividing by density turns pixels back into density-independent units; for example a 16dp
    // token on a density-3.0 screen gives 48 pixels, then 48 / 3.0 = 16, returned as 16.sp.
    val originalDimen = calculatedPixels / density

    // Logs at verbose level on every call, so each read of a style getter emits two lines, one per
    // dimension token.
    Log.v(
        "Theme",
        "entryName: " + resourceEntryName + ", originalDimen: " + originalDimen +
                ", calculatedPixels: " + calculatedPixels)

    // The number is reinterpreted as sp, so at render time Compose applies the user's font scale
    // to it.
    return originalDimen.sp
}

// Reads a numeric font weight from a string resource, falling back to normal weight when it is invalid.
@Composable
fun resWeight(id: Int): FontWeight {
    // Same composition requirement as resTextUnit: it reads LocalContext, so it can only run
    // during composition.
    val context = LocalContext.current
    val resources = context.resources

    val resourceTypeName = resources.getResourceTypeName(id)
    // Looked up before the try, so an unknown id throws here instead of falling back to Normal.
    val resourceEntryName = resources.getResourceEntryName(id)

    // Only reading and parsing the string are guarded; the result is used directly as the style's
    // fontWeight.
    return try {
        val weightString = resources.getString(id)
        // The token must be a plain integer such as "700"; text like "bold" or a decimal throws
        // NumberFormatException and takes the fallback.
        val calculatedWeightInt = weightString.toInt()
        // FontWeight accepts only 1 to 1000, so a token like "0" or "1200" throws
        // IllegalArgumentException and also ends in the catch.
        FontWeight(calculatedWeightInt)
    } catch (e: Exception) {
        // The failure is logged with the entry name, then swallowed; callers cannot tell a
        // fallback weight from a real 400.
        Log.e("Theme", "Invalid weight from resourceEntryName: " + resourceEntryName)
        FontWeight.Normal
    }
}

/**
 * Assembles a Material 3 Typography whose fifteen slots all come from the extension getters; it is
 * rebuilt on every read and reads the enclosing MaterialTheme, so pass it to MaterialTheme from
 * outside that theme's content.
 */
val mdsTypography: Typography
    @Composable
    get() {
        // Each Typography() here only serves as a receiver for the extension getters; the styles
        // come from tokens and the current theme, not from these instances.
        return Typography(
                displayLarge = Typography().mcSerifDisplayLarge,
                displayMedium = Typography().mcSerifDisplayMedium,
                displaySmall = Typography().mcSerifDisplaySmall,
                headlineLarge = Typography().mcSerifHeadlineLarge,
                headlineMedium = Typography().mcSerifHeadlineMedium,
                headlineSmall = Typography().mcSerifHeadlineSmall,

                titleLarge = Typography().mcSerifHeadlineSmall,
                titleMedium =  Typography().mcSerifHeadlineSmall,
                titleSmall =  Typography().mcSerifHeadlineSmall,

                bodyLarge = Typography().mcSerifBodyMedium,
                bodyMedium = Typography().mcSansBodyMedium,
                bodySmall = Typography().mcSansBodyMedium,

                labelLarge = Typography().mcSansBodySmall,
                labelMedium = Typography().mcSansLabel,
                labelSmall = Typography().mcSansLabel,
        )
    }

/**
 * Exposes the private sans family so callers outside this file can build their own styles with the
 * same font files.
 */
val mdsFontFamilySans: FontFamily
    get() = sansFontFamily

/**
 * Exposes the private serif family for the same purpose.
 */
val mdsFontFamilySerif: FontFamily
    get() = serifFontFamily
