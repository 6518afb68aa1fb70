/*
 * Holds the inverse colour set as an immutable data class in which every colour defaults to
 * Color.Unspecified, defines fixed light and dark instances of it, and hands one to composables
 * through a static composition local. A palette is chosen by providing localColorInversePalette
 * around a subtree, and a read with no provider above it gets a palette whose colours are all
 * Unspecified. Because the local is static, reads are not tracked, so providing a different
 * palette recomposes the whole provided subtree. As a data class, two palettes with the same
 * colours compare equal, and copy() can derive a variant that overrides a few tokens.
 */
package edu.alrizo.alrizo.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * The inverse colours (the mc_color_*_inverse tokens of com.design.tokens, in their order, then the
 * indicator and the shadow), read through MaterialTheme.mdsInverse.
 */
data class MdsInversePalette(
    val mcColorActionPrimaryInverseDefault: Color = Color.Unspecified,
    val mcColorActionPrimaryInverseDisabled: Color = Color.Unspecified,
    val mcColorActionPrimaryInverseHover: Color = Color.Unspecified,
    val mcColorActionPrimaryInversePressed: Color = Color.Unspecified,
    val mcColorActionSecondaryInverseDefault: Color = Color.Unspecified,
    val mcColorActionSecondaryInverseDisabled: Color = Color.Unspecified,
    val mcColorActionSecondaryInverseHover: Color = Color.Unspecified,
    val mcColorActionSecondaryInversePressed: Color = Color.Unspecified,
    val mcColorActionTertiaryInverseDefault: Color = Color.Unspecified,
    val mcColorActionTertiaryInverseDisabled: Color = Color.Unspecified,
    val mcColorActionTertiaryInverseHover: Color = Color.Unspecified,
    val mcColorActionTertiaryInversePressed: Color = Color.Unspecified,
    val mcColorBorderPrimaryInverseDefault: Color = Color.Unspecified,
    val mcColorBorderPrimaryInverseDisabled: Color = Color.Unspecified,
    val mcColorBorderPrimaryInverseHover: Color = Color.Unspecified,
    val mcColorBorderPrimaryInversePressed: Color = Color.Unspecified,
    val mcColorFocusPrimaryInverse: Color = Color.Unspecified,
    val mcColorFocusPrimaryInverseAlt: Color = Color.Unspecified,
    val mcColorTextPrimaryInverse: Color = Color.Unspecified,
    val mcColorTextPrimaryInverseAlt: Color = Color.Unspecified,
    val mcColorTextSecondaryInverse: Color = Color.Unspecified,
    val mcColorTextCaptionInverse: Color = Color.Unspecified,
    val mcColorTextActionInverseDefault: Color = Color.Unspecified,
    val mcColorTextActionInverseDisabled: Color = Color.Unspecified,
    val mcColorTextActionInverseHover: Color = Color.Unspecified,
    val mcColorTextActionInversePressed: Color = Color.Unspecified,
    val mcColorTextActionInverseVisited: Color = Color.Unspecified,
    val mcColorTextActionInverseSelected: Color = Color.Unspecified,
    val mcColorIconInteractiveInverseDefault: Color = Color.Unspecified,
    val mcColorIconInteractiveInverseDisabled: Color = Color.Unspecified,
    val mcColorIconInteractiveInverseHover: Color = Color.Unspecified,
    val mcColorIconInteractiveInversePressed: Color = Color.Unspecified,
    val mcColorIconDecorativeInverse: Color = Color.Unspecified,
    val mcColorIconButtonDecorativeInverse: Color = Color.Unspecified,
    val mcColorTextButtonPrimaryInverse: Color = Color.Unspecified,
    val mcColorIconDecorativeInverseContainer: Color = Color.Unspecified,
    val mcColorIconInteractiveInverseContainerDefault: Color = Color.Unspecified,
    val mcColorIconInteractiveInverseContainerDisabled: Color = Color.Unspecified,
    val mcColorIconInteractiveInverseContainerHover: Color = Color.Unspecified,
    val mcColorIconInteractiveInverseContainerPressed: Color = Color.Unspecified,
    val mcColorIndicator: Color = Color.Unspecified,
    val mcColorShadow: Color = Color.Unspecified,
)

/**
 * The 42 colours are passed by position, so each one fills the parameter in the same place in the
 * constructor list above: the first fills mcColorActionPrimaryInverseDefault and the last two fill
 * mcColorIndicator and mcColorShadow. Inserting, removing or reordering a constructor parameter
 * shifts every later colour onto a different token. Because every parameter has a default, leaving
 * an argument out still compiles and leaves the trailing colour Unspecified.
 */
val lightMdsInversePalette = MdsInversePalette(
    Color(0xFFFFFFFF),
    Color(0xFF696969),
    Color(0xFFE1F0FF),
    Color(0xFF8CC5FF),
    Color(0xFF009CDE),
    Color(0xFF696969),
    Color(0xFF008BCC),
    Color(0xFF005D91),
    Color(0xFFFFFFFF),
    Color(0xFF696969),
    Color(0xFFE1F0FF),
    Color(0xFF8CC5FF),
    Color(0xFFFFFFFF),
    Color(0xFF696969),
    Color(0xFFE1F0FF),
    Color(0xFF8CC5FF),
    Color(0xFFFFFFFF),
    Color(0xFFFFFFFF),
    Color(0xFF080808),
    Color(0xFFFFFFFF),
    Color(0xFF0057B8),
    Color(0xFF0057B8),
    Color(0xFF696969),
    Color(0xFF1371D5),
    Color(0xFF002443),
    Color(0xFFFFFFFF),
    Color(0xFF696969),
    Color(0xFFE1F0FF),
    Color(0xFF8CC5FF),
    Color(0xFFFFFFFF),
    Color(0xFF696969),
    Color(0xFFE1F0FF),
    Color(0xFF8CC5FF),
    Color(0xFFFFFFFF),
    Color(0xFFC268D9),
    Color(0xFF080808),
    Color(0xFFFFFFFF),
    Color(0xFFFFFFFF),
    Color(0xFFFFFFFF),
    Color(0xFFFFFFFF),
    Color(0xFFD381CF),
    Color(0x7A000000)
)

/**
 * Uses the same positional order as lightMdsInversePalette, so both lists have to change together
 * whenever a parameter is added or moved. Its last two entries, the indicator and the shadow,
 * repeat the light palette's values.
 */
val darkMdsInversePalette = MdsInversePalette(
    Color(0xFF0057B8),
    Color(0xFF9D9D9D),
    Color(0xFF1371D5),
    Color(0xFF002443),
    Color(0xFF004181),
    Color(0xFF9D9D9D),
    Color(0xFFC5E2F9),
    Color(0xFF8FCDF6),
    Color(0xFF080808),
    Color(0xFF9D9D9D),
    Color(0xFF0057B8),
    Color(0xFF00437C),
    Color(0xFF080808),
    Color(0xFF9D9D9D),
    Color(0xFF0057B8),
    Color(0xFF00437C),
    Color(0xFF0057B8),
    Color(0xFFFFFFFF),
    Color(0xFFFFFFFF),
    Color(0xFF080808),
    Color(0xFFAFD7FF),
    Color(0xFFAFD7FF),
    Color(0xFF9D9D9D),
    Color(0xFF8CC5FF),
    Color(0xFF6DB5FF),
    Color(0xFF080808),
    Color(0xFF9D9D9D),
    Color(0xFF0057B8),
    Color(0xFF00437C),
    Color(0xFF0057B8),
    Color(0xFF9D9D9D),
    Color(0xFF1371D5),
    Color(0xFF002443),
    Color(0xFF080808),
    Color(0xFF670081),
    Color(0xFFFFFFFF),
    Color(0xFF080808),
    Color(0xFF080808),
    Color(0xFFFFFFFF),
    Color(0xFF080808),
    Color(0xFFD381CF),
    Color(0x7A000000)
)

/**
 * Top-level holder for the inverse color palettes and the composition local that hands one down
 * the Compose tree. Fallback used only when no provider supplies a palette; a fresh default palette
 * is built on each read of that fallback.
 */
val localColorInversePalette: ProvidableCompositionLocal<MdsInversePalette> =
    staticCompositionLocalOf { createDefaultPalette() }

// Palette built entirely from the constructor's default values.
fun createDefaultPalette(): MdsInversePalette = MdsInversePalette()
