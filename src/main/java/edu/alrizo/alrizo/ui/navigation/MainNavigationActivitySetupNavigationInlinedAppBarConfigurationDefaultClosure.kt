package edu.alrizo.alrizo.ui.navigation

/**
 * Default fallback function for the app bar configuration built in setupNavigation; always returns false.
 */
object MainNavigationActivitySetupNavigationInlinedAppBarConfigurationDefaultClosure : () -> Boolean {
    /**
     * Always false, so the app bar configuration never reports the fallback as handled.
     */
    override fun invoke(): Boolean = false
}
