/*
 * Builds the app's Material theme. It picks a custom palette and an inverse palette by dark mode,
 * and it chooses a color scheme: the platform's dynamic scheme on Android 12+ when asked,
 * otherwise the fixed light or dark scheme. Either colour parameter may replace only that scheme's
 * surface tint. The palettes go into composition locals around MaterialTheme, and the mds and
 * mdsInverse properties read them back, so those properties return MayoTheme's palettes only
 * inside its content.
 */
package edu.alrizo.alrizo.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

@Composable
fun MayoTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic color is available on Android 12+
    dynamicColor: Boolean = false,
    lightDynamicColor: Color? = null,
    darkDynamicColor: Color? = null,
    content: @Composable () -> Unit,
) {
    val colors = if (darkTheme) {
        darkMdsPalette
    } else {
        lightMdsPalette
    }
    
    val inverseColors = if (darkTheme) {
        darkMdsInversePalette
    } else {
        lightMdsInversePalette
    }

    // The optional colors override only the scheme's surface tint
    val colorScheme = when {
        // Dynamic color needs API 31 (S). On older devices the dynamicColor flag is ignored and
        // the fixed schemes below apply.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) {
                val dynamicScheme = dynamicDarkColorScheme(context)
                // If darkDynamicColor is null, the elvis keeps the platform scheme as is. If it is
                // set, copy swaps in only surfaceTint and keeps every other role.
                darkDynamicColor?.let { dynamicScheme.copy(surfaceTint = it) }
                    ?: dynamicScheme
            } else {
                val dynamicScheme = dynamicLightColorScheme(context)
                lightDynamicColor?.let { dynamicScheme.copy(surfaceTint = it) }
                    ?: dynamicScheme
            }
        }

        // Reached when dynamic color is off or unsupported, so the same tint override applies to
        // the fixed dark scheme.
        darkTheme -> {
            darkDynamicColor?.let { darkColorScheme.copy(surfaceTint = it) }
                ?: darkColorScheme
        }

        else -> {
            lightDynamicColor?.let { lightColorScheme.copy(surfaceTint = it) }
                ?: lightColorScheme
        }
    }

    // The palettes are provided outside MaterialTheme, so everything inside content, including
    // MaterialTheme itself, can read them.
    CompositionLocalProvider(
        localColorPalette provides colors,
        localColorInversePalette provides inverseColors,
    ) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography = mdsTypography,
            content = content
        )
    }
}

/**
 * The getter reads the nearest provided palette at the call site, so it must be called from
 * composable code.
 */
val MaterialTheme.mds: MdsPalette
    @Composable
    @ReadOnlyComposable
    get() = localColorPalette.current
    
val MaterialTheme.mdsInverse: MdsInversePalette
    @Composable
    @ReadOnlyComposable
    get() = localColorInversePalette.current
