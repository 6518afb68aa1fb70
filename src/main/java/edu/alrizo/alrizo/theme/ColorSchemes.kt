package edu.alrizo.alrizo.theme

import androidx.compose.material3.ColorScheme

/**
 * Material's light scheme on the light palette's action, background, text and error colours. A Surface takes the content
 * colour of the first scheme colour equal to its own (primary, then secondary, before surface): the white secondary's is textPrimary.
 */
val lightColorScheme: ColorScheme = androidx.compose.material3.lightColorScheme(
    primary = lightMdsPalette.actionPrimaryDefault,
    onPrimary = lightMdsPalette.textButtonPrimary,
    secondary = lightMdsPalette.actionSecondaryDefault,
    onSecondary = lightMdsPalette.textPrimary,
    background = lightMdsPalette.backgroundPrimary,
    onBackground = lightMdsPalette.textPrimary,
    surface = lightMdsPalette.backgroundPrimary,
    onSurface = lightMdsPalette.textPrimary,
    error = lightMdsPalette.signalErrorDefault,
)

/** Material's dark scheme on the dark palette's colours; its primary is as white as its surface, so onPrimary is textPrimary too. */
val darkColorScheme: ColorScheme = androidx.compose.material3.darkColorScheme(
    primary = darkMdsPalette.actionPrimaryDefault,
    onPrimary = darkMdsPalette.textPrimary,
    secondary = darkMdsPalette.actionSecondaryDefault,
    background = darkMdsPalette.backgroundPrimary,
    onBackground = darkMdsPalette.textPrimary,
    surface = darkMdsPalette.backgroundPrimary,
    onSurface = darkMdsPalette.textPrimary,
    error = darkMdsPalette.signalErrorDefault,
)
