/*
 * Holds what the login screen renders: optional user details, flags for the layout, biometrics
 * button and progress dialog, and a biometrics prompt. Every field defaults to null or false.
 */
package edu.alrizo.alrizo.ui.login

data class LoginState(
    val initials: String? = null,
    val username: String? = null,
    val displayName: String? = null,
    val photo: String? = null,
    val showLoginLayout: Boolean = false,
    val showBiometricsButton: Boolean = false,
    val showProgressDialog: Boolean = false,
    val biometricsPromptInfo: BiometricsPrompt? = null,
    val isImportantForAccessibility: Boolean = false
)
