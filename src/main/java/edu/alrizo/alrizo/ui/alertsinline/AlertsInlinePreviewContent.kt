package edu.alrizo.alrizo.ui.alertsinline

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import edu.alrizo.alrizo.ui.navigation.MainNavigationList

// Preview content that renders the given alerts in the inline alerts list
class AlertsInlinePreviewContent(
    private val alerts: List<MainNavigationList.AlertOption>
) : @Composable () -> Unit {

    /**
     * Implementing a composable function type lets this object be passed wherever preview content
     * is expected.
     */
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    override fun invoke() {
        // The false argument is passed unchanged to AlertsInlineList for every preview.
        AlertsInlineList(alerts, false)
    }
}
