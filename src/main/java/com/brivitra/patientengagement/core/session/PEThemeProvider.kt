package com.brivitra.patientengagement.core.session

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalInspectionMode
import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.component.util.getAuthenticationApi
import com.brivitra.patientengagement.core.compose.PreviewTheme

/**
 * Theme lookup order: the current organization's theme, then the pre-login theme, then the
 * application default.
 */
object PEThemeProvider {
    /**
     * Gets the currently valid theme. This accounts for feature flag checks and other factors that might affect which theme is currently applicable.
     * This should be the theme that is reference throughout the app
     * @return The current theme.
     */
    @JvmStatic
    val currentPETheme: IPETheme?
        get() {
            // The organization's theme takes priority over any pre-login theme.
            val currentTheme = ContextProvider.getThemeForCurrentOrganization()
            return if (currentTheme != null) {
                currentTheme
            } else {
                val authenticationApi = getAuthenticationApi()
                val currentPreLoginTheme = if (authenticationApi != null) {
                    authenticationApi.getCurrentPreLoginTheme()
                } else {
                    null
                }
                // Can still be null when no authentication API or application API is registered.
                currentPreLoginTheme ?: getApplicationApi()?.getDefaultTheme()
            }
        }

    @get:Composable
    private val isComposePreview: Boolean
        get() = LocalInspectionMode.current

    /**
     * Outside previews this force-unwraps currentPETheme, so a composable that reads it when no
     * theme is resolvable throws a NullPointerException.
     */
    val currentTheme: IPETheme
        /**
         * Compose function to get the current theme. This handles checking if the current scene is a compose preview, and returns a theme for that accordingly.
         * This should be the theme that is reference throughout the app's composables
         * @return a [IPETheme] representing the current theme.
         */
        @Composable
        get() = if (isComposePreview) PreviewTheme else currentPETheme!!

    // Kotlin callers also reach the themes in function form.
    @JvmName("currentPEThemeFunction")
    fun getCurrentPETheme(): IPETheme? = currentPETheme

    @Composable
    @JvmName("currentThemeFunction")
    fun getCurrentTheme(): IPETheme = currentTheme
}
