package edu.alrizo.alrizo.theme

import androidx.compose.material3.ColorScheme

/** Material's light scheme on the light palette's action, background, text and error colours. */
val lightColorScheme: ColorScheme = androidx.compose.material3.lightColorScheme(
    primary = lightMdsPalette.actionPrimaryDefault,
    onPrimary = lightMdsPalette.textButtonPrimary,
    secondary = lightMdsPalette.actionSecondaryDefault,
    background = lightMdsPalette.backgroundPrimary,
    onBackground = lightMdsPalette.textPrimary,
    surface = lightMdsPalette.backgroundPrimary,
    onSurface = lightMdsPalette.textPrimary,
    error = lightMdsPalette.signalErrorDefault,
)

/** Material's dark scheme on the dark palette's colours. */
val darkColorScheme: ColorScheme = androidx.compose.material3.darkColorScheme(
    primary = darkMdsPalette.actionPrimaryDefault,
    onPrimary = darkMdsPalette.textButtonPrimary,
    secondary = darkMdsPalette.actionSecondaryDefault,
    background = darkMdsPalette.backgroundPrimary,
    onBackground = darkMdsPalette.textPrimary,
    surface = darkMdsPalette.backgroundPrimary,
    onSurface = darkMdsPalette.textPrimary,
    error = darkMdsPalette.signalErrorDefault,
)
